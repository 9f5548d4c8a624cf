/*
 * Draws a toggle button in the lower-left corner of the map and switches the map between 3D and 2D
 * when it is tapped. onTouchEvent tracks the pressed state used to choose the bitmap, and
 * onSingleTapConfirmed starts the mode change. Both use the same hit rectangle widened by a
 * tolerance. Nothing is drawn or hit-tested unless displayButton3D is set.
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
 * change to 3D mode if button is clicked...
 */
class Button_3DOverlay extends Overlay {

	/**
	 * Set by a touch-down inside the button and cleared by the next up; it selects the pressed
	 * bitmap.
	 */
	private boolean pressed = false;
	
	public Button_3DOverlay(MapView mapView) {
	}

	@Override
	public String getLayerName() {
		return "Button3DOverlay";
	}

	/**
	 * Converts units to pixels through MapResolutionTools and then divides by 1.5, so every button
	 * size shrinks by the same factor.
	 */
	protected float toPixel(float val) {
		return MapResolutionTools.transformDPToPixel(val) / 1.5f;
	}
	
	/**
	 * The button is 80 by 55 units, 20 from the left, with its top 75 above the bottom edge; tol
	 * widens every side. Example: if toPixel returned its input and the height were 800, tol 0
	 * would give (20, 725, 100, 780).
	 */
	protected RectF getButtonRect(MapView mapView, float tol) {
		float x = toPixel(20), y = mapView.getHeight() - toPixel(75);
		return new RectF(x - tol, y - tol, x + toPixel(80) + tol, y + toPixel(55) + tol);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if(mapView.displayButton3D == true) {
			ResourceBitmaps resourceBitmaps = ResourceBitmaps.getInstance(mapView);
			if(resourceBitmaps.isLoaded()) {
				
				RectF rect = getButtonRect(mapView, 0);
				
				Bitmap bitmap;
				// The bitmap shows the mode a tap switches to: 3D images while in 2D, and 2D
				// images while in 3D.
				if (!mapView.isUse3D()) {
					if (pressed) {
						bitmap = resourceBitmaps.getBitmapButton3DPressed();
					} else {
						bitmap = resourceBitmaps.getBitmapButton3DNormal();
					}
				} else {
					if (pressed) {
						bitmap = resourceBitmaps.getBitmapButton2DPressed();
					} else {
						bitmap = resourceBitmaps.getBitmapButton2DNormal();
					}
				}
				Paint paint = new Paint();
				paint.setColor(Color.BLUE);
				paint.setStyle(Style.FILL);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				 
				// Scales the whole bitmap into the button rectangle.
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
		
		// Returns false in every case, so this handler never claims the event.
		return false;
	}

	protected boolean isHit(MotionEvent e, MapView mapView) {
		if (mapView.displayButton3D) {
			// Hits use a 10-unit tolerance on each side, so the touch area is larger than the
			// drawn button.
			RectF r = getButtonRect(mapView, toPixel(10));
			if(r != null) {
				return r.contains(e.getX(), e.getY()) ? true : false;
			}
		}
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		boolean result = false;

		if(isHit(e, mapView)) {
			// Switches to the opposite of the current mode through the animated change.
			mapView.animUse3D(!mapView.isUse3D());
			result = true;
		}
		
		return result;
	}
}
