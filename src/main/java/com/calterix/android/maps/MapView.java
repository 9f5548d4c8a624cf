package com.calterix.android.maps;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemKind;
import com.calterix.android.geoitems.GeoItemProvider;
import com.calterix.android.geoitems.IGeoItemProviderCallback;
import com.calterix.android.geoitems.MapTileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The indoor map: draws the building outlines of the current level from the BUILDINGS geo items
 * in Web-Mercator relative coordinates at 256 pixels per world at scale 1, then the pin, the
 * user's position and the overlays in list order. Pans and zooms by touch, tilts in 3D and
 * follows the user in the tracking modes.
 *
 * BUILDINGS items are GeoAreaItems, one per outline of a level: the property BUILDING names the
 * building the outline belongs to, LEVELNAME is the level's short label, and the item's level is
 * the level number.
 */
public class MapView extends View {
	static final int COLOR_BACKGROUND = Color.rgb(239, 235, 228);
	static final int COLOR_BUILDING = Color.rgb(200, 191, 176);
	static final int COLOR_BUILDING_BORDER = Color.rgb(110, 98, 80);
	static final int COLOR_PIN = Color.rgb(220, 30, 30);
	static final int COLOR_MY_LOCATION = Color.rgb(53, 115, 196);
	private static final int ANIMATION_MILLIS = 500;
	private static final double MIN_ZOOM_LEVEL = 2;

	private final String apiKey;
	private final Activity activity;
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();

	boolean displayButton3D = true;
	boolean displayButtonLevelWheel = true;
	boolean displayButtonMyPosition = false;
	// no POI layer of its own is drawn: both screens that show the map switch it off
	private boolean displayPOIs;
	MapTrackingMode trackingMode = MapTrackingMode.None;

	private RelPoint centre = MapTileSystem.latLongToRelPoint(0, 0);
	private double zoom = MIN_ZOOM_LEVEL;
	private double maxZoomLevel = 21;
	private int level = 0;

	// animateTo: the move from one centre and zoom to another
	private Animation_Timer moveAnimation;
	private RelPoint moveFrom, moveTo;
	private double zoomFrom, zoomTo;

	private boolean use3D = false;
	private Animation_Timer tiltAnimation;

	private MyLocation myLocation;
	private RelPoint myLocationFrom;
	private Animation_Timer myLocationAnimation;
	private MapPin mapPin;

	private ArrayList<MapBuilding> buildings = new ArrayList<MapBuilding>();
	private GeoItemProvider buildingsProvider;
	private String buildingsRequest;
	private double[] visibleBounds;

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;

