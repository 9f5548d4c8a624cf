/*
 * Holds the switches and factors of the beacon position post processor as named entries in the
 * inherited params map. The constructor registers a typed default for every key, and the getters
 * and setters go through FunctionSettings' typed accessors. Each key is read and written with the
 * type of its default: boolean for the _On keys, int for the space value, and float for the two
 * time factors.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.base.FunctionSettings;

/**
 * Typed settings for the beacon post processor. Each key is stored in params with a default entry
 * registered in the constructor; the defaults match buildSettingsByAppConfigAndDefault.
 */
public class Beacon_PositionPostProcessorSettings extends FunctionSettings {

  public static final String Key_CalcAccuracy_On = "CalcAccuracy_On";

  public static final String Key_GPSAffinity_On = "GPSAffinity_On";

  public static final String Key_ExcludedRefPoints_On = "ExcludedRefPoints_On";

  public static final String Key_SpaceInterpolation_On = "SpaceInterpolation_On";

  public static final String Key_SpaceInterpolation_Value = "SpaceInterpolation_Value";

  public static final String Key_FloorChange_On = "FloorChange_On";

  public static final String Key_TimeInterpolation_On = "TimeInterpolation_On";

  public static final String Key_TimeInterpolation_DFactor = "TimeInterpolation_DFactor";

  public static final String Key_TimeInterpolation_PFactor = "TimeInterpolation_PFactor";

  /**
   * Defaults: only time interpolation is on, with factors 0.1 and 0.15. Space interpolation is off
   * but keeps 5 ready for when it is switched on.
   */
  public Beacon_PositionPostProcessorSettings() {
    params.put(Key_CalcAccuracy_On, new SetEntry(false));
    params.put(Key_GPSAffinity_On, new SetEntry(false));
    params.put(Key_ExcludedRefPoints_On, new SetEntry(false));
    params.put(Key_SpaceInterpolation_On, new SetEntry(false));
    // Registered as an int, matching the getInt that getSpaceInterpolation_Value uses.
    params.put(Key_SpaceInterpolation_Value, new SetEntry(5));
    params.put(Key_FloorChange_On, new SetEntry(false));
    params.put(Key_TimeInterpolation_On, new SetEntry(true));
    // Written as float literals (0.1f, 0.15f) to match the getFloat and setFloat used on these two
    // keys.
    params.put(Key_TimeInterpolation_DFactor, new SetEntry(0.1f));
    params.put(Key_TimeInterpolation_PFactor, new SetEntry(0.15f));
  }

  /**
   * Accuracy, GPS affinity, excluded ref points and floor change have setters only in this class;
   * any reader goes through the inherited accessors with these keys.
   */
  public void setCalcAccuracy_On(final boolean value) {
    setBoolean(Key_CalcAccuracy_On, value);
  }

  public void setGPSAffinity_On(final boolean value) {
    setBoolean(Key_GPSAffinity_On, value);
  }

  public void setExcludedRefPoints_On(final boolean value) {
    setBoolean(Key_ExcludedRefPoints_On, value);
  }

  public boolean getSpaceInterpolation_On() {
    return getBoolean(Key_SpaceInterpolation_On);
  }

  public void setSpaceInterpolation_On(final boolean value) {
    setBoolean(Key_SpaceInterpolation_On, value);
  }

  public int getSpaceInterpolation_Value() {
    return getInt(Key_SpaceInterpolation_Value);
  }

  public void setSpaceInterpolation_Value(final int value) {
    setInt(Key_SpaceInterpolation_Value, value);
  }

  public void setFloorChange_On(final boolean value) {
    setBoolean(Key_FloorChange_On, value);
  }

  public boolean getTimeInterpolation_On() {
    return getBoolean(Key_TimeInterpolation_On);
  }

  public void setTimeInterpolation_On(final boolean value) {
    setBoolean(Key_TimeInterpolation_On, value);
  }

  public float getTimeInterpolation_DFactor() {
    return getFloat(Key_TimeInterpolation_DFactor);
  }

  public void setTimeInterpolation_DFactor(final float value) {
    setFloat(Key_TimeInterpolation_DFactor, value);
  }

  public float getTimeInterpolation_PFactor() {
    return getFloat(Key_TimeInterpolation_PFactor);
  }

  public void setTimeInterpolation_PFactor(final float value) {
    setFloat(Key_TimeInterpolation_PFactor, value);
  }
}
