/*
 * Draws each GeoPosItem POI of FairData on the map's current level as a green dot with a white
 * ring. On a confirmed single tap it finds the nearest such POI on screen and opens its details.
 * POIs of other item kinds are skipped in both cases.
 */
package com.calterix.android.meplan.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;

/**
 * The fair's POIs on the map's current level; a tap on one opens it.
 */
public class MapPOILayer extends Overlay {
	private static final int COLOR_POI = Color.rgb(0, 140, 70);
	private static final float RADIUS_DP = 6;
	private static final float HIT_RADIUS_DP = 20;

	private final MapView mapView;

	public MapPOILayer(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		float density = mapView.getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		for (GeoItem item : FairData.getInstance().meplanPOIs) {
			if (item instanceof GeoPosItem && ((GeoPosItem)item).getPos().getLevel() == mapView.getLevel()) {
				PointF p = mapView.toScreenPoint(((GeoPosItem)item).getPos().getLatitude(), ((GeoPosItem)item).getPos().getLongitude());
				paint.setColor(Color.WHITE);
				// The white disc is 2 dp larger than the green one drawn over it, which leaves a 2
				// dp ring; at density 2 the radii are 16 px and 12 px.
				c.drawCircle(p.x, p.y, (RADIUS_DP + 2) * density, paint);
				paint.setColor(COLOR_POI);
				c.drawCircle(p.x, p.y, RADIUS_DP * density, paint);
			}
		}
	}

	/**
	 * The POI on the current level nearest to the tap, within HIT_RADIUS_DP.
	 */
	protected GeoPosItem findItem(MapView mapView, float x, float y) {
		// best starts at the hit radius, so only POIs within 20 dp (40 px at density 2) can match,
		// and each closer one shrinks it further. Because the test is <=, a later POI at the same
		// distance replaces an earlier one. Given two POIs 30 px and 25 px from the tap, the
		// second is picked.
		float best = HIT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
		GeoPosItem result = null;
		for (GeoItem item : FairData.getInstance().meplanPOIs) {
			if (item instanceof GeoPosItem && ((GeoPosItem)item).getPos().getLevel() == mapView.getLevel()) {
				PointF p = mapView.toScreenPoint(((GeoPosItem)item).getPos().getLatitude(), ((GeoPosItem)item).getPos().getLongitude());
				float distance = (float)Math.hypot(p.x - x, p.y - y);
				if (distance <= best) {
					best = distance;
					result = (GeoPosItem)item;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		GeoPosItem item = findItem(mapView, e.getX(), e.getY());
		// Returning false leaves the tap unclaimed when no POI is near it.
		if (item == null) {
			return false;
		}
		GeoItemTools.showDetails(item);
		return true;
	}
}
