/*
 * Ranks reference points by how well each matches a beacon scan. Settings arrive key by key
 * through notifySettingsChanged or, on first use, from built-in defaults. Each change rebuilds the
 * list of scoring functions, discarding the earlier instances together with their caches.
 * getPossiblePositions scores every reference point as the factor-weighted average of all function
 * results, then sorts the positions best first.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BeaconPositionFinder implements ISettingsChanged {

  private ArrayList<BeaconPositionFinderFunction> functions;

  private boolean isInitDone = false;

  private BeaconPositionFinderSettings settings;

  /**
   * Sortiert absteigend nach dem Ergebnis
   */
  private class BeaconPositionComparator implements Comparator<Beacon_Position> {

    @Override
    public int compare(Beacon_Position beaconPos1, Beacon_Position beaconPos2) {

      // NaN compares false both ways, so a NaN result ties with every other result.
      double result1 = beaconPos1.getResult();
      double result2 = beaconPos2.getResult();
      if (result1 < result2) {
        return 1;
      }
      else if (result1 > result2) {
        return -1;
      }

      return 0;
    }

  }

  private final BeaconPositionComparator beaconPositionComparator = new BeaconPositionComparator();

  @Override
  public void notifySettingsChanged(final String key, final String value) {

    // Created on demand so the first key change has an object to apply to.
    if (settings == null) {
      settings = new BeaconPositionFinderSettings();
    }

    // Rebuilds the functions only when doApplyAndReturnChanged reports that the key changed a
    // value.
    if (settings.doApplyAndReturnChanged(key, value)) {
      init(settings);
    }

  }

  /**
   * mit Default-Werten
   */
  private BeaconPositionFinderSettings buildSettingsByAppConfigAndDefault() {

    int mode;

    BeaconPositionFinderSettings resultSettings = new BeaconPositionFinderSettings();

    resultSettings.setNormalDistribution_On(BeaconPositionFinderSettings.Default_NormalDistribution_On);
    resultSettings.setNormalDistribution_UseNegOn(BeaconPositionFinderSettings.Default_NormalDistribution_UseNegOn);

    // The default mode is MODE_POSITIVE_PROP, which replaces the MODE_AVERAGE_PROP the function
    // starts with.
    mode = BeaconPositionFinderSettings.Default_NormalDistribution_Mode;
    resultSettings.setNormalDistribution_Mode(mode);

    resultSettings.setNormalDistribution_Factor(BeaconPositionFinderSettings.Default_NormalDistribution_Factor);

    return resultSettings;
  }


  protected void init(final BeaconPositionFinderSettings settings) {

    // Fresh list and fresh function objects, so the probability cache of any earlier function is
    // dropped.
    functions = new ArrayList<BeaconPositionFinderFunction>();

    // With the normal distribution switched off, the list stays empty.
    if (settings.getNormalDistribution_On()) {

      BeaconFunctionNormalDistribution normalDistributionFunction;
      normalDistributionFunction = new BeaconFunctionNormalDistribution();

      normalDistributionFunction.setFactor(settings.getNormalDistribution_Factor());
      normalDistributionFunction.setUseNegCriterium(settings.getNormalDistribution_UseNegOn());
      normalDistributionFunction.setMode(settings.getNormalDistribution_Mode());

      functions.add(normalDistributionFunction);
    }

    this.settings = settings;

    // Set last, so getPossiblePositions skips its default init only once settings and functions
    // exist.
    isInitDone = true;
  }

  /**
   * Gewichteter Mittelwert der Ergebnisse aller Funktionen
   */
  protected double calcFunctionResult(final Beacon_RefPoint refPoint, final Beacon_Scan scan) {
    // Example: factors 1 and 3 with values 0.8 and 0.4 give (0.8 + 1.2) / 4 = 0.5; an empty list
    // gives 0 / 0, which is NaN for doubles.
    double functionFactors = 0d;
    double functionValues = 0d;
    for (BeaconPositionFinderFunction function : functions) {
      final double functionValue = function.calc(refPoint, scan);
      functionValues += function.getFactor() * functionValue;
      functionFactors += function.getFactor();
    }

    return functionValues / functionFactors;
  };

  public ArrayList<Beacon_Position> getPossiblePositions(final ArrayList<Beacon_RefPoint> refPoints, final Beacon_Scan scan) {

    // Falls back to defaults only if notifySettingsChanged has not already run init.
    if (!isInitDone) {
      init(buildSettingsByAppConfigAndDefault());
    }

    ArrayList<Beacon_Position> result = new ArrayList<Beacon_Position>();

    for (Beacon_RefPoint refPoint : refPoints) {

      refPoint.getRefScan().getBeaconInfos();

      Beacon_Position resultItem = new Beacon_Position();

      resultItem.setResult(calcFunctionResult(refPoint, scan));
      resultItem.setRefPoint(refPoint);

      result.add(resultItem);

    }

    // Best score first; the post processor takes index 0 as the best position.
    Collections.sort(result, beaconPositionComparator);

    return result;
  }

  public String[] dumpSettings() {

    // Returns an empty array until settings exist.
    return settings != null ? settings.dumpSettings() : new String[0];
  }
}
