/*
 * Supplies ViewPager pages for a teaser, one per image URL. Each page is a RelativeLayout stacking
 * a placeholder, the target image and a centred spinner. An ImageLoader fills the image in the
 * background and removes the placeholder and spinner once a bitmap arrives. When the adapter is
 * built with a GeoItem list, a tap on page n opens the n-th item's URL in a browser or shows the
 * details of the POI it links to.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;

import java.util.List;
import java.util.UUID;

public class ImageAdapterForLiveTeaser extends PagerAdapter {

	private Context context;
	private final String[] images;
	private List<GeoItem> geoItemList;

	/**
	 * Splits a semicolon list, so "a.png;b.png" gives two pages; no GeoItem list is kept, so these
	 * pages do not react to taps.
	 */
	public ImageAdapterForLiveTeaser(Context context, String images) {
		this.context = context;
		this.images = images.split(";");
	}
	
	public ImageAdapterForLiveTeaser(Context context, String[] images, List<GeoItem> geoItemList) {
		this.context = context;
		this.images = images;
		this.geoItemList = geoItemList;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The page root is also the key object returned to the pager, which isViewFromObject
		// compares by identity.
		RelativeLayout rootLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(params);

		// adding the placeholder in order to display something until the image loads
		ResizableImageView placeholderImgView = new ResizableImageView(
				context, null);
		placeholderImgView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder1080x608));
		
		rootLayout.addView(placeholderImgView,params);
		
		RelativeLayout.LayoutParams parameters = null;
		ResizableImageView imageView = new ResizableImageView(context, null);
		rootLayout.addView(imageView);

		final ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
		parameters.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		rootLayout.addView(progressBar, parameters);

		container.addView(rootLayout, 0);

		// Inside a ViewPagerForTeaser whose preloader is missing or not finished, the page is
		// returned with only the placeholder and spinner, and no download starts.
		if (container instanceof ViewPagerForTeaser) 
		{
			if(ViewPagerForTeaser.preLoader == null || !ViewPagerForTeaser.preLoader.isLoaded()) 
			{
				return rootLayout;
			}
		}
				
		String imageURL = images[position];
		ImageLoader imageLoader = new ImageLoader(imageView, progressBar, rootLayout, placeholderImgView);
		imageLoader.loadImage(imageURL, CIData.getDefaultImage());

		if (geoItemList != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The size check lets a tap do nothing when there are more images than items.
					if (geoItemList != null	&& geoItemList.size()>position)  
					{
						GeoItem item = geoItemList.get(position);
						if(item.hasProperty("URL")) // element is a newsfeed element
						{
							String url = item.getProperty("URL");
					        if (!url.startsWith("http://") && !url.startsWith("https://"))
					           url = "http://" + url;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(browserIntent);
						}
						else if(item.hasProperty("LINK"))  // element has a link
						{
							 // Only the first semicolon-separated reference is used. An empty
							 // reference ends the tap, and a value that is not a UUID string makes
							 // UUID.fromString throw.
							 String[] linkRefs = item.getProperty("LINK").split(";");
							 if (linkRefs.length == 0)
								 return;
							 String linkRef = linkRefs[0];
							 if (linkRef.length() == 0)
								 return;
							 UUID poiUID = UUID.fromString(linkRef);
							 GeoItem linkedItem = FairData.getInstance().poiByUID.get(poiUID);
							 if(linkedItem != null)
							 {
								 GeoItemTools.showDetails(linkedItem);
							 }
						}
					}
				}
			});
		}

		return rootLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// instantiateItem returns only RelativeLayouts; the cast assumes the container is a
		// ViewPager.
		if (object instanceof ImageView)
			((ViewPager) container).removeView((ImageView) object);
		else if (object instanceof RelativeLayout)
			((ViewPager) container).removeView((RelativeLayout) object);
	}

	public String[] getImages() {
		return images;
	}
}
