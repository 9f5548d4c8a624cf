/*
 * Holds the position finder's tunable parameters as entries in the inherited params map, which the
 * constructor seeds with defaults. Typed getters and setters read and write those entries through
 * the base class, addressing them by the Key_ constants. The keys carry no namespace of their own;
 * addNameSpace prepends one to a key.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.base.FunctionSettings;

public class BeaconPositionFinderSettings extends FunctionSettings {

  // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////// //
  // ! bitte direkt mit der 'Location.Beacon.*'-Nammenskonvention arbeiten !
  // ***
  public static final String           NAMESPACE_POSITION_FINDER_SETTINGS = "Location.Beacon.PositionFinder";

  /**
   * Weight of the normal-distribution function in the weighted average that BeaconPositionFinder
   * computes.
   */
  public static final String Key_NormalDistribution_Factor = "NormalDistribution_Factor";

  /**
   * When false, BeaconPositionFinder builds no scoring function at all.
   */
  public static final String Key_NormalDistribution_On = "NormalDistribution_On";

  public static final String Key_NormalDistribution_UseNegOn = "NormalDistribution_UseNegOn";

  /**
   * Holds one of the MODE_ constants of BeaconFunctionNormalDistribution.
   */
  public static final String Key_NormalDistribution_Mode = "NormalDistribution_Mode";


  public static final float Default_NormalDistribution_Factor = 1.0f;

  /**
   * Es wird normalverteilt
   */
  public static final boolean Default_NormalDistribution_On = true;

  public static final boolean Default_NormalDistribution_UseNegOn = false;

  public static final int Default_NormalDistribution_Mode = BeaconFunctionNormalDistribution.MODE_POSITIVE_PROP;
  // ***
  // / ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////// //




  public static String addNameSpace(final String key) {
    // E.g. "NormalDistribution_Mode" becomes
    // "Location.Beacon.PositionFinder:NormalDistribution_Mode".
    return BeaconPositionFinderSettings.NAMESPACE_POSITION_FINDER_SETTINGS + ":" + key;
  }

  public boolean getNormalDistribution_On() {
    return getBoolean(Key_NormalDistribution_On);
  }

  public void setNormalDistribution_On(final boolean value) {
    setBoolean(Key_NormalDistribution_On, value);
  }

  public boolean getNormalDistribution_UseNegOn() {
    return getBoolean(Key_NormalDistribution_UseNegOn);
  }

  public void setNormalDistribution_UseNegOn(final boolean value) {
    setBoolean(Key_NormalDistribution_UseNegOn, value);
  }


  public float getNormalDistribution_Factor() {
    return getFloat(Key_NormalDistribution_Factor);
  }

  public int getNormalDistribution_Mode() {
    return getInt(Key_NormalDistribution_Mode);
  }


  public void setNormalDistribution_Mode(final int value) {
    setInt(Key_NormalDistribution_Mode, value);
  }


  public void setNormalDistribution_Factor(final float value) {
    setFloat(Key_NormalDistribution_Factor, value);
  }
  
  /**
   * Each of the four keys gets a default entry here, before any change is applied.
   */
  public BeaconPositionFinderSettings() {
    params.put(Key_NormalDistribution_On, new SetEntry(Default_NormalDistribution_On));
    params.put(Key_NormalDistribution_Factor, new SetEntry(Default_NormalDistribution_Factor));
    params.put(Key_NormalDistribution_UseNegOn, new SetEntry(Default_NormalDistribution_UseNegOn));
    params.put(Key_NormalDistribution_Mode, new SetEntry(Default_NormalDistribution_Mode));
  }
}
