/*
 * Labels stand areas with their IDs. On each draw, unless the zoom is below 18, it walks all stand
 * areas of FairData and keeps those on the map's current level that have an ID property. It then
 * centres the ID text at the mean of each area's corner points.
 */
package com.calterix.android.meplan.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.data.FairData;

/**
 * The stand numbers (the ID of each stand area) at the centre of their areas on the current
 * level, once the map is zoomed in far enough for them to fit.
 */
public class MapAnnotationLayer extends Overlay {
	private static final double MIN_ZOOM_LEVEL = 18;

	private final MapView mapView;

	public MapAnnotationLayer(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if (mapView.getZoomLevel() < MIN_ZOOM_LEVEL) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(40, 40, 40));
		paint.setTextAlign(Align.CENTER);
		// The size is 11 scaled pixels, so the label follows the user's font-size setting; at a
		// scaledDensity of 2 that is 22 px.
		paint.setTextSize(11 * mapView.getResources().getDisplayMetrics().scaledDensity);
		for (GeoAreaItem area : FairData.getInstance().standAreasByID.values()) {
			if (area.getLevel() == mapView.getLevel() && area.getProperty("ID") != null) {
				double latitude = 0, longitude = 0;
				int count = 0;
				for (GeoPoint point : area.getPoints()) {
					latitude += point.getLatitude();
					longitude += point.getLongitude();
					count++;
				}
				// Guards the division for an area that has no points.
				if (count > 0) {
					PointF p = mapView.toScreenPoint(latitude / count, longitude / count);
					// ascent is negative and descent positive, so subtracting half their sum moves
					// the baseline down and centres the text on the point; with an ascent of -10
					// and a descent of 3 the baseline lies 3.5 px below it.
					c.drawText(area.getProperty("ID"), p.x, p.y - (paint.ascent() + paint.descent()) / 2, paint);
				}
			}
		}
	}
}
