/*
 * Fills a grid tile from one GeoItem: a headline from NAME, a subline chosen by KIND, the tag of
 * its context-menu area and an optional logo loaded by ImageLoader. A tap on the root shows the
 * item's details. A tap on the context-menu area opens a menu for whatever item updateControls
 * last stored in that view's tag.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

public class SingleGridItem extends LinearLayout {

	private GeoItem geoItem;
	private View layoutContextMenu;
	
	public SingleGridItem(Context context) {
		super(context);
	}

	public SingleGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GeoItem getGeoItem() {
		return geoItem;
	}	
	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}
	
	protected void onDetails() {
		GeoItemTools.showDetails(geoItem);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// click on root view shows the details
		View layoutRoot = findViewById(R.id.layoutRoot);
		// layoutRoot is not null-checked, so the inflated layout must contain it.
		layoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDetails();
			}
		});
		
		// handle the context menu
		layoutContextMenu = findViewById(R.id.layoutContextMenu);
		if(layoutContextMenu!=null) {
			layoutContextMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the item from the tag rather than the field, so it is null until
					// setGeoItem has run.
					ContextMenu contextMenu = new ContextMenu((GeoItem)v.getTag(), false);
					contextMenu.show(v);
				}
			});
		}
	}
	
	private void updateControls() {
		if (geoItem != null) 
		{
			TextView textHeadline = (TextView) findViewById(R.id.textHeadline);
			textHeadline.setText(geoItem.getProperty("NAME"));
			TextView textSubline = (TextView) findViewById(R.id.textSubline);
			String imageProperty = "IMAGE";
			String kind = geoItem.getProperty("KIND");
			// Exhibitors show their first stand's full name and take the logo from OVERVIEWLOGO.
			// Events show LOCATION and news shows TEASER; other kinds leave the subline unchanged.
			// All kinds but exhibitors use IMAGE for the logo.
			if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) 
			{
				textSubline.setText(ExhibitorTools.getFullNameOfFirstStand( getContext(), geoItem));
				imageProperty = "OVERVIEWLOGO";
			}
			else if (kind.equalsIgnoreCase("MEPLAN_EVENT")) 
			{
				if(textSubline!=null) 
					textSubline.setText(geoItem.getProperty("LOCATION"));
			}
			else if (kind.equalsIgnoreCase("MEPLAN_NEWS")) 
			{
				if(textSubline!=null) 
					textSubline.setText(geoItem.getProperty("TEASER"));
			}
			if(layoutContextMenu!=null) 
				layoutContextMenu.setTag(geoItem);
			TextView textMore = (TextView) findViewById(R.id.textMore);
			if(textMore!=null) 
				textMore.setText(LCIDString.getString("LIVE.MORE"));
			
			ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);;
			if(imageLogo!=null) 
			{
				// An empty image property hides the logo. Otherwise a background load starts,
				// falling back to the default overview logo when the value is not an http URL.
				if (geoItem.getProperty(imageProperty).length() == 0)
					imageLogo.setVisibility(View.GONE);
				else {
					imageLogo.setVisibility(View.VISIBLE);			
					ImageLoader imageLoader = new ImageLoader(imageLogo);
					imageLoader.loadImage(geoItem, imageProperty, CIData.getDefaultOverviewLogo());
				}
			}
		}
	}
}
