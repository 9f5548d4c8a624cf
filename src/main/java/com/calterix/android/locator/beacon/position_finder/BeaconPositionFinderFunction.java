package com.calterix.android.locator.beacon.position_finder;

import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_Scan;

/**
 * Scores how well a scan matches a ref point; factor is the weight in BeaconPositionFinder's mean.
 */
public abstract class BeaconPositionFinderFunction {

  private final String name;

  private float factor = 1.0f;

  public BeaconPositionFinderFunction(final String name) {
    this.name = name;
  }

  public abstract double calc(Beacon_RefPoint refPoint, Beacon_Scan scan);

  public abstract void restart();

  public float getFactor() {
    return factor;
  }

  public void setFactor(final float factor) {
    this.factor = factor;
  }
}
