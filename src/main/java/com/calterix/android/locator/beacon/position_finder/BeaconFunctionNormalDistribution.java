/*
 * Scores how well a beacon scan matches a reference point's recorded scan, using
 * normal-distribution values of signal strengths. calc reads the strength per MAC address from
 * both scans and skips beacons unknown to the route map's MAC helper. For each remaining beacon it
 * divides the value at the reference strength, under a distribution centred on the scan strength,
 * by the peak value at the reference strength. It multiplies these ratios and returns their
 * geometric mean. getProbability fills a 101x101 cache per instance and reconfigures one shared
 * NormalDistribution object on each miss.
 */
package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_MacAdrRouteHelper;
import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.NormalDistribution;

import java.util.Set;
import java.util.TreeMap;

class BeaconFunctionNormalDistribution extends BeaconPositionFinderFunction {

  public static final int MODE_POSITIVE_PROP = 1;

  public static final int MODE_NEGATIVE_PROP = 2;

  public static final int MODE_AVERAGE_PROP = 3;

  private NormalDistribution normalDistribution;

  /**
   * Cache: ist der Wert in f bereits berechnet?
   */
  private boolean[][] fAvailable = new boolean[101][101];

  /**
   * Cache der berechneten Wahrscheinlichkeiten, indiziert über Erwartungswert und Wert
   */
  private float[][] f = new float[101][101];

  private final double PROP_AP_ALREADY_EXISTS = 0.8;

  private final double PROP_SEEN_IF_AP_EXISTS = 0.8;

  /**
   * Produkt aus PROP_AP_ALREADY_EXISTS und PROP_SEEN_IF_AP_EXISTS
   */
  private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS * PROP_SEEN_IF_AP_EXISTS;

  private boolean useNegCriterium;

  private int mode = MODE_AVERAGE_PROP;

  public void setMode(final int value) {
    mode = value;
  }

  public void setUseNegCriterium(final boolean value) {
    useNegCriterium = value;
  }

  public BeaconFunctionNormalDistribution() {
    super("NormalDistributionFunction");
    init();
    mode = MODE_AVERAGE_PROP;
  }

  protected void init() {
    normalDistribution = new NormalDistribution();
  }

  /**
   * Maps a strength linearly onto a spread between 2 and 10: 0 gives 2, 15 gives 2 + 8 * 0.5 = 6,
   * and 30 or more is capped at 10.
   */
  protected double getSigma(double signalStrength) {
    final double minValue = 2d;
    final double maxValue = 10d;
    final double percentage = signalStrength / 30d;

    return minValue + (maxValue - minValue) * (percentage > 1d ? 1 : percentage);
  }

  /**
   * Rises linearly from 0.5 at strength 0 to 1 at strength 10, e.g. 4 gives 0.5 * 0.4 + 0.5 = 0.7;
   * 10 or more returns 1.
   */
  protected double getNegProbability(double signalStrength) {
    final double maxValueSignalStrength = 10d;

    return signalStrength >= maxValueSignalStrength ? 1d : 0.5 * signalStrength / maxValueSignalStrength + 0.5;

  }

  @Override
  public void restart() {
  }

  /**
   * Both arguments must lie in 0..100 to fit the cache arrays. Values are cached as float, and the
   * shared normalDistribution is reconfigured on every cache miss.
   */
  protected double getProbability(final int expectedValue, final int value) {
    // The flag array, not a zero test on f, marks a filled entry, so a probability of exactly zero
    // is still cached.
    if (!fAvailable[expectedValue][value]) {

      double sigma = getSigma(expectedValue);
      normalDistribution.setExpectedValue(expectedValue);
      normalDistribution.setSigma(sigma);
      double currentProb = normalDistribution.f(value);

      fAvailable[expectedValue][value] = true;

      f[expectedValue][value] = (float) currentProb;
    }

    return f[expectedValue][value];
  }

  @Override
  public double calc(Beacon_RefPoint refPoint, Beacon_Scan beaconScan) {

    TreeMap<Long, Integer> scanAccessPointSignalStrengthByMacAdr = beaconScan.getScanCompcact()
        .getSignalStrengthByMacAddresses();

    double posResult = 1;

    double countResults = 0d;

    // Checked only after a beacon has been processed, so up to six beacons contribute: the counter
    // reaches 0 after the fifth, and the sixth triggers the break.
    int maxAccessPointsToCompare = 5;

    TreeMap<Long, Integer> refBeaconSignalStrengthByMacAdr = refPoint.getRefScan().getScanCompcact()
        .getSignalStrengthByMacAddresses();

    // ermittelt die Access Point MAC-Adressen, die aktuell in Frage kommen
    Beacon_ReferenceRouteMap beaconRefRouteMap = LocationServiceBundleDataProvider.getInstance().getBeaconRefRouteMap();

    // Stays null when no route map or helper exists, which turns the MAC filter below off.
    Set<MacAddress> allMacAdr = null;
    if (beaconRefRouteMap != null) {
      Beacon_MacAdrRouteHelper macAdrHelper = beaconRefRouteMap.getMacAdrRouteHelper();
      if (macAdrHelper != null) {
        allMacAdr = macAdrHelper.getAllMacAdresses();
      }
    }

    for (BeaconInfo scanedBeaconInfo : beaconScan.getSortedBeaconInfosByQuality1MaxFirst()) {

      // ist der Access Point in der Liste enthalten? Anderenfalls wird er ignoriert
      MacAddress macAdr = scanedBeaconInfo.getMacAddress();
      if (allMacAdr != null && !allMacAdr.contains(macAdr)) {
        continue;
      }

      long scanedAPMacAdr = scanedBeaconInfo.getMacAddress().getLongVal();

      // Die Signalstärke dieses Beacons in der aktuellen Referenz
      int signalStrengthInRefPoint = 0;
      // A beacon missing from the reference is scored as a reference reading of 0 rather than
      // skipped.
      if (refBeaconSignalStrengthByMacAdr.containsKey(scanedAPMacAdr)) {
        signalStrengthInRefPoint = refBeaconSignalStrengthByMacAdr.get(scanedAPMacAdr);
      }

      // Die Signalstärke dieses Beacons im aktuellen Scan
      final int signalStrengthInScan = scanAccessPointSignalStrengthByMacAdr.get(scanedAPMacAdr);

      // die Wahrscheinlichkeit, wenn der erfasste Beacon der gleiche in der Referenz ist
      double currentProb = getProbability(signalStrengthInScan, signalStrengthInRefPoint);
      countResults += 1;

      // The floor applies only to the numerator, so one unmatched beacon cannot drive the whole
      // product to zero.
      if (currentProb < 0.001)
        currentProb = 0.001;

      // Equal scan and reference strengths give exactly 1; otherwise the two sigmas differ, so the
      // ratio can also exceed 1.
      posResult *= currentProb / getProbability(signalStrengthInRefPoint, signalStrengthInRefPoint);

      if (maxAccessPointsToCompare > 0) {
        maxAccessPointsToCompare--;
      }
      else {
        break;
      }
    }

    // geometrisches Mittel der Einzelwahrscheinlichkeiten
    double logPosResult = 0.9;
    // With n beacons counted the product is raised to 1/n, e.g. ratios 1, 0.5 and 0.25 give
    // 0.125^(1/3) = 0.5; with none counted the result stays 0.9.
    if (countResults > 0) {
      double expo = 1d / countResults;
      logPosResult = Math.pow(posResult, expo);
    }

    return logPosResult;
  }
}