	public MapView(Context context, String apiKey) {
		super(context);
		this.apiKey = apiKey;
		this.activity = findActivity(context);

		overlays.add(new LevelWheelOverlay(this));
		overlays.add(new Button_MyLocationOverlay(this));
		overlays.add(new Button_3DOverlay(this));

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				RelProjection projection = getProjection();
				RelPoint from = projection.screenToRelPoint(e2.getX() + distanceX, e2.getY() + distanceY);
				RelPoint to = projection.screenToRelPoint(e2.getX(), e2.getY());
				moveAnimation = null;
				trackingMode = MapTrackingMode.None;
				centre = new RelPoint(centre.x + from.x - to.x, centre.y + from.y - to.y);
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setZoom(zoom + 1);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int ind = 0; ind < overlays.size(); ind++) {
					if (overlays.get(ind).onSingleTapConfirmed(e, MapView.this)) {
						return true;
					}
				}
				return false;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(zoom + Math.log(detector.getScaleFactor()) / Math.log(2));
				return true;
			}
		});
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity)context;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setDisplayPOIs(boolean displayPOIs) {
		this.displayPOIs = displayPOIs;
	}

	public void setDisplayButton3D(boolean displayButton3D) {
		this.displayButton3D = displayButton3D;
		invalidate();
	}

	public void setDisplayButtonLevelWheel(boolean displayButtonLevelWheel) {
		this.displayButtonLevelWheel = displayButtonLevelWheel;
		invalidate();
	}

	/**
	 * The zoom level of the smallest scale, that is the closest view, the user can zoom to.
	 */
	public void setMinZoomLevel(int zoomLevel) {
		this.maxZoomLevel = zoomLevel;
	}

	/**
	 * A slippy-map zoom level: at zoom z the world is 256 * 2^z pixels wide.
	 */
	public double getZoomLevel() {
		return zoom;
	}

	private void setZoom(double value) {
		zoom = Math.max(MIN_ZOOM_LEVEL, Math.min(maxZoomLevel, value));
		invalidate();
	}

	public MapTrackingMode getTrackingMode() {
		return trackingMode;
	}

	/**
	 * The position modes move the map to the user's position and level.
	 */
	public void setTrackingMode(MapTrackingMode trackingMode) {
		this.trackingMode = trackingMode;
		if (trackingMode != MapTrackingMode.None && myLocation != null) {
			setLevel(myLocation.getLevel());
		}
		invalidate();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		invalidate();
	}

	public MyLocation getMyLocation() {
		return myLocation;
	}

	/**
	 * Places the user's position directly; null removes it.
	 */
	public void setMyLocation(MyLocation myLocation) {
		this.myLocation = myLocation;
		this.myLocationAnimation = null;
		if (myLocation != null && trackingMode != MapTrackingMode.None) {
			setLevel(myLocation.getLevel());
		}
		invalidate();
	}

	/**
	 * Moves the user's position from where it is drawn to the new one.
	 */
	public void animateToMyLocation(MyLocation myLocation) {
		RelPoint from = getMyLocationRelPoint();
		setMyLocation(myLocation);
		if (from != null && myLocation != null) {
			myLocationFrom = from;
			myLocationAnimation = new Animation_Timer(this);
			myLocationAnimation.start(ANIMATION_MILLIS);
		}
	}

	public void setMapPin(MapPin mapPin) {
		this.mapPin = mapPin;
		invalidate();
	}

	/**
	 * Moves the map to the point, its level and the zoom; before the view has a size it just
	 * keeps them for the first draw.
	 */
	public void animateTo(GeoPoint geoPoint, int zoomLevel) {
		RelPoint target = MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
		double targetZoom = Math.max(MIN_ZOOM_LEVEL, Math.min(maxZoomLevel, zoomLevel));
		setLevel(geoPoint.getLevel());
		if (getWidth() == 0 || getHeight() == 0) {
			centre = target;
			zoom = targetZoom;
			moveAnimation = null;
		} else {
			moveFrom = centre;
			zoomFrom = zoom;
			moveTo = target;
			zoomTo = targetZoom;
			moveAnimation = new Animation_Timer(this);
			moveAnimation.start(ANIMATION_MILLIS);
		}
		invalidate();
	}

	public boolean isUse3D() {
		return use3D;
	}

	/**
	 * Tilts the map into the perspective view, or back to the flat one.
	 */
	public void animUse3D(boolean use3D) {
		if (this.use3D != use3D) {
			this.use3D = use3D;
			tiltAnimation = new Animation_Timer(this);
			tiltAnimation.start(ANIMATION_MILLIS);
			invalidate();
		}
	}

	/**
	 * The building under the view: the one whose outlines contain the centre, else the one
	 * nearest the centre among those in sight; null when none has a level.
	 */
	public MapBuilding getBuilding() {
		MapBuilding result = null;
		double bestDist = Double.MAX_VALUE;
		for (MapBuilding building : buildings) {
			if (building.getLevels().isEmpty()) {
				continue;
			}
			boolean containsCentre = centre.x >= building.minX && centre.x <= building.maxX
					&& centre.y >= building.minY && centre.y <= building.maxY;
			boolean inSight = visibleBounds != null && building.maxX >= visibleBounds[0]
					&& building.minX <= visibleBounds[2] && building.maxY >= visibleBounds[1]
					&& building.minY <= visibleBounds[3];
			if (containsCentre) {
				return building;
			}
			if (inSight) {
				double dx = (building.minX + building.maxX) / 2 - centre.x;
				double dy = (building.minY + building.maxY) / 2 - centre.y;
				double dist = dx * dx + dy * dy;
				if (dist < bestDist) {
					bestDist = dist;
					result = building;
				}
			}
		}
		return result;
	}

	/**
	 * The screen point of a latitude and longitude in the current view.
	 */
	public PointF toScreenPoint(double latitude, double longitude) {
		return getProjection().relPointToScreen(MapTileSystem.latLongToRelPoint(latitude, longitude));
	}

	/**
	 * The latitude and longitude under a screen point, on the current level.
	 */
	public GeoPoint fromScreenPoint(float x, float y) {
		com.calterix.android.geoitems.GeoPoint pos = MapTileSystem.relPointToLatLong(getProjection().screenToRelPoint(x, y));
		return new GeoPoint(pos.getLatitude(), pos.getLongitude(), level);
	}

	private RelPoint getMyLocationRelPoint() {
		if (myLocation == null) {
			return null;
		}
		RelPoint pos = MapTileSystem.latLongToRelPoint(myLocation.getLatitude(), myLocation.getLongitude());
		if (myLocationAnimation != null && myLocationFrom != null && myLocationAnimation.isRunning()) {
			double t = myLocationAnimation.getTimePassed();
			pos = new RelPoint(myLocationFrom.x + (pos.x - myLocationFrom.x) * t, myLocationFrom.y + (pos.y - myLocationFrom.y) * t);
		}
		return pos;
	}

	/**
	 * Brings centre and zoom to the state of the running animations and the tracking mode.
	 */
	private void stepAnimations() {
		if (moveAnimation != null) {
			double t = moveAnimation.getTimePassed();
			centre = new RelPoint(moveFrom.x + (moveTo.x - moveFrom.x) * t, moveFrom.y + (moveTo.y - moveFrom.y) * t);
			zoom = zoomFrom + (zoomTo - zoomFrom) * t;
			if (!moveAnimation.isRunning()) {
				moveAnimation = null;
			}
		}
		if (trackingMode != MapTrackingMode.None && myLocation != null) {
			centre = getMyLocationRelPoint();
		}
	}

	private double getRotationInDegrees() {
		if (trackingMode == MapTrackingMode.PositionAndCompass && myLocation != null && myLocation.hasOrientation()) {
			return -myLocation.getOrientationInDegrees();
		}
		return 0;
	}

	/**
	 * The perspective of the tilt: the identity in 2D; in 3D the view's top edge narrows and
	 * moves down.
	 */
	private Matrix createMatrixPerspective() {
		float tilt = use3D ? 1 : 0;
		if (tiltAnimation != null && tiltAnimation.isRunning()) {
			float t = tiltAnimation.getTimePassed();
			tilt = use3D ? t : 1 - t;
		}
		Matrix m = new Matrix();
		float w = getWidth(), h = getHeight();
		if (tilt > 0 && w > 0 && h > 0) {
			float inset = w * 0.3f * tilt, drop = h * 0.25f * tilt;
			m.setPolyToPoly(new float[] { 0, 0, w, 0, w, h, 0, h }, 0,
					new float[] { inset, drop, w - inset, drop, w, h, 0, h }, 0, 4);
		}
		return m;
	}

	RelProjection getProjection() {
		RelProjection projection = new RelProjection(centre, Math.pow(2, -zoom), getWidth(), getHeight(), getRotationInDegrees());
		projection.setMatrixPerspective(createMatrixPerspective());
		return projection;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int ind = 0; ind < overlays.size(); ind++) {
			if (overlays.get(ind).onTouchEvent(event, this)) {
				return true;
			}
		}
		scaleGestureDetector.onTouchEvent(event);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (buildingsProvider != null) {
			buildingsProvider.cancel();
			buildingsProvider = null;
			buildingsRequest = null;
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		stepAnimations();
		RelProjection projection = getProjection();
		updateVisibleBounds(projection);
		requestData();

		c.drawColor(COLOR_BACKGROUND);
		drawBuildings(c, projection);
		drawMapPin(c, projection);
		drawMyLocation(c, projection);

		for (int ind = 0; ind < overlays.size(); ind++) {
			overlays.get(ind).onDraw(c, this, false);
		}
		for (int ind = 0; ind < overlays.size(); ind++) {
			overlays.get(ind).onDrawFinished(c, this, false);
		}

		if (moveAnimation != null || (tiltAnimation != null && tiltAnimation.isRunning())
				|| (myLocationAnimation != null && myLocationAnimation.isRunning())) {
			invalidate();
		}
	}

	private void updateVisibleBounds(RelProjection projection) {
		float w = getWidth(), h = getHeight();
		double[] bounds = new double[] { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		float[][] corners = new float[][] { { 0, 0 }, { w, 0 }, { w, h }, { 0, h } };
		for (float[] corner : corners) {
			RelPoint p = projection.screenToRelPoint(corner[0], corner[1]);
			bounds[0] = Math.min(bounds[0], p.x);
			bounds[1] = Math.min(bounds[1], p.y);
			bounds[2] = Math.max(bounds[2], p.x);
			bounds[3] = Math.max(bounds[3], p.y);
		}
		visibleBounds = bounds;
	}

	/**
	 * Asks the provider for the visible area whenever it reaches other tiles.
	 */
	private void requestData() {
		if (activity == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		com.calterix.android.geoitems.GeoPoint nw = MapTileSystem.relPointToLatLong(
				new RelPoint(clip(visibleBounds[0]), clip(visibleBounds[1])));
		com.calterix.android.geoitems.GeoPoint se = MapTileSystem.relPointToLatLong(
				new RelPoint(clip(visibleBounds[2]), clip(visibleBounds[3])));
		String request = tileRange(12);
		if (!request.equals(buildingsRequest)) {
			if (buildingsProvider == null) {
				buildingsProvider = new GeoItemProvider(activity, apiKey, GeoItemKind.Buildings, new ItemsCallback());
			}
			buildingsRequest = request;
			buildingsProvider.start(nw.getLatitude(), nw.getLongitude(), se.getLatitude(), se.getLongitude());
		}
	}

	private static double clip(double value) {
		return Math.max(0, Math.min(1, value));
	}

	private String tileRange(int levelOfDetails) {
		int tiles = 1 << levelOfDetails;
		return (int)(clip(visibleBounds[0]) * tiles) + "#" + (int)(clip(visibleBounds[1]) * tiles) + "#"
				+ (int)(clip(visibleBounds[2]) * tiles) + "#" + (int)(clip(visibleBounds[3]) * tiles);
	}

	private class ItemsCallback implements IGeoItemProviderCallback {

		@Override
		public void OnError() {
			Log.e("MapView", "Loading the buildings failed");
		}

		@Override
		public void OnLoaded(ArrayList<GeoItem> geoItems) {
			buildings = toBuildings(geoItems);
			invalidate();
		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void onFinished() {
		}
	}

	static ArrayList<MapBuilding> toBuildings(ArrayList<GeoItem> geoItems) {
		ArrayList<MapBuilding> result = new ArrayList<MapBuilding>();
		for (GeoItem item : geoItems) {
			if (!(item instanceof GeoAreaItem)) {
				continue;
			}
			GeoAreaItem area = (GeoAreaItem)item;
			String name = area.getProperty("BUILDING");
			MapBuilding building = null;
			for (MapBuilding b : result) {
				if (b.getName().equals(name)) {
					building = b;
				}
			}
			if (building == null) {
				building = new MapBuilding(name);
				result.add(building);
			}
			com.calterix.android.geoitems.GeoPoint[] points = area.getPoints();
			double[] relXY = new double[points.length * 2];
			for (int ind = 0; ind < points.length; ind++) {
				RelPoint p = MapTileSystem.latLongToRelPoint(points[ind].getLatitude(), points[ind].getLongitude());
				relXY[ind * 2] = p.x;
				relXY[ind * 2 + 1] = p.y;
			}
			building.addOutline(area.getProperty("LEVELNAME"), area.getLevel(), relXY);
		}
		return result;
	}

	/**
	 * Outlines are cut to the view before the perspective, so that no corner far outside it is
	 * projected past the horizon.
	 */
	private void drawBuildings(Canvas c, RelProjection projection) {
		Paint fill = new Paint();
		fill.setAntiAlias(true);
		fill.setStyle(Style.FILL);
		fill.setColor(COLOR_BUILDING);
		Paint border = new Paint();
		border.setAntiAlias(true);
		border.setStyle(Style.STROKE);
		border.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));
		border.setColor(COLOR_BUILDING_BORDER);
		// a margin keeps the borders of the cut edges out of sight
		float margin = border.getStrokeWidth() * 2;
		Path view = new Path();
		view.addRect(-margin, -margin, getWidth() + margin, getHeight() + margin, Path.Direction.CW);
		for (MapBuilding building : buildings) {
			MapLevel mapLevel = building.getLevel(level);
			if (mapLevel == null) {
				continue;
			}
			for (double[] outline : mapLevel.getOutlines()) {
				Path path = new Path();
				for (int ind = 0; ind + 1 < outline.length; ind += 2) {
					PointF p = projection.relPointToScreenWithoutPerspective(outline[ind], outline[ind + 1]);
					if (ind == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				path.close();
				path.op(view, Path.Op.INTERSECT);
				path.transform(projection.getMatrixPerspective());
				c.drawPath(path, fill);
				c.drawPath(path, border);
			}
		}
	}

	private static PointF toScreenPoint(RelProjection projection, double latitude, double longitude) {
		return projection.relPointToScreen(MapTileSystem.latLongToRelPoint(latitude, longitude));
	}

	/**
	 * A teardrop whose tip stands on the point.
	 */
	private void drawMapPin(Canvas c, RelProjection projection) {
		if (mapPin == null || mapPin.getLevel() != level) {
			return;
		}
		PointF p = toScreenPoint(projection, mapPin.getLatitude(), mapPin.getLongitude());
		float radius = MapResolutionTools.transformDPToPixel(9);
		float height = MapResolutionTools.transformDPToPixel(24);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(COLOR_PIN);
		Path path = new Path();
		path.moveTo(p.x, p.y);
		path.lineTo(p.x - radius * 0.8f, p.y - height + radius * 0.6f);
		path.lineTo(p.x + radius * 0.8f, p.y - height + radius * 0.6f);
		path.close();
		c.drawPath(path, paint);
		c.drawCircle(p.x, p.y - height, radius, paint);
		paint.setColor(Color.WHITE);
		c.drawCircle(p.x, p.y - height, radius / 3, paint);
	}

	/**
	 * A dot in its accuracy circle, with the heading when known; only on its own level.
	 */
	private void drawMyLocation(Canvas c, RelProjection projection) {
		if (myLocation == null || myLocation.getLevel() != level) {
			return;
		}
		PointF p = projection.relPointToScreen(getMyLocationRelPoint());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// metres to pixels: the world is 256 * 2^zoom pixels around at the equator
		double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(myLocation.getLatitude())) / (256 * Math.pow(2, zoom));
		float accuracy = (float)(myLocation.getAccuracyInMeters() / metersPerPixel);
		paint.setColor(Color.argb(50, 53, 115, 196));
		c.drawCircle(p.x, p.y, accuracy, paint);
		float radius = MapResolutionTools.transformDPToPixel(7);
		if (myLocation.hasOrientation()) {
			double angle = Math.toRadians(myLocation.getOrientationInDegrees() + getRotationInDegrees());
			float tipX = p.x + (float)(Math.sin(angle) * radius * 2.2);
			float tipY = p.y - (float)(Math.cos(angle) * radius * 2.2);
			float sideX = (float)(Math.cos(angle) * radius), sideY = (float)(Math.sin(angle) * radius);
			Path path = new Path();
			path.moveTo(tipX, tipY);
			path.lineTo(p.x + sideX, p.y + sideY);
			path.lineTo(p.x - sideX, p.y - sideY);
			path.close();
			paint.setColor(COLOR_MY_LOCATION);
			c.drawPath(path, paint);
		}
		paint.setColor(Color.WHITE);
		c.drawCircle(p.x, p.y, radius + MapResolutionTools.transformDPToPixel(2), paint);
		paint.setColor(COLOR_MY_LOCATION);
		c.drawCircle(p.x, p.y, radius, paint);
	}
}
