package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.base.FunctionSettings;
import com.calterix.android.locator.math.Pos3D;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_LevelWatcher;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;

import java.util.ArrayList;

/**
 * Wi-Fi twin of Beacon_PositionPostProcessor with its default steps: smooths the best position
 * over time, then passes its height to the pressure level watcher.
 */
public class Wifi_PositionPostProcessor
{
	public static final String Key_TimeInterpolation_On = "TimeInterpolation_On";
	public static final String Key_TimeInterpolation_DFactor = "TimeInterpolation_DFactor";
	public static final String Key_TimeInterpolation_PFactor = "TimeInterpolation_PFactor";
	
	private final Settings settings = new Settings();
	
	private final TimeInterpolation timeInterpolation = new TimeInterpolation();
	
	private Pressure_LevelWatcher thePressureLevelWatcher = null;
	
	public Wifi_PositionPostProcessor()
	{
		thePressureLevelWatcher = Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher();
	}
	
	private static class Settings extends FunctionSettings
	{
		Settings()
		{
			params.put(Key_TimeInterpolation_On, new SetEntry(true));
			params.put(Key_TimeInterpolation_DFactor, new SetEntry(0.1f));
			params.put(Key_TimeInterpolation_PFactor, new SetEntry(0.15f));
		}
	}
	
	/**
	 * Same rule as the beacon one: positions 2 to 5 agreeing in height within 0.5 m raise the
	 * quality by 0.1 each, the others lower it; only 0.1..1 is passed on.
	 */
	private void assignHeightToPressureLevelWatcher(ArrayList<Wifi_Position> possiblePositions)
	{
		Wifi_Position result = possiblePositions.get(0);
		float quality = result.getRefPoint().getZQuality();
		if (quality < 0f) return;
		float relHeight = result.getZ();
		for (int i = 1; i < possiblePositions.size() && i < 5; i++)
		{
			if (Math.abs(relHeight - possiblePositions.get(i).getZ()) < 0.5f)
				quality += 0.1f;
			else
				quality -= 0.1f;
		}
		if (quality < 0.1f) return;
		if (quality > 1f) quality = 1f;
		thePressureLevelWatcher.assignHeight(relHeight, quality);
	}
	
	public Wifi_Position doPostProcessing(ArrayList<Wifi_Position> possiblePositions)
	{
		if (settings.getBoolean(Key_TimeInterpolation_On))
		{
			timeInterpolation.dFactor = settings.getFloat(Key_TimeInterpolation_DFactor);
			timeInterpolation.pFactor = settings.getFloat(Key_TimeInterpolation_PFactor);
			possiblePositions = timeInterpolation.apply(possiblePositions);
		}
		if (possiblePositions.size() == 0) return null;
		assignHeightToPressureLevelWatcher(possiblePositions);
		return possiblePositions.get(0);
	}
	
	public String[] dumpSettings()
	{
		return settings.dumpSettings();
	}
	
	/**
	 * As Beacon_FunctionTimeInterpolationPostProcessor: each fix moves the filtered position only
	 * part of the way (pFactor, plus dFactor damped for jumps faster than 2.8 m/s); a gap of more
	 * than 30 s restarts the filter; a best position at exactly (0, 0) counts as no fix.
	 */
	private static class TimeInterpolation
	{
		double dFactor;
		double pFactor;
		private final double maxSpeedInMeterPerSec = 10d * 0.28;
		private final double maxDeltaTForRestart = 30;
		private double oldTime = 0;
		private Pos3D oldPos;
		
		ArrayList<Wifi_Position> apply(ArrayList<Wifi_Position> source)
		{
			if (source.size() == 0) return source;
			Wifi_Position firstPos = source.get(0);
			if (firstPos.getX() == 0 && firstPos.getY() == 0) return new ArrayList<Wifi_Position>();
			
			Pos3D pos = firstPos.getPos3D();
			double currentTime = System.currentTimeMillis() / 1000.0;
			double deltaT = oldTime == 0 ? Double.MAX_VALUE : Math.max(currentTime - oldTime, 0.001);
			oldTime = currentTime;
			
			if (Wifi_PositionProvider.getInstance().getWifiOldPosition() == null || oldPos == null || deltaT > maxDeltaTForRestart)
			{
				oldPos = pos;
				return source;
			}
			double deltaX = pos.getX() - oldPos.getX();
			double deltaY = pos.getY() - oldPos.getY();
			double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			if (Double.isNaN(distance))
			{
				oldPos = pos;
				return source;
			}
			double maxDistance = maxSpeedInMeterPerSec * deltaT;
			double distanceFactor = distance > maxDistance ? maxDistance / distance : 1d;
			double factor = pFactor + distanceFactor * dFactor;
			
			Pos3D result = new Pos3D();
			result.setX((float) (oldPos.getX() + deltaX * factor));
			result.setY((float) (oldPos.getY() + deltaY * factor));
			result.setZ(oldPos.getZ());
			oldPos = result;
			
			firstPos.setX(result.getX());
			firstPos.setY(result.getY());
			return source;
		}
	}
}
