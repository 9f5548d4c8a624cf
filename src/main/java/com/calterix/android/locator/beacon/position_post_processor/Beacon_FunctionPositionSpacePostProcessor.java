package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;

import java.util.ArrayList;

/**
 * Replaces the coordinates of the first position with a weighted average of the first
 * countInterpolationPoints positions.
 */
class Beacon_FunctionPositionSpacePostProcessor extends Beacon_PositionPostProcessorFunction {

  private int countInterpolationPoints = 3;

  public Beacon_FunctionPositionSpacePostProcessor() {
    super("PositionSpacePostProcessor");
  }

  /**
   * Post-Processing der Position, welches eine Interpolation der gefundenen besten Position mit den nächstbesten
   * Positionen durchführt. Das Ergebnis wird in die erste Position geschrieben.
   */
  @Override
  public ArrayList<Beacon_Position> apply(final ArrayList<Beacon_Position> source) {

    int countPossibleLocations = source.size();
    // With fewer than two positions there is nothing to interpolate.
    if (countPossibleLocations < 2) {
      return source;
    }

    Beacon_Position firstLocation = source.get(0);
    double posX = 0;
    double posY = 0;
    double posZ = 0;
    double fac = 0;

    int ind;

    // Die Summe der Gewichte der ersten Positionen
    for (ind = 0; ind < countPossibleLocations; ind++) {
      if (ind < countInterpolationPoints) {
        Beacon_Position location = source.get(ind);
        // The weight is 1 - result. For example, results 0.9 and 0.6 give weights 0.1 and 0.4, so
        // the second supplies 80%. If the weights sum to zero, the coordinates become NaN or
        // infinite.
        fac += 1d - location.getResult();
      }
      else {
        break;
      }

    }

    // Interpolation der X-, Y- und Z-Position auf Grundlage der normierten Gewichte
    for (ind = 0; ind < countPossibleLocations; ind++) {
      if (ind < countInterpolationPoints) {
        Beacon_Position location = source.get(ind);
        double percentage = (1d - location.getResult()) / fac;

        posX += location.getX() * percentage;
        posY += location.getY() * percentage;
        posZ += location.getZ() * percentage;

      }
      else {
        break;
      }
    }

    firstLocation.setResult(0.0);

    firstLocation.setX((float) posX);
    firstLocation.setY((float) posY);
    firstLocation.setZ((float) posZ);

    return source;
  }

  public int getCountInterpolationPoints() {
    return countInterpolationPoints;
  }

  public void setCountInterpolationPoints(final int countInterpolationPoints) {
    this.countInterpolationPoints = countInterpolationPoints;
  }

  @Override
  public void restart() {
  }

}
