/*
 * Listens to the device magnetic-field sensor and forwards the magnitude of each reading to the
 * owning Magnetic_ActScanResultProvider through setRealScan. startMagneticScan resolves the
 * application context on first use and registers at normal delay. stopMagneticScan unregisters and
 * clears the sensor, and isMagneticFieldAvailable reports whether one is held.
 */
package com.calterix.android.locator.magnetic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;

class Magnetic_Scanner implements SensorEventListener
{
	private Magnetic_ActScanResultProvider theMagneticActScanResultProvider;
	
	private SensorManager mSensorManager;
	private Sensor mSensorMagnetic;
	
	private int tactID = 0;
	
	private Context appContext=null;
	
	public Magnetic_Scanner( Magnetic_ActScanResultProvider parent)
	{
		this.theMagneticActScanResultProvider = parent;
	}
	
	// <editor-fold defaultstate="collapsed" desc=" SensorEventListener ">
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int i)
	{
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		double helpX = sensorEvent.values[0];
		double helpY = sensorEvent.values[1];
		double helpZ = sensorEvent.values[2];
		
		// Euclidean magnitude of the three axis values, discarding direction; e.g. (3, 4, 12)
		// gives 13.
		double absValue = Math.sqrt( helpX*helpX + helpY*helpY + helpZ*helpZ);
		
		tactID++;
		
		theMagneticActScanResultProvider.setRealScan( (float)absValue);
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc=" sensor management ">
	
	
	public synchronized void startMagneticScan()
	{
		if( appContext==null)
		{
			appContext = AppContextHolder.getInstance().getAppContext();
		}
		
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		// Without a magnetic sensor nothing is registered and mSensorMagnetic keeps its previous
		// value.
		if( mSensorManager!=null && mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null)
		{
			mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if( mSensorMagnetic!=null)
			{
				mSensorManager.registerListener(this, mSensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
	
	public synchronized void stopMagneticScan()
	{
		if( (mSensorManager!=null)
				&&(mSensorMagnetic != null))
		{
			mSensorManager.unregisterListener(this,mSensorMagnetic);
			// Clearing the field makes isMagneticFieldAvailable return false and turns a repeated
			// stop into a no-op.
			mSensorMagnetic = null;
		}
		
		
	}
	
	synchronized boolean isMagneticFieldAvailable()
	{
		return (mSensorMagnetic!=null)?true:false;
	}
	
	// </editor-fold>
}
