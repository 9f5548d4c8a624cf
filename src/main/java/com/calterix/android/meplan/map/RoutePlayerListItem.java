/*
 * Fills one row of a route list. setRoutePart builds the headline and subline texts, then replaces
 * the row's small map with a fresh MapView. That map is centred and zoomed on the part's extent,
 * and it carries a RoutePartOverlay that draws from the routePart field on every draw. An arrival
 * row reads the destinations, so setDestinations must be called before setRoutePart.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.MapTileSystem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Route_Point;
import com.calterix.android.maps.Route_PointLevelChangeKind;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.routes.RoutePart;

import java.util.ArrayList;

/**
 * One part of a route: what to do at its end (go up, go down or arrive), its length, level and
 * landmark, and a small map with the part's path.
 */
public class RoutePlayerListItem extends LinearLayout {
	/**
	 * This is the closest zoom the small map may use, even for a very short part.
	 */
	private static final int ZOOM_LEVEL = 19;

	private ArrayList<NamedGeoPoint> destinations;
	private RoutePart routePart;

	public RoutePlayerListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before setRoutePart for a part that ends the route, because that part's
	 * headline reads the last destination.
	 */
	public void setDestinations(ArrayList<NamedGeoPoint> destinations) {
		this.destinations = destinations;
	}

	public void setRoutePart(RoutePart routePart) {
		this.routePart = routePart;
		ArrayList<Route_Point> points = routePart.getPoints();
		// The part's last point supplies the level for the Up and Down headlines; getPoints must
		// not be empty.
		Route_Point end = points.get(points.size() - 1);
		Context context = getContext();

		String headline;
		// For Up and Down the headline names the level reached at the part's end; any other kind
		// is taken as arriving at the last destination.
		if (routePart.getLevelChangeKind() == Route_PointLevelChangeKind.Up) {
			headline = context.getString(R.string.route_part_up, end.getLevel());
		} else if (routePart.getLevelChangeKind() == Route_PointLevelChangeKind.Down) {
			headline = context.getString(R.string.route_part_down, end.getLevel());
		} else {
			NamedGeoPoint destination = destinations.get(destinations.size() - 1);
			headline = context.getString(R.string.route_part_arrive, destination.getNavigationPointDisplayName(context));
		}
		((TextView)findViewById(R.id.textHeadline)).setText(headline);

		// The length is rounded to whole metres, so 12.6 m shows as 13; the level shown is the
		// part's own level.
		String subline = context.getString(R.string.route_part_length, Math.round(routePart.getLengthInMeters()), routePart.getLevel());
		if (routePart.getLandmark() != null) {
			subline += ", " + context.getString(R.string.route_part_landmark, routePart.getLandmark().getName());
		}
		((TextView)findViewById(R.id.textSubline)).setText(subline);

		MapView mapView = new MapView(context, "YOUR_MAP_API_KEY");
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		mapView.setDisplayButtonLevelWheel(false);
		mapView.getOverlays().add(new RoutePartOverlay());
		LinearLayout mapContainer = (LinearLayout)findViewById(R.id.mapContainer);
		// Row views can be reused, so any map left from an earlier part is removed before the new
		// one is added.
		mapContainer.removeAllViews();
		mapContainer.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// centred on the middle of the part's extent, at the zoom that fits it into 80 % of the
		// small map (at most ZOOM_LEVEL)
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Route_Point point : points) {
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
		}
		// These are the available sizes in 256-pixel tiles: 80 % of the screen width and 80 % of
		// the container's height.
		double width = getResources().getDisplayMetrics().widthPixels * 0.8 / 256;
		double height = mapContainer.getLayoutParams().height * 0.8 / 256;
		// The formula takes the map to be 256·2^zoom pixels per relative unit, so the zoom that
		// fits an extent d into w tiles is log2(w/d). With w = 3.125 and a width extent of 0.001,
		// log2(3125) ≈ 11.6; the smaller of the two directions' zooms is used. The 1e-12 floor
		// keeps a part with no extent in one direction from dividing by zero.
		double zoom = Math.log(Math.min(width / Math.max(maxX - minX, 1e-12), height / Math.max(maxY - minY, 1e-12))) / Math.log(2);
		GeoPoint centre = MapTileSystem.relPointToLatLong(new com.calterix.android.maps.RelPoint((minX + maxX) / 2, (minY + maxY) / 2));
		// The zoom is rounded down so the part stays inside the map, then capped at ZOOM_LEVEL; a
		// single-point part gets a huge zoom and so shows at 19.
		new MapAnimateToCmd(mapView, new com.calterix.android.maps.GeoPoint(centre.getLatitude(), centre.getLongitude(), routePart.getLevel()),
				(int)Math.min(ZOOM_LEVEL, Math.floor(zoom))).execute();
	}

	/**
	 * The part's path, with a dot at its start and a pin at its end.
	 */
	private class RoutePartOverlay extends Overlay {
		/**
		 * Reads routePart on each draw, so it shows whichever part was set last; points go from
		 * relative coordinates to latitude and longitude, then to screen positions at the current
		 * zoom.
		 */
		@Override
		public void onDraw(Canvas c, MapView mapView, boolean useCache) {
			float density = getResources().getDisplayMetrics().density;
			Path path = new Path();
			PointF first = null, last = null;
			for (Route_Point point : routePart.getPoints()) {
				GeoPoint pos = MapTileSystem.relPointToLatLong(point);
				last = mapView.toScreenPoint(pos.getLatitude(), pos.getLongitude());
				if (first == null) {
					first = last;
					path.moveTo(last.x, last.y);
				} else {
					path.lineTo(last.x, last.y);
				}
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(4 * density);
			paint.setColor(Color.rgb(30, 100, 220));
			c.drawPath(path, paint);
			// The start dot reuses the path's blue paint, filled; the end pin is red.
			paint.setStyle(Style.FILL);
			c.drawCircle(first.x, first.y, 5 * density, paint);
			MapTools.drawPin(c, last, density, Color.rgb(220, 30, 30));
		}
	}
}
