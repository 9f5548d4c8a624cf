package com.calterix.android.locator.magnetic;

import com.calterix.android.locator.walksimu.Magnetic_WalkItem;

import java.util.Date;

/**
 * Singleton holding the latest magnetic reading. Sensor and simulation sources may both deliver
 * values, but only readings from the active source are stored; the others are dropped.
 */
public class Magnetic_ActScanResultProvider
{
	private static Magnetic_ActScanResultProvider instance;
	
	// ids of scan sources
	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	// Competitor which is allowed to use the scan. The competitors
	// can set a scan in in the same time. But only the active one
	// get a feedback of a new result.
	private int activeScanSource = SCAN_SOURCE_SENSOR;
	
	private int tactID = 0;
	
	private Magnetic_ScanResult actScan;
	
	// <editor-fold defaultstate="collapsed" desc=" Mother Objects "> 
	
	private final Magnetic_Scanner theMagneticScanner;

	// </editor-fold> 
	// <editor-fold defaultstate="collapsed" desc=" constructor/init "> 
	
	private Magnetic_ActScanResultProvider()
	{
		// The constructor does not start the sensor. startMagneticScan or switchToSensorScan must
		// be called for readings to arrive.
		theMagneticScanner = new Magnetic_Scanner(this);

		reset();
		
		activeScanSource = SCAN_SOURCE_SENSOR;
	}
	
	private void reset()
	{
		tactID = 0;
		actScan = null;
	}
	
	
	public static Magnetic_ActScanResultProvider getInstance()
	{
		if( instance==null)
		{
			instance = new Magnetic_ActScanResultProvider();
		}
		return instance;
	}
	
	public void startMagneticScan()
	{
		theMagneticScanner.startMagneticScan();
	}
	
	public void stopMagneticScan()
	{
		theMagneticScanner.stopMagneticScan();
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc=" add scan results ">
	
	public synchronized int getActiveScanSource()
	{
		return activeScanSource;
	}
	
	public synchronized void setRealScan(float absFieldStrength)
	{
		if( activeScanSource == SCAN_SOURCE_SENSOR)
		{
			Date d = new Date();
			long timeStamp = d.getTime();
			// Counts accepted readings since the last reset.
			tactID++;
			// The value is the absolute field strength computed by Magnetic_Scanner. The last
			// argument tags the reading as coming from the sensor (1).
			actScan = new Magnetic_ScanResult(absFieldStrength,timeStamp,tactID,1);
		}
	}
	
	public synchronized void putServerScan(Magnetic_WalkItem walkItem)
	{
		if( activeScanSource == SCAN_SOURCE_SIMULATION)
		{
			Date d = new Date();
			long timeStamp = d.getTime();
			tactID++;
			// Simulated readings are tagged with 3.
			actScan = new Magnetic_ScanResult( walkItem.getMagneticValue(),timeStamp,tactID,3);
		}
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc=" user interaction ">
	
	public synchronized void switchToSensorScan()
	{
		// Clears the previous source's reading first, so a value from the old source is never
		// reported under the new one.
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		
		// Activate all Scanners
		theMagneticScanner.startMagneticScan();
	}
	
	public synchronized void switchToServerScan()
	{
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		
		// deactivate all Scanners
		theMagneticScanner.stopMagneticScan();
	}
	
	public synchronized float getMagneticFieldStrength()
	{
		// Returns 0 when no reading has been accepted since the last reset.
		return (actScan != null)?actScan.absFieldStrengthInMicroTesla:0.0f;
	}
	
	public synchronized boolean isMagneticFieldAvailable()
	{
		// In simulation mode this always reports true, regardless of sensor hardware.
		return (activeScanSource==SCAN_SOURCE_SENSOR)?theMagneticScanner.isMagneticFieldAvailable():true;
	}
	
	/**
	 * Gets the active magnetic state as an xml string
	 * @return the xml string, or an empty string if there is no scan
	 */
	public synchronized String creatXml()
	{
		return (actScan != null)?actScan.createXML():"";
	}
	// </editor-fold>
}
