/*
 * Holds seven button bitmaps for the map, decoded from drawables and shared through one static
 * instance. getInstance builds that instance on first use from the given MapView's resources. It
 * builds it again on any later call while isLoaded reports a missing bitmap, so a failed decode is
 * retried rather than kept. The getters hand every caller the same Bitmap objects.
 */
package com.calterix.android.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calterix.android.meplan.R;

/**
 * The map's button bitmaps, decoded once from the app's drawables.
 */
class ResourceBitmaps {
	private static ResourceBitmaps instance;

	private Bitmap bitmapButtonPosNormal;
	private Bitmap bitmapButtonPosPressed;
	private Bitmap bitmapButtonPosCompassPressed;
	private Bitmap bitmapButton3DNormal;
	private Bitmap bitmapButton3DPressed;
	private Bitmap bitmapButton2DNormal;
	private Bitmap bitmapButton2DPressed;

	/**
	 * Synchronized so that concurrent first calls decode only once; only the MapView's Resources
	 * are used, and neither the view nor its context is kept.
	 */
	public static synchronized ResourceBitmaps getInstance(MapView mapView) {
		if (instance == null || !instance.isLoaded()) {
			instance = new ResourceBitmaps(mapView.getContext().getResources());
		}
		return instance;
	}

	/**
	 * BitmapFactory.decodeResource yields null for a drawable it cannot decode; that null is
	 * stored as is and caught by isLoaded.
	 */
	private ResourceBitmaps(Resources res) {
		bitmapButtonPosNormal = BitmapFactory.decodeResource(res, R.drawable.btn_pos1);
		bitmapButtonPosPressed = BitmapFactory.decodeResource(res, R.drawable.btn_pos2);
		bitmapButtonPosCompassPressed = BitmapFactory.decodeResource(res, R.drawable.btn_pos3);
		bitmapButton3DNormal = BitmapFactory.decodeResource(res, R.drawable.btn_3d);
		bitmapButton3DPressed = BitmapFactory.decodeResource(res, R.drawable.btn_3d_pressed);
		bitmapButton2DNormal = BitmapFactory.decodeResource(res, R.drawable.btn_2d);
		bitmapButton2DPressed = BitmapFactory.decodeResource(res, R.drawable.btn_2d_pressed);
	}

	/**
	 * True only when all seven bitmaps decoded; getInstance uses this to decide whether to decode
	 * again.
	 */
	public boolean isLoaded() {
		return bitmapButtonPosNormal != null && bitmapButtonPosPressed != null && bitmapButtonPosCompassPressed != null
				&& bitmapButton3DNormal != null && bitmapButton3DPressed != null && bitmapButton2DNormal != null
				&& bitmapButton2DPressed != null;
	}

	public Bitmap getBitmapButtonPosNormal() {
		return bitmapButtonPosNormal;
	}

	public Bitmap getBitmapButtonPosPressed() {
		return bitmapButtonPosPressed;
	}

	public Bitmap getBitmapButtonPosCompassPressed() {
		return bitmapButtonPosCompassPressed;
	}

	public Bitmap getBitmapButton3DNormal() {
		return bitmapButton3DNormal;
	}

	public Bitmap getBitmapButton3DPressed() {
		return bitmapButton3DPressed;
	}

	public Bitmap getBitmapButton2DNormal() {
		return bitmapButton2DNormal;
	}

	public Bitmap getBitmapButton2DPressed() {
		return bitmapButton2DPressed;
	}
}
