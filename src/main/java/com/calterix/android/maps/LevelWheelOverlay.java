/*
 * Draws a scrollable wheel of a building's levels pinned to the right edge of the map and turns
 * vertical drags on it into a level change. While inactive it shows only the current level and a
 * marker box; a touch-down inside that box sets active, a drag rotates the wheel through
 * offsetDegrees, and on release a LevelWheelSelectAnimation snaps the wheel onto the item nearest
 * the marker. When that animation ends, the level found by the last onDrawActive pass is set on
 * the map and a fade-out returns the wheel to its inactive look. Drawing and touch handling share
 * state through fields: each draw rewrites rectLevelMarker and lastFocusedLevelIndex, onDrawActive
 * also sets currentCheckInAngle, and onTouchEvent and the animation callbacks read them later.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

class LevelWheelOverlay extends Overlay
{

	private MapView mapView;
	private final int colorGrey;
	/**
	 * True from a touch-down on the wheel until the matching up or cancel; while true every touch
	 * event is consumed.
	 */
	private boolean isScrolling = false;
	/**
	 * Wheel rotation from dragging, in degrees; each whole 20 degrees moves the wheel by one level
	 * and the remainder shifts items between slots.
	 */
	private int offsetDegrees = 0;
	private float scrollingStartY = 0;
	private boolean active = false;
	/**
	 * Hit area of the marker box from the latest drawMarker call, null before any draw; touch-down
	 * uses it to activate the wheel and its left edge to tell wheel touches from map touches.
	 */
	private RectF rectLevelMarker;
	/**
	 * Offset the wheel snaps to on release, set by onDrawActive from the item nearest the marker.
	 */
	private float currentCheckInAngle = 360;
	/**
	 * Index into the building's level list of the item nearest the marker in the last active draw;
	 * -1 after each inactive draw.
	 */
	private int lastFocusedLevelIndex;
	private LevelWheelSelectAnimation levelWheelSelectAnimation;
	private LevelWheelFadeOutAnimation levelWheelFadeOutAnimation;

	public LevelWheelOverlay(MapView mapView)
	{
		this.mapView = mapView;
		this.colorGrey = Color.argb(255, 116, 116, 116);
	}

	@Override
	public String getLayerName()
	{
		return "LevelWheelOverlay";
	}

	/**
	 * Outlines a 60dp square centred on (posX + offset, posY), blue for the user's location level
	 * and grey otherwise, with a filled triangle on its left edge pointing inward.
	 */
	protected void drawMarker(Canvas c, float posX, float posY,
			int level, int offset)
	{

		float width = MapResolutionTools.transformDPToPixel(30);
		RectF rect = new RectF(posX - width + offset, posY - width, posX + width + offset, posY + width);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(50, 116, 116, 166));
		paint.setStyle(Style.FILL);

		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		if (isMyLocation(level))
		{
			paint1.setColor(Color.argb(255, 53, 115, 196));
		} else
		{
			paint1.setColor(colorGrey);
		}
		paint1.setStyle(Style.STROKE);
		paint1.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));

		c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint1);

		// draw triangle
		float arrowLength = MapResolutionTools.transformDPToPixel(8);
		Path path = new Path();
		path.moveTo(posX - width + offset,
				posY - arrowLength);
		path.lineTo(posX - width + arrowLength + offset,
				posY);
		path.lineTo(posX - width + offset,
				posY + arrowLength);
		path.close();
		paint1.setStyle(Style.FILL);
		c.drawPath(path, paint1);

		// store rect for further use
		this.rectLevelMarker = rect;

	}

	/**
	 * False when the map has no location, so without a fix no level is highlighted.
	 */
	protected boolean isMyLocation(int level)
	{
		MyLocation myLocation = mapView.getMyLocation();
		return myLocation != null && myLocation.getLevel() == level;
	}

	/**
	 * Draws one level box the same size as the marker: translucent white fill, an extra blue tint
	 * and blue outline for the location level, then the title centred horizontally with its
	 * baseline 10dp below the box centre.
	 */
	protected void drawLevelItem(Canvas c, float posX, float posY, float relativeToMarkerArrow,
			String title, int level, int offset)
	{

		boolean isMyLocation = isMyLocation(level);

		float width = MapResolutionTools.transformDPToPixel(30);
		RectF rect = new RectF(posX - width + offset, posY - width, posX + width + offset, posY + width);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 255, 255, 255));
		paint.setStyle(Style.FILL);

		c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint);

		if (isMyLocation)
		{
			paint.setColor(Color.argb(76, 53, 115, 196));
			c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint);
		}

		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		if (isMyLocation)
		{
			paint1.setColor(Color.argb(255, 53, 115, 196));
		} else
		{
			paint1.setColor(Color.argb(255, 116, 116, 116));
		}
		paint1.setStyle(Style.STROKE);
		paint1.setStrokeWidth(MapResolutionTools.transformDPToPixel(1));

		c.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3), MapResolutionTools.transformDPToPixel(3), paint1);

		if (isMyLocation)
		{
			paint1.setColor(Color.argb(255, 53, 115, 196));
		} else
		{
			paint1.setColor(Color.argb(255, 116, 116, 116));
		}
		paint1.setStyle(Style.FILL);
		paint1.setTextSize(MapResolutionTools.transformDPToPixel(29));
		paint1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		paint1.setTextAlign(Align.CENTER);

		c.drawText(title,
				offset + posX,
				MapResolutionTools.transformDPToPixel(10) + posY, paint1);

	}

	/**
	 * At 180 degrees the point lies radius to the left of pos at the same height; canvas y grows
	 * downward, so angles above 180 land above pos and angles below 180 land below it.
	 */
	protected void drawMarker(Canvas c, PointF pos, float angleInDegrees, float radius,
			int level, int offset)
	{
		double angleInRadians = angleInDegrees * Math.PI / 180;
		float posX = (float) (radius * Math.cos(angleInRadians)) + pos.x;
		float posY = (float) (radius * Math.sin(angleInRadians)) + pos.y;

		drawMarker(c, posX, posY, level, offset);

	}

	protected void drawLevelItem(Canvas c, PointF pos, float angleInDegrees, float radius,
			String title, int level, int offset)
	{
		double angleInRadians = angleInDegrees * Math.PI / 180;
		float posX = (float) (radius * Math.cos(angleInRadians)) + pos.x;
		float posY = (float) (radius * Math.sin(angleInRadians)) + pos.y;

		// between 0 and 1
		float relativeToMarkerArrow = Math.abs((angleInDegrees - 180) / 50);
		if (relativeToMarkerArrow > 1)
		{
			relativeToMarkerArrow = 1;
		}
		drawLevelItem(c, posX, posY, relativeToMarkerArrow, title, level, offset);
	}

	/**
	 * Does nothing while inactive; otherwise starts a fade-out of duration 300 whose completion
	 * clears active and the animation field, so onDrawActive stops applying the slide-out offset
	 * and the next draw is inactive.
	 */
	protected void fadeOut(final MapView mapView)
	{
		if (this.active)
		{
			this.levelWheelFadeOutAnimation = new LevelWheelFadeOutAnimation(mapView);
			this.levelWheelFadeOutAnimation.start(300);
			this.levelWheelFadeOutAnimation.getEventAnimationDone().register(new IMapEventHandler()
			{
				@Override
				public void notify(Object sender, Object tag)
				{
					active = false;
					mapView.invalidate();
					levelWheelFadeOutAnimation = null;
				}
			});
			mapView.invalidate();
		}
	}

	/**
	 * Returns true only during a wheel drag or on the down, up or cancel that starts or ends it;
	 * any other event is left to the map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, final MapView pMapView)
	{
		if (this.mapView.displayButtonLevelWheel)
		{

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A touch-down inside the marker box is the only way to activate the wheel.
				if (!this.active && this.rectLevelMarker != null && this.rectLevelMarker.contains(event.getX(), event.getY()))
				{
					this.active = true;
				}
				// Touches left of the marker box, or any touch while inactive, fade an active
				// wheel out and fall through; touches on the wheel start a drag from this y.
				if (!this.active || this.rectLevelMarker == null
						|| event.getX() < this.rectLevelMarker.left)
				{
					fadeOut(pMapView);
				} else
				{
					this.scrollingStartY = event.getY();
					this.isScrolling = true;
					pMapView.invalidate();
					return true;
				}
			} else if (this.isScrolling
					&& event.getAction() == MotionEvent.ACTION_UP)
			{
				// animate to the levels
				this.levelWheelSelectAnimation = new LevelWheelSelectAnimation(pMapView,
						getCurrentLevelIndex(), this.offsetDegrees, this.currentCheckInAngle);
				this.levelWheelSelectAnimation.start(300);
				// Invalidates the view at once so drawing, and with it the per-frame steps in
				// onDraw, begins.
				this.levelWheelSelectAnimation.nextStep();
				this.levelWheelSelectAnimation.getEventAnimationDone().register(new IMapEventHandler()
				{
					@Override
					public void notify(Object sender, Object tag)
					{
						MapBuilding currentBuilding = mapView.getBuilding();
						if (currentBuilding != null)
						{
							// lastFocusedLevelIndex comes from the last draw; -1 means no item was
							// focused and the level stays unchanged.
							if (lastFocusedLevelIndex >= 0)
							{
								// check-in the floor at this position
								MapLevel newLevel = currentBuilding.getLevels().get(lastFocusedLevelIndex);
								mapView.setLevel(newLevel.getLevel());
							}
						}
						offsetDegrees = 0;
						// Picking a level by hand ends tracking mode.
						mapView.trackingMode = MapTrackingMode.None;
						mapView.invalidate();
						fadeOut(pMapView);
					}
				});
				this.isScrolling = false;
				pMapView.invalidate();
				return true;
			} else if (this.isScrolling
					&& event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				// Cancel drops the rotation without changing the level.
				this.offsetDegrees = 0;
				this.isScrolling = false;
				pMapView.invalidate();
				return true;
			}

			if (this.isScrolling
					&& event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Every 3 pixels of vertical drag turn the wheel 1 degree, so one 20-degree level
				// step needs 60 pixels; dragging down gives negative offsets.
				int val = (int) ((event.getY() - this.scrollingStartY) / 3);
				this.offsetDegrees = -val;
				pMapView.invalidate();
			}
			return this.isScrolling;
		}

		return false;
	}

	protected boolean hasActiveBuidling()
	{
		return mapView.getBuilding() != null;
	}

	/**
	 * Matches on level number and returns the first matching position in the building's list; -1
	 * when there is no building or no entry matches.
	 */
	protected int getCurrentLevelIndex()
	{
		int currentLevel = this.mapView.getLevel();
		MapBuilding building = this.mapView.getBuilding();
		if (building != null)
		{
			int index = 0;
			Iterator<MapLevel> it = building.getLevels().iterator();
			while (it.hasNext())
			{
				MapLevel level = it.next();
				if (level.getLevel() == currentLevel)
				{
					return index;
				}
				index++;
			}
			return -1;
		} else
		{
			return -1;
		}

	}

	/**
	 * An index of -1 from getCurrentLevelIndex shows as "--" instead of indexing the list.
	 */
	protected String getNameOfIndex(int index)
	{
		if (index < 0)
		{
			return "--";
		} else
		{
			return this.getActiveLevels().get(index).getName();
		}
	}

	/**
	 * Level number 0 stands in for the -1 index.
	 */
	protected int getLevelOfIndex(int index)
	{
		if (index < 0)
		{
			return 0;
		} else
		{
			return this.getActiveLevels().get(index).getLevel();
		}
	}

	protected ArrayList<MapLevel> getActiveLevels()
	{
		MapBuilding building = this.mapView.getBuilding();
		return building == null ? null : building.getLevels();
	}

	/**
	 * With the centre 123dp right of the canvas and a radius of 153dp, the item and marker sit
	 * 30dp left of the right edge, so their 30dp half-width puts the boxes' right edges on it.
	 */
	protected void onDrawInactive(Canvas c, MapView mapView)
	{

		// reset marker rect
		this.rectLevelMarker = null;
		// No item is focused while inactive.
		this.lastFocusedLevelIndex = -1;

		int currentLevelIndex = getCurrentLevelIndex();
		if (this.hasActiveBuidling())
		{

			float posX = c.getWidth()
					+ MapResolutionTools.transformDPToPixel(123);
			float posY = mapView.getHeight() / 2;
			PointF pos = new PointF(posX, posY);
			this.drawLevelItem(c, pos, 180, MapResolutionTools.transformDPToPixel(153), getNameOfIndex(currentLevelIndex),
					getLevelOfIndex(currentLevelIndex), 0);

			this.drawMarker(c, pos, 180, MapResolutionTools.transformDPToPixel(153), mapView.getLevel(), 0);
		}
	}

	/**
	 * Lays out up to seven items on an arc 20 degrees apart around the marker, finds the one
	 * closest to it, and stores its index and the snap target for the release handler.
	 */
	protected void onDrawActive(Canvas c, MapView mapView)
	{

		// reset marker rect
		this.rectLevelMarker = null;
		this.lastFocusedLevelIndex = -1;

		int fadeOutOffset = 0;
		if (this.levelWheelFadeOutAnimation != null)
		{
			// Slides the wheel right as the fade-out proceeds; the outer items use four times this
			// shift so they leave faster than the centre item and marker.
			fadeOutOffset = (int) (20 * this.levelWheelFadeOutAnimation.getTimePassed());
		}

		int currentLevelIndex = 0;
		// While the select animation runs, index and offset come from it rather than from the map
		// and drag, so the wheel moves on from where the drag left it.
		if (this.levelWheelSelectAnimation != null
				&& this.levelWheelSelectAnimation.isRunning())
		{
			currentLevelIndex = this.levelWheelSelectAnimation.getCurrentLevelIndex();
			this.offsetDegrees = (int) this.levelWheelSelectAnimation.getCurrentOffset();
			this.levelWheelSelectAnimation.nextStep();
		} else if (this.hasActiveBuidling())
		{
			currentLevelIndex = getCurrentLevelIndex();
		} else
		{
			return;
		}

		// Centre 110dp right of the canvas, 13dp nearer than when inactive, so the boxes sit
		// centred 43dp left of the right edge.
		float posX = c.getWidth()
				+ MapResolutionTools.transformDPToPixel(110);
		float posY = mapView.getHeight() / 2;
		PointF pos = new PointF(posX, posY);

		int leftPart = 4;
		int deltaDegress = 20;
		ArrayList<MapLevel> levels = getActiveLevels();
		int levelCount = levels.size();

		float minAngle = 360;
		// Goes from the outermost pair inward so the centre item is drawn last, on top.
		for (int i = leftPart - 1; i >= 0; i--)
		{
			// Whole 20-degree steps of the offset pick which levels fill the slots, e.g. offset 47
			// at index 2 gives deg 4; wrapping modulo levelCount makes the wheel cycle through the
			// levels.
			int deg = this.offsetDegrees / deltaDegress + currentLevelIndex;
			int levelIndexLeft = (deg - i + levelCount) % levelCount;
			int levelIndexRight = (deg + i + levelCount) % levelCount;

			// Java's remainder keeps the dividend's sign, so a negative sum gives a negative
			// remainder, which this lifts by levelCount.
			if (levelIndexLeft < 0)
			{
				levelIndexLeft = levelIndexLeft + levelCount;
			}

			if (levelIndexRight < 0)
			{
				levelIndexRight = levelIndexRight + levelCount;
			}


			// At i = 0 the left and right slots coincide, so the centre item is drawn once with
			// the smaller fade shift.
			if (i == 0)
			{
				this.drawLevelItem(c, pos, 180 + i * deltaDegress + this.offsetDegrees % deltaDegress,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(levelIndexLeft).getName(),
						levels.get(levelIndexLeft).getLevel(),
						fadeOutOffset);
			} else
			{
				this.drawLevelItem(c, pos, 180 + i * deltaDegress + this.offsetDegrees % deltaDegress,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(levelIndexLeft).getName(),
						levels.get(levelIndexLeft).getLevel(),
						leftPart * fadeOutOffset);
				this.drawLevelItem(c, pos, 180 - i * deltaDegress + this.offsetDegrees % deltaDegress,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(levelIndexRight).getName(),
						levels.get(levelIndexRight).getLevel(),
						leftPart * fadeOutOffset);

			}

			// With offset 27 the pairs are 67/-53, 47/-33, 27/-13 and 7, so the centre item at 7
			// wins and currentCheckInAngle becomes 27 - 7 = 20, exactly one step.
			float angleLeft = i * deltaDegress + this.offsetDegrees % deltaDegress;
			float angleRight = -i * deltaDegress + this.offsetDegrees % deltaDegress;

			// check against the levels
			float angleLeftAbs = Math.abs(angleLeft);
			float angleRightAbs = Math.abs(angleRight);
			// Strict comparisons keep the earlier slot on ties, and both checks test against
			// minAngle as lowered by earlier slots.
			if (angleLeftAbs < minAngle)
			{
				this.lastFocusedLevelIndex = levelIndexLeft;
				minAngle = angleLeftAbs;
				this.currentCheckInAngle = this.offsetDegrees - angleLeft;
			}
			if (angleRightAbs < minAngle)
			{
				this.lastFocusedLevelIndex = levelIndexRight;
				minAngle = angleRightAbs;
				this.currentCheckInAngle = this.offsetDegrees - angleRight;
			}


		}

		// Drawn last, the marker stays on top of the items and sets rectLevelMarker for the next
		// touch.
		this.drawMarker(c, pos, 180, MapResolutionTools.transformDPToPixel(153), mapView.getLevel(), fadeOutOffset);

	}

	/**
	 * Nothing is drawn or animated when the map hides the level wheel; after drawing, each live
	 * animation's nextStep invalidates again so the next frame comes, and the select animation
	 * fires its done event from here once it stops running.
	 */
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache)
	{
		if (mapView.displayButtonLevelWheel)
		{
			if (this.active)
			{
				this.onDrawActive(c, mapView);
			} else
			{
				this.onDrawInactive(c, mapView);
			}

			if (this.levelWheelSelectAnimation != null)
			{
				this.levelWheelSelectAnimation.nextStep();
			}
			if (this.levelWheelFadeOutAnimation != null)
			{
				this.levelWheelFadeOutAnimation.nextStep();
			}
		}
	}

	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache)
	{
	}

}
