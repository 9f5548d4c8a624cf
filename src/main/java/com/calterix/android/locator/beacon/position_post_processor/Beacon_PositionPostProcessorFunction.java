package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;

import java.util.ArrayList;

/**
 * One step of Beacon_PositionPostProcessor; gets the positions best first and returns them.
 */
abstract class Beacon_PositionPostProcessorFunction {

  private final String name;

  public Beacon_PositionPostProcessorFunction(final String name) {
    this.name = name;
  }

  public abstract ArrayList<Beacon_Position> apply(ArrayList<Beacon_Position> source);

  public abstract void restart();
}
