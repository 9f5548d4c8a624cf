/*
 * Splits a semicolon-separated string into image URLs and serves one ViewPager page per URL. Each
 * page is a centre-cropped ImageView that starts with the bundled placeholder, and an ImageLoader
 * then fills it, with the default image as fallback. The pager creates and removes pages through
 * instantiateItem and destroyItem.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;

/**
 * One page per image of a semicolon-separated list of URLs; each shows the placeholder until its
 * image has loaded.
 */
public class ImageAdapter extends PagerAdapter
{
	private final Context context;
	private final String[] images;

	public ImageAdapter(Context context, String images)
	{
		this.context = context;
		// An empty string gives zero pages, because splitting it alone would give one empty URL.
		// For example, "a.jpg;b.jpg" gives two pages.
		this.images = images.length() == 0 ? new String[0] : images.split(";");
	}

	@Override
	public int getCount()
	{
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The object returned for each page is the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Set before the load starts, so the page is never blank while the image loads.
		imageView.setImageResource(R.drawable.placeholder1080x608);
		container.addView(imageView);
		new ImageLoader(imageView).loadImage(images[position], CIData.getDefaultImage());
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
