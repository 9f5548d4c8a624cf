package com.calterix.android.routes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterix.android.geoitems.MapTileSystem;
import com.calterix.android.maps.RelPoint;
import com.calterix.android.maps.Route_Point;
import com.calterix.android.maps.Route_PointLevelChangeKind;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the route service for the path through the ordered stops, off the UI thread, and splits
 * the answer (pos elements, see Route_Point.parseRoutePoints) into one RoutePart per level.
 */
public class RouteProvider {
	private static final String ServiceURL = "http://routes.service.example/RouteServices.asmx/CalcRoute";
	// a landmark farther than this from a part's end does not describe it
	private static final double LANDMARK_MAX_DISTANCE_IN_METERS = 30;

	private final Context context;
	private final String apiKey;
	private ArrayList<LandmarkPOI> landmarkPOIs = new ArrayList<LandmarkPOI>();
	private Object tag;
	private ArrayList<RoutePart> routeParts;

	public RouteProvider(Context context, String apiKey) {
		this.context = context;
		this.apiKey = apiKey;
	}

	public void setLandmarkPOIs(ArrayList<LandmarkPOI> landmarkPOIs) {
		this.landmarkPOIs = landmarkPOIs;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * The parts of the last calculated route, in walking order; null before one was found.
	 */
	public ArrayList<RoutePart> getRouteParts() {
		return routeParts;
	}

	public void calcRouteAsync(final ArrayList<GpsPos> stops, final IRouteProviderListener listener) {
		final Handler handler = new Handler(context.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ArrayList<RoutePart> parts = null;
				try {
					ArrayList<Route_Point> points = Route_Point.parseRoutePoints(download(stops));
					if (points != null && !points.isEmpty()) {
						parts = toRouteParts(points);
					}
				} catch (Exception e) {
					Log.e("RouteProvider", "Exception in calcRouteAsync", e);
				}
				final ArrayList<RoutePart> result = parts;
				handler.post(new Runnable() {
					public void run() {
						routeParts = result;
						listener.onRouteCalced(RouteProvider.this, result != null);
					}
				});
			}
		});
		thread.setName("RouteProvider");
		thread.start();
	}

	/**
	 * GET with the key and the stops as lat,lon,level separated by ';'.
	 */
	private String download(ArrayList<GpsPos> stops) throws Exception {
		StringBuilder stopsParam = new StringBuilder();
		for (GpsPos stop : stops) {
			if (stopsParam.length() > 0) {
				stopsParam.append(';');
			}
			stopsParam.append(stop.getLatitude()).append(',').append(stop.getLongitude()).append(',').append(stop.getLevel());
		}
		URL url = new URL(ServiceURL + "?apikey=" + URLEncoder.encode(apiKey, "UTF-8") + "&stops="
				+ URLEncoder.encode(stopsParam.toString(), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("route service answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0;) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A point with a level change ends the part before it (which keeps the point as its last)
	 * and starts the next one.
	 */
	ArrayList<RoutePart> toRouteParts(ArrayList<Route_Point> points) {
		ArrayList<RoutePart> parts = new ArrayList<RoutePart>();
		ArrayList<Route_Point> current = new ArrayList<Route_Point>();
		for (Route_Point point : points) {
			if (point.getLevelChangeKind() != Route_PointLevelChangeKind.None && !current.isEmpty()) {
				current.add(point);
				parts.add(new RoutePart(current, current.get(0).getLevel(), point.getLevelChangeKind()));
				current = new ArrayList<Route_Point>();
			}
			current.add(point);
		}
		parts.add(new RoutePart(current, current.get(0).getLevel(), Route_PointLevelChangeKind.None));
		for (RoutePart part : parts) {
			part.setLandmark(findLandmark(part.getPoints().get(part.getPoints().size() - 1), part.getLevel()));
		}
		return parts;
	}

	/**
	 * The landmark on the level nearest to the point, within LANDMARK_MAX_DISTANCE_IN_METERS.
	 */
	private LandmarkPOI findLandmark(RelPoint pos, int level) {
		LandmarkPOI result = null;
		double bestDistance = LANDMARK_MAX_DISTANCE_IN_METERS;
		for (LandmarkPOI landmark : landmarkPOIs) {
			if (landmark.getLevel() == level) {
				com.calterix.android.geoitems.GeoPoint end = MapTileSystem.relPointToLatLong(pos);
				double distance = new com.calterix.android.geoitems.GeoPoint(landmark.getLatitude(), landmark.getLongitude())
						.getDistanceInMeters(end);
				if (distance <= bestDistance) {
					bestDistance = distance;
					result = landmark;
				}
			}
		}
		return result;
	}
}
