/*
 * Measures to the full width it is offered and to a height scaled by the drawable's aspect ratio.
 * FIT_XY then stretches the image to exactly that box.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the full width it is given and a height that keeps the image's proportions.
 */
public class ResizableImageView extends ImageView
{
	public ResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		// Without a drawable, or when the drawable has no intrinsic width, measuring falls back to
		// ImageView's own rules, which also avoids dividing by zero.
		if (d == null || d.getIntrinsicWidth() <= 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 1080 with a 1920 by 1080 drawable gives 1080 * 1080 / 1920 = 607, since
		// integer division drops the fraction.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
