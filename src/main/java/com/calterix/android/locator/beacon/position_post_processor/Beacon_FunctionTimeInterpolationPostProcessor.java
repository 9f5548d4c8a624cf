/*
 * Smooths the best position over time with a speed-limited step toward each new measurement. apply
 * hands the first position to createTaktPos, which moves the last filtered position only part of
 * the way toward it. The step is capped by an assumed maximum speed times the seconds since the
 * previous call. The filtered position, last time and error terms persist between calls, so
 * results depend on call order and wall-clock timing. The filter restarts from the raw measurement
 * when no earlier position exists or too much time has passed.
 */
package com.calterix.android.locator.beacon.position_post_processor;

import com.calterix.android.locator.beacon.Beacon_Position;
import com.calterix.android.locator.beacon.Beacon_PositionProvider;
import com.calterix.android.locator.math.Pos3D;

import java.util.ArrayList;

class Beacon_FunctionTimeInterpolationPostProcessor extends Beacon_PositionPostProcessorFunction {

  private double dFactor = 0d;

  private double pFactor = 0d;

  /**
   * Returned as the first delta so that it exceeds maxDeltaTForRestart and forces a restart.
   */
  private final double MAX_DOUBLE = 10000000000.0;

  private double integralX;

  private double integralY;

  /**
   * Approximates 1 / 3.6, making maxSpeedInMeterPerSec 10 km/h, about 2.8 m/s.
   */
  private double kmHourToMeterSec = 0.28;

  private double maxSpeedInMeterPerSec = 10d * kmHourToMeterSec;

  /**
   * In seconds; any longer gap between calls restarts the filter.
   */
  private double maxDeltaTForRestart = 30;

  private double errX = 0;

  private double errY = 0;

  /**
   * Seconds of the last call; 0 marks that no call has happened yet.
   */
  private double oldTime = 0;

  /**
   * Last filtered position; null forces a restart on the next call.
   */
  private Pos3D oldPos;

  public Beacon_FunctionTimeInterpolationPostProcessor() {
    super("TimeInterpolationPostProcessor");
    integralX = 0;
    integralY = 0;

    pFactor = 0.15;
    dFactor = 0.10;
  }

  private double deltaT(final double actTime) {

    double result;

    if (oldTime == 0) {
      // die Zeit ist sehr groß, damit gleich mal ein Restart gemacht wird
      oldTime = actTime;

      result = MAX_DOUBLE;
    }
    else {
      // Delta-Zeit herausfinden
      result = actTime - oldTime;
      // Clamped to 1 ms so that near-simultaneous calls still get a positive step limit.
      if (result < 0.001) {
        result = 0.001;
      }
      oldTime = actTime;
    }

    return result;
  }

  /**
   * Starts the filter at the raw position with the error and integral terms cleared.
   */
  private void restart(final Pos3D pos, final double actTime) {
    oldPos = pos;
    integralX = 0;
    integralY = 0;
    errX = 0;
    errY = 0;
    oldTime = actTime;
  }

  private void integrate(final double deltaT) {
    integralX += errX * deltaT;
    integralY += errY * deltaT;
  }

  private void calcNewDeltaErr(final Pos3D posInput, final Pos3D result) {
    errX = posInput.getX() - result.getX();
    errY = posInput.getY() - result.getY();
  }

  /**
   * Erzeugt den Filter basierend auf dem Takt
   */
  private Pos3D createTaktPos(Pos3D pos) {

    double distance;

    // Wall-clock seconds; deltaT runs before any branch, so oldTime advances on every call.
    final double currentTime = System.currentTimeMillis() / 1000.0;

    double deltaT;

    deltaT = deltaT(currentTime);

    // Also restarts while the position provider has no old position yet.
    final Beacon_Position lastPosition = Beacon_PositionProvider.getInstance().getBeaconOldPosition();
    if (lastPosition == null) {
      // noch keine letzte Position vorhanden
      restart(pos, currentTime);
    }
    else if (oldPos == null) {
      // kein vorlerigen Positionswerte gespeichert
      restart(pos, currentTime);
    }

    else if (deltaT > maxDeltaTForRestart) {
      // wenn die Zeit zu lange ist, dann soll neu gestartet werden.
      restart(pos, currentTime);
    }
    else {
      integrate(deltaT);

      // bestimmt die Distance (dL) zwischen dem alten Filterwert und dem neuen Messwert
      final double maxDistance = maxSpeedInMeterPerSec * deltaT;

      final double deltaX = pos.getX() - oldPos.getX();
      final double deltaY = pos.getY() - oldPos.getY();

      distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

      double distanceFactor = 1d;

      // A NaN coordinate gives a NaN distance, and the filter restarts at the raw position.
      if (Double.isNaN(distance)) {
        oldPos = null;
        restart(pos, currentTime);
      }
      else {

        // Example: deltaT 1 s gives maxDistance 2.8 m; a 5.6 m jump gives distanceFactor 0.5,
        // times dFactor 0.1 is 0.05, so factor 0.2 moves the point 1.12 m; a jump within the limit
        // gets factor 0.25.
        if (distance > maxDistance) {
          distanceFactor = maxDistance / distance; // bedeutet: es wird Richtung altener Filterwert 'geschätzt'
        }
        distanceFactor *= dFactor;

        // bestimme die Interpolations-Rate
        final double factor = pFactor + distanceFactor;

        Pos3D result = new Pos3D();

        result.setX((float) (oldPos.getX() + deltaX * (factor != 1.0 ? factor : 1f)));
        result.setY((float) (oldPos.getY() + deltaY * (factor != 1.0 ? factor : 1f)));
        // Height is kept from the filtered position, not taken from the measurement.
        result.setZ(oldPos.getZ());

        // Abweichung zwischen Messwert und Filterwert merken
        calcNewDeltaErr(pos, result);

        pos = result;
        oldPos = result;
      }
    }

    return pos;

  }

  @Override
  public ArrayList<Beacon_Position> apply(final ArrayList<Beacon_Position> source) {

    if (source.size() == 0) {
      return source;
    }

    Beacon_Position firstPos = source.get(0);

    if (firstPos != null) {

      // A first position at (0, 0) counts as no fix and empties the whole list, which
      // doPostProcessing turns into a null result.
      if (firstPos.getX() == 0 && firstPos.getY() == 0) {
        return new ArrayList<Beacon_Position>();
      }

      Pos3D newPos = createTaktPos(firstPos.getPos3D());

      // nur X und Y übernehmen
      firstPos.setX(newPos.getX());
      firstPos.setY(newPos.getY());
    }
    else {
      return new ArrayList<Beacon_Position>();
    }

    return source;
  }

  public double getdFactor() {
    return dFactor;
  }

  public void setdFactor(final double dFactor) {
    this.dFactor = dFactor;
  }

  public double getpFactor() {
    return pFactor;
  }

  public void setpFactor(final double pFactor) {
    this.pFactor = pFactor;
  }

  @Override
  public void restart() {
    // Clears only the position; the next apply then restarts, which also resets the error and
    // integral terms.
    oldPos = null;
  }

}
