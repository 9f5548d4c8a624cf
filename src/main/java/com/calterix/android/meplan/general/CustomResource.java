package com.calterix.android.meplan.general;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The app's Resources, built by MainActivity from its assets, metrics and configuration.
 */
public class CustomResource extends Resources
{
	public CustomResource(AssetManager assets, DisplayMetrics metrics, Configuration config)
	{
		super(assets, metrics, config);
	}
}
