/*
 * Holds the position finder's typed settings on top of FunctionSettings, with one key for each
 * normal distribution option. The constructor presets each key with its default value. Getters and
 * setters map to the base class's typed get and set by key, and addNameSpace prefixes a key with
 * this group's namespace.
 */
package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.base.FunctionSettings;

class Wifi_PositionFinderSettings extends FunctionSettings {
    public static final String NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Wifi.PositionFinder";
    /**
     * For example, "NormalDistribution_On" becomes
     * "Location.Wifi.PositionFinder:NormalDistribution_On".
     */
    public static String addNameSpace(String key) {
        return NAMESPACE_POSITION_FINDER_SETTINGS+":"+key;
    }
    
    public static final String Key_NormalDistribution_On = "NormalDistribution_On";
    public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";
    public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";
    public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";
    
    public static final boolean Default_NormalDistribution_On = true;
    public static final float Default_NormalDistribution_Factor = 1.0F;
    public static final boolean Default_NormalDistribution_UseNegOn = true;
    
    /**
     * The default is positive-probability mode, while a newly built
     * Wifi_FunctionNormalDistribution uses average mode until setMode is called on it.
     */
    public static final int Default_NormalDistribution_Mode = Wifi_FunctionNormalDistribution.MODE_POSITIVE_PROP;
    
    public boolean getNormalDistribution_On() {
        return getBoolean(Key_NormalDistribution_On);
    }
    
    public void setNormalDistribution_On(boolean value) {
        setBoolean(Key_NormalDistribution_On, value);
    }

    public boolean getNormalDistribution_UseNegOn() {
        return getBoolean(Key_NormalDistribution_UseNegOn);
    }
    
    public void setNormalDistribution_UseNegOn(boolean value) {
        setBoolean(Key_NormalDistribution_UseNegOn, value);
    }
    
    public float getNormalDistribution_Factor() {
        return getFloat(Key_NormalDistribution_Factor);
    }
    
    public void setNormalDistribution_Factor(float value) {
        setFloat(Key_NormalDistribution_Factor, value);
    }

    public int getNormalDistribution_Mode() {
        return getInt(Key_NormalDistribution_Mode);
    }
    
    public void setNormalDistribution_Mode(int value) {
        setInt(Key_NormalDistribution_Mode, value);
    }
    
	/**
	 * Seeds params so that every key has a value before any getter reads it; these are the same
	 * defaults that Wifi_PositionFinder.buildSettingsByAppConfigAndDefault sets again through the
	 * setters.
	 */
	public Wifi_PositionFinderSettings() {
		super();
        params.put(Key_NormalDistribution_On, new SetEntry(Default_NormalDistribution_On));
        params.put(Key_NormalDistribution_Factor, new SetEntry(Default_NormalDistribution_Factor));
        params.put(Key_NormalDistribution_UseNegOn, new SetEntry(Default_NormalDistribution_UseNegOn));
        params.put(Key_NormalDistribution_Mode, new SetEntry(Default_NormalDistribution_Mode));
	}

}
