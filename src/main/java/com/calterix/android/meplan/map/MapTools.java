package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.locationassistent.LocationAssistentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Positions as intent extras and the map and route entries for an item. A point is written as
 * "source#name#lat#lon#level" with the name URL-encoded, so it holds no '#' or '|'; a list joins
 * its points with '|'.
 */
public class MapTools {

	public static String toBundleString(NamedGeoPoint point) {
		String name = point.getDisplayName() == null ? "" : point.getDisplayName();
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return point.getPosSource().name() + "#" + name + "#" + point.getLatitude() + "#"
				+ point.getLongitude() + "#" + point.getLevel();
	}

	public static NamedGeoPoint toGeoPoint(String value) {
		String[] items = value.split("#", -1);
		String name;
		try {
			name = URLDecoder.decode(items[1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return new NamedGeoPoint(PosSource.valueOf(items[0]), name, Double.parseDouble(items[2]),
				Double.parseDouble(items[3]), Integer.parseInt(items[4]));
	}

	public static String toBundleString(ArrayList<NamedGeoPoint> points) {
		StringBuilder result = new StringBuilder();
		for (NamedGeoPoint point : points) {
			if (result.length() > 0) {
				result.append('|');
			}
			result.append(toBundleString(point));
		}
		return result.toString();
	}

	public static ArrayList<NamedGeoPoint> toGeoPoints(String value) {
		ArrayList<NamedGeoPoint> result = new ArrayList<NamedGeoPoint>();
		for (String item : value.split("\\|")) {
			result.add(toGeoPoint(item));
		}
		return result;
	}

	protected static NamedGeoPoint toNamedGeoPoint(GeoPosItem item) {
		return new NamedGeoPoint(PosSource.POI, item.getProperty("NAME"), item.getPos().getLatitude(),
				item.getPos().getLongitude(), item.getPos().getLevel());
	}

	/**
	 * Pushes the map with a pin at the item as a child screen. The context may be a receiver's,
	 * so the screen goes through the main activity.
	 */
	public static void showOnMap(Context context, GeoPosItem item) {
		FragmentTools.pushChild(new MapFragment(LCIDString.getString("MAP.TITLE"), toNamedGeoPoint(item)));
	}

	/**
	 * A route from the user's start position (see the location assistant) to the item.
	 */
	public static void startNavigationTo(Context context, GeoPosItem item) {
		NamedGeoPoint current = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
		if (current.getLatitude() == 0) {
			chooseStartPosition(current);
			return;
		}
		ArrayList<NamedGeoPoint> points = new ArrayList<NamedGeoPoint>();
		points.add(current);
		points.add(toNamedGeoPoint(item));
		startNavigation(points);
	}

	/**
	 * A route from the item back to the user's start position.
	 */
	public static void startNavigationFrom(Context context, GeoPosItem item) {
		NamedGeoPoint current = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
		if (current.getLatitude() == 0) {
			chooseStartPosition(current);
			return;
		}
		ArrayList<NamedGeoPoint> points = new ArrayList<NamedGeoPoint>();
		points.add(toNamedGeoPoint(item));
		points.add(current);
		startNavigation(points);
	}

	/**
	 * A latitude of 0 is no position yet (as on the map screen): the location assistant lets the
	 * user choose one first, as request 2 of the main activity.
	 */
	private static void chooseStartPosition(NamedGeoPoint current) {
		MainActivity activity = MainActivity.getInstance();
		Intent intent = new Intent(activity, LocationAssistentActivity.class);
		intent.putExtra("CURRENT", toBundleString(current));
		intent.putExtra("TITLE", activity.getString(R.string.navigation_choose_start));
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * The main activity calculates a route for the result of request 3 with the POINTS extra.
	 */
	private static void startNavigation(ArrayList<NamedGeoPoint> points) {
		Intent data = new Intent();
		data.putExtra("POINTS", toBundleString(points));
		MainActivity.getInstance().onActivityResult(3, Activity.RESULT_OK, data);
	}

	/**
	 * A pin whose tip stands on the point: a disc with a white centre above a short stem.
	 */
	public static void drawPin(Canvas c, PointF p, float density, int color) {
		float radius = 8 * density;
		float height = 22 * density;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		Path path = new Path();
		path.moveTo(p.x, p.y);
		path.lineTo(p.x - radius * 0.7f, p.y - height + radius * 0.5f);
		path.lineTo(p.x + radius * 0.7f, p.y - height + radius * 0.5f);
		path.close();
		c.drawPath(path, paint);
		c.drawCircle(p.x, p.y - height, radius, paint);
		paint.setColor(Color.WHITE);
		c.drawCircle(p.x, p.y - height, radius / 3, paint);
	}
}
