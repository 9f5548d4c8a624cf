/*
 * Runs a background loop that polls the current beacon scan result about every 200 ms and, when
 * its tact ID has changed, turns the scan into a position. The route map's needed routes are
 * loaded for the scan, reference points are built from the map and the scan, candidate positions
 * are found, and post-processing picks one. That one is published to Beacon_PositionProvider with
 * the map's location ID. start must be called to begin the loop, while stop only clears a flag, so
 * the thread ends after its current pass; applyScanResult is synchronized, so one scan is
 * processed at a time.
 */
package com.calterix.android.locator.beacon;

import android.util.Log;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.beacon.position_finder.BeaconPositionFinder;
import com.calterix.android.locator.beacon.position_post_processor.Beacon_PositionPostProcessor;
import com.calterix.android.locator.beacon.ref_point_pool_processor.Beacon_RefPointPoolProcessor;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;

import java.util.ArrayList;

public class Beacon_PositionCalcThread implements Runnable{

	/**
	 * Created lazily on the first getInstance call; the constructor also binds the shared
	 * Beacon_PositionProvider singleton.
	 */
	private static Beacon_PositionCalcThread instance = null;
	private int applyScanResultCount = 0;
	private volatile Thread threadBeaconPos;
	private volatile boolean doRun = false;
	private final Beacon_RefPointPoolProcessor refPointPoolProcessor;
	private final BeaconPositionFinder positionFinder;
	private final Beacon_PositionPostProcessor beaconPositionPostProcessor;
	private final Beacon_PositionProvider theBeaconPositionProvider;

	public static Beacon_PositionCalcThread getInstance() {
		if (instance == null) {
			instance = new Beacon_PositionCalcThread();
		}
		return instance;
	}

	protected Beacon_PositionCalcThread() {
		refPointPoolProcessor = new Beacon_RefPointPoolProcessor();
		positionFinder = new BeaconPositionFinder();
		beaconPositionPostProcessor = new Beacon_PositionPostProcessor();
		theBeaconPositionProvider = Beacon_PositionProvider.getInstance();
	}

	synchronized protected boolean applyScanResult(Beacon_ScanResult scan) {		
		applyScanResultCount++;
		if (scan == null) {			
			return false;
		}
		
		Beacon_Scan workingMeasure = scan.getScan();
		DebugHolder.getInstance().getBeaconScan().setScan(workingMeasure);
		
		//Page maps als erstes!
		LocationServiceBundleDataProvider theBD = LocationServiceBundleDataProvider.getInstance();
		Beacon_ReferenceRouteMap beaconRefRouteMap = theBD.getBeaconRefRouteMap();
		
		// Stays 0 when no route map is loaded yet; the null map is still passed on to the ref
		// point and position steps below.
		int myLocationID = 0;
		if(beaconRefRouteMap != null){
			beaconRefRouteMap.getMacAdrRouteHelper().loadNeededRoutesForScan(workingMeasure);
			myLocationID = beaconRefRouteMap.getLocationID();
		}
		
		ArrayList<Beacon_RefPoint> refPoints = refPointPoolProcessor.createRefPoints(beaconRefRouteMap, workingMeasure);
		ArrayList<Beacon_Position> possiblePositions = positionFinder.getPossiblePositions(refPoints, workingMeasure);
		Beacon_Position foundPosition = beaconPositionPostProcessor.doPostProcessing(possiblePositions);
		
		// Post-processing may yield no position; then the provider keeps its previous one.
		if (foundPosition != null) {
			foundPosition.setLocationID(myLocationID);
			theBeaconPositionProvider.setBeaconPosition(foundPosition);
		}
		return true;
	}

	synchronized public void start(){
		threadBeaconPos = new Thread(this);
		if(GlobalDataLocator.getInstance().isDebug()){
			threadBeaconPos.setName("BeaconCalcPosition");
		}
		// The flag is set before the thread starts so the thread's first loop test passes.
		doRun = true;
		threadBeaconPos.start();
	}

	synchronized public void stop(){
		doRun = false;
	}
	
	@Override
	public void run() {
		long lastScannerTactID = 0;
		Beacon_ActScanResultProvider theBeaconActScanResultProvider = Beacon_ActScanResultProvider.getInstance();
		try{
			// A thread replaced by a later start ends, even though that start set the flag again.
			while(doRun && threadBeaconPos == Thread.currentThread()){
				try{
					//Sinnlose Anfragen, wenn gleiche TactID
					int scannerTactID = theBeaconActScanResultProvider.getActTactID();
					// An unchanged tact ID means no new scan, so the loop waits and polls again
					// without recomputing.
					if(scannerTactID == lastScannerTactID){
						Thread.sleep(200);
						continue;
					}
					Beacon_ScanResult scan = theBeaconActScanResultProvider.getActScanResult();
					applyScanResult(scan);
					// The tact ID of the scan actually applied is remembered, or the provider's ID
					// when it returned no scan, so the next pass sleeps until the provider
					// advances.
					lastScannerTactID = (scan != null) ? scan.tactId : scannerTactID;
					Thread.sleep(200);
				} catch(Exception err){
					err.getMessage();
					try{Log.d("FEHLER", err.getMessage());} catch(Exception err2){}
				}
			}
		} catch(Exception err){
			Log.d("FEHLER", err.getMessage());
		}
	}

	
}
