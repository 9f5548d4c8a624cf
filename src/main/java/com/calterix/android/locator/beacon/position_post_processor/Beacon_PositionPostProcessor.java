/*
 * Runs a configurable chain of post-processing functions over the ranked positions and returns the
 * best one. Settings arrive key by key through notifySettingsChanged or, on first use, from
 * hard-coded defaults. Each change rebuilds the chain with new function instances, dropping any
 * state the time filter held. doPostProcessing feeds each function's output list into the next and
 * returns index 0. When a position remains, it also passes that position's height and a quality
 * estimate to the pressure level watcher.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_LevelWatcher;

import java.util.ArrayList;

public class Beacon_PositionPostProcessor implements ISettingsChanged {

  private ArrayList<Beacon_PositionPostProcessorFunction> functions;

  private boolean isInitDone = false;

  private Beacon_PositionPostProcessorSettings settings;

  private Pressure_LevelWatcher thePressureLevelWatcher = null;

  public Beacon_PositionPostProcessor() {
    // Fetched once here; every later height assignment goes to this watcher.
    thePressureLevelWatcher = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher();
  }

  private Beacon_PositionPostProcessorSettings buildSettingsByAppConfigAndDefault() {

    boolean valueCalcAccuracy_On;

    boolean valueGPSAffinity_On;

    boolean valueExcludedRefPoints_On;

    boolean valueSpaceInterpolation_On;
    int valueSpaceInterpolation;

    boolean valueFloorChange_On;

    boolean bOn;
    float dFactor;
    float pFactor;

    // Defaults: only time interpolation is on, with dFactor 0.1 and pFactor 0.15; space
    // interpolation is off but keeps 5 points set.
    Beacon_PositionPostProcessorSettings resultSettings = new Beacon_PositionPostProcessorSettings();


    valueCalcAccuracy_On = false;
    resultSettings.setCalcAccuracy_On(valueCalcAccuracy_On);

    valueGPSAffinity_On = false;
    resultSettings.setGPSAffinity_On(valueGPSAffinity_On);

    valueExcludedRefPoints_On = false;
    resultSettings.setExcludedRefPoints_On(valueExcludedRefPoints_On);

    valueSpaceInterpolation_On = false;
    valueSpaceInterpolation = 5;
    resultSettings.setSpaceInterpolation_On(valueSpaceInterpolation_On);
    resultSettings.setSpaceInterpolation_Value(valueSpaceInterpolation);

    valueFloorChange_On = false;
    resultSettings.setFloorChange_On(valueFloorChange_On);

    bOn = true;
    dFactor = 0.1f;
    pFactor = 0.15f;
    resultSettings.setTimeInterpolation_On(bOn);
    resultSettings.setTimeInterpolation_DFactor(dFactor);
    resultSettings.setTimeInterpolation_PFactor(pFactor);

    return resultSettings;
  }

  @Override
  public synchronized void notifySettingsChanged(final String key, final String value) {

    // synchronized, damit nicht zwei zugleich die init()-Methode ausführen

    if (settings == null) {
      // Created on demand so the first key change has an object to apply to.
      settings = new Beacon_PositionPostProcessorSettings();
    }

    if (settings.doApplyAndReturnChanged(key, value)) {
      init(settings);
    }
  }

  protected void init(final Beacon_PositionPostProcessorSettings settings) {

    functions = new ArrayList<Beacon_PositionPostProcessorFunction>();

    // Space interpolation is added first, so the time filter smooths the already interpolated
    // first position.
    if (settings.getSpaceInterpolation_On()) {
      Beacon_FunctionPositionSpacePostProcessor positionSpacePostProcessor;
      positionSpacePostProcessor = new Beacon_FunctionPositionSpacePostProcessor();
      positionSpacePostProcessor.setCountInterpolationPoints(settings.getSpaceInterpolation_Value());
      functions.add(positionSpacePostProcessor);
    }

    if (settings.getTimeInterpolation_On()) {
      Beacon_FunctionTimeInterpolationPostProcessor timeInterpolationPostProcessor;
      timeInterpolationPostProcessor = new Beacon_FunctionTimeInterpolationPostProcessor();
      timeInterpolationPostProcessor.setdFactor(settings.getTimeInterpolation_DFactor());
      timeInterpolationPostProcessor.setpFactor(settings.getTimeInterpolation_PFactor());
      functions.add(timeInterpolationPostProcessor);
    }

    // Stored before isInitDone is set; dumpSettings reports this object.
    this.settings = settings;

    isInitDone = true;

  }

  /**
   * Übergibt die Höhe der besten Position mit einer aus den nächstbesten Positionen abgeleiteten Qualität an den
   * Pressure_LevelWatcher.
   */
  private void assignHeightToPressureLevelWatcher(final ArrayList<Beacon_Position> possiblePositions) {

    final Beacon_Position result = possiblePositions.get(0);

    // A negative Z quality on the reference point means no height is reported.
    float quality = result.getRefPoint().getZQuality();
    if (quality < 0f) {
      return;
    }

    final float relHeight = result.getZ();
    final int count = possiblePositions.size();

    // Covers indices 1 to 4; each neighbour within 0.5 of the best height adds 0.1 and any other
    // subtracts 0.1, e.g. 0.5 with three close and one far gives 0.5 + 0.3 - 0.1 = 0.7.
    for (int i = 1; i < count; i++) {

      // höchstens die ersten fünf Positionen berücksichtigen
      if (i >= 5) {
        break;
      }

      Beacon_Position resultI = possiblePositions.get(i);

      final float z = resultI.getZ();
      if (Math.abs(relHeight - z) < 0.5f) {
        quality += 0.1f;
      }
      else {
        quality -= 0.1f;
      }
    }

    // Too little agreement reports nothing; anything above 1 is capped at 1.
    if (quality < 0.1f) {
      return;
    }

    if (quality > 1f) {
      quality = 1f;
    }

    thePressureLevelWatcher.assignHeight(relHeight, quality);
  }

  public Beacon_Position doPostProcessing(ArrayList<Beacon_Position> possiblePositions) {

    if (!isInitDone) {
      init(buildSettingsByAppConfigAndDefault());
    }

    // Each function may return a different list, and the next function works on it; an empty list
    // from the time filter leads to a null result.
    for (Beacon_PositionPostProcessorFunction function : functions) {
      possiblePositions = function.apply(possiblePositions);
    }


    Beacon_Position position;
    if (possiblePositions.size() == 0) {
      position = null;
    } else {
      position = possiblePositions.get(0);

      // übergibt die Höhe der besten Position an den Pressure_LevelWatcher
      assignHeightToPressureLevelWatcher(possiblePositions);
    }


    return position;
  }

  public String[] dumpSettings() {
    // Returns an empty array until settings exist.
    return settings != null ? settings.dumpSettings() : new String[0];
  }

}
