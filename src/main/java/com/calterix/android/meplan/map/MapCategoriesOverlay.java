/*
 * Shades every stand area of FairData that lies on the map's current level. Each area's corner
 * points become a closed screen path, which is filled in a translucent version of the fair's
 * primary colour and then outlined in the full colour.
 */
package com.calterix.android.meplan.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.data.FairData;

/**
 * The fair's stand areas on the map's current level, filled in the fair's primary colour.
 */
public class MapCategoriesOverlay extends Overlay {
	private final MapView mapView;

	public MapCategoriesOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The outline of an area in screen points.
	 */
	static Path toPath(MapView mapView, GeoAreaItem area) {
		// The first point starts the outline and each later one adds an edge; close() adds the
		// edge back to the first point. An area without points gives an empty path.
		Path path = new Path();
		boolean first = true;
		for (GeoPoint point : area.getPoints()) {
			PointF p = mapView.toScreenPoint(point.getLatitude(), point.getLongitude());
			if (first) {
				path.moveTo(p.x, p.y);
				first = false;
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		return path;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		int color = FairData.getPrimaryColor();
		Paint fill = new Paint();
		fill.setAntiAlias(true);
		fill.setStyle(Style.FILL);
		// Alpha 90 of 255 is about 35 % opaque, so the map below stays visible.
		fill.setColor(Color.argb(90, Color.red(color), Color.green(color), Color.blue(color)));
		Paint border = new Paint();
		border.setAntiAlias(true);
		border.setStyle(Style.STROKE);
		// The border is one density-independent pixel wide.
		border.setStrokeWidth(mapView.getResources().getDisplayMetrics().density);
		border.setColor(color);
		for (GeoAreaItem area : FairData.getInstance().standAreasByID.values()) {
			if (area.getLevel() == mapView.getLevel()) {
				Path path = toPath(mapView, area);
				// The fill goes first, so the border is drawn over its edge.
				c.drawPath(path, fill);
				c.drawPath(path, border);
			}
		}
	}
}
