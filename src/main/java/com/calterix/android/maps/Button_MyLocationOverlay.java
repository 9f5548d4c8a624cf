/*
 * Draws a location button in the lower-right corner of the map. Each confirmed tap cycles the
 * tracking mode from None to Position to PositionAndCompass and back to None. The drawn bitmap
 * reflects the current tracking mode, and the pressed flag only triggers redraws. Drawing and
 * hit-testing happen only when displayButtonMyPosition is set.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * switch through the tracking modes if button is clicked...
 */
class Button_MyLocationOverlay extends Overlay {

	/**
	 * Set by a touch-down on the button and cleared by the next up. It only decides whether an up
	 * event triggers a redraw, not which bitmap is drawn.
	 */
	private boolean pressed = false;
	
	public Button_MyLocationOverlay(MapView mapView) {
	}

	@Override
	public String getLayerName() {
		return "ButtonMyLocationOverlay";
	}

	protected float toPixel(float val) {
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}
	
	protected RectF getButtonRect(MapView mapView, float tol) {
		// The left edge sits 100 units from the right, so the 80-unit width leaves a 20-unit
		// margin, mirroring the 3D button on the left.
		float x = mapView.getWidth() - toPixel(100), y = mapView.getHeight() - toPixel(75);
		return new RectF(x - tol, y - tol, x + toPixel(80) + tol, y + toPixel(55) + tol);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {

		if(mapView.displayButtonMyPosition == true) {
			ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
			if(resourceBitmaps.isLoaded()) {
				
				RectF rect = getButtonRect(mapView, 0);
				
				Bitmap bitmap = null;
				
				// Only these three modes select a bitmap; any other mode value leaves bitmap null.
				if (mapView.trackingMode == MapTrackingMode.None) {
					bitmap = resourceBitmaps.getBitmapButtonPosNormal();
				} else if (mapView.trackingMode == MapTrackingMode.Position) {
					bitmap = resourceBitmaps.getBitmapButtonPosPressed();
				} else if (mapView.trackingMode == MapTrackingMode.PositionAndCompass) {
					bitmap = resourceBitmaps.getBitmapButtonPosCompassPressed();
				}
				 
				Paint paint = new Paint();
				paint.setStrokeWidth(2.0f);
				paint.setColor(Color.BLUE);
				paint.setStyle(Style.FILL);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				 
				c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
			}
		}
	}
	
	@Override
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {

		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			if(isHit(e, mapView)) {
				pressed = true;
				mapView.invalidate();
			}
		} else if(e.getAction() == MotionEvent.ACTION_UP && pressed) {
			pressed = false;
			mapView.invalidate();
		}
		
		return false;
	}

	protected boolean isHit(MotionEvent e, MapView mapView) {
		// The rectangle is widened by 10 units on every side, so touches just outside the drawn
		// button still count.
		RectF r = getButtonRect(mapView, toPixel(10));
		if(r != null && mapView.displayButtonMyPosition) {
			return r.contains(e.getX(), e.getY()) ? true : false;
		}
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		boolean result = false;

		if(isHit(e, mapView)) {
			
			// Any mode other than None and Position, including PositionAndCompass, wraps back to
			// None.
			if (mapView.trackingMode == MapTrackingMode.None) {
				mapView.setTrackingMode(MapTrackingMode.Position);
			} else if (mapView.trackingMode == MapTrackingMode.Position) {
				mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
			} else {
				mapView.setTrackingMode(MapTrackingMode.None);
			}

			// Redraws so the button bitmap matches the new mode.
			mapView.invalidate();
			
			result = true;
		}
		
		// True only when the tap hit the button.
		return result;
	}
}
