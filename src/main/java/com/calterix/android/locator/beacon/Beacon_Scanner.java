/*
 * Runs Bluetooth LE scanning in timed windows and turns what it hears into Beacon_Scan objects.
 * startScan starts a Timer that calls tact every 200 ms after a 1 s delay; tact opens a 1500 ms
 * window when scanning is enabled and none is open, and scanLeDevice posts the window's end to a
 * Handler, which extracts the collected scan and passes it to Beacon_ActScanResultProvider. Each
 * advertisement reaches onLeScan, which feeds the ScanCollector for the current window. When
 * scanning is disabled or LocationServiceManager reports no movement, tact stops LE scanning and
 * empties the collector.
 */
package com.calterix.android.locator.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.LocationServiceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class Beacon_Scanner implements BluetoothAdapter.LeScanCallback {
	
	private boolean enableScan = false;
	private boolean scanning = false;
	
	private Timer scanTimer;
	private static final int SCAN_DURATION_IN_MS = 1500;
	private static final int TIMER_TAKT_IN_MS = 200;
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = this;
	BluetoothManager mBluetoothManager = (BluetoothManager) AppContextHolder.getInstance().getAppContext()
	        .getSystemService(Context.BLUETOOTH_SERVICE);
	BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;
	
	
	private ScanCollector actScanCollector = new ScanCollector();
	
	public class BeaconRawData{
		public int rssi;
		public final String name;
		public final short txPower;
		
		public BeaconRawData(short txPower, String name){
			this.txPower = txPower;
			this.name = name;
		}
	}
	
	class ScanCollector{
		private TreeMap<String, Integer> collectScans = new TreeMap<String, Integer>();
		/**
		 * Name and txPower from the first advertisement seen for each address in the window.
		 */
		private TreeMap<String, BeaconRawData> rawDataByMacAdr = new TreeMap<String, Beacon_Scanner.BeaconRawData>();
		
		/**
		 * Only addresses with raw data become entries; both maps are cleared afterwards, so every
		 * window starts empty. Never returns null.
		 */
		public synchronized Beacon_Scan extractBeaconScan(){
			Beacon_Scan s = new Beacon_Scan();
			
			for (String macAdr : collectScans.keySet()){
				int rssi = collectScans.get(macAdr);
				if (rawDataByMacAdr.containsKey(macAdr)){
					BeaconRawData rdata = rawDataByMacAdr.get(macAdr);
					BeaconInfo item = new BeaconInfo(macAdr, rssi, rdata.name, rdata.txPower);
					s.addBeaconInfo(item);
				}
			}
			
			collectScans.clear();
			rawDataByMacAdr.clear();
			
			return s;
		}
		
		public synchronized void reset(){
			rawDataByMacAdr.clear();
			collectScans.clear();
		}
		
		public synchronized void onLeScan(String macAdr, int rssi, final String name, final short txPower){
			try{
			if(!rawDataByMacAdr.containsKey(macAdr)){
				BeaconRawData rd = new BeaconRawData(txPower, name);
				rawDataByMacAdr.put(macAdr, rd);
			}
					
			
			// average the new rssi with the previously collected value
			if (!collectScans.containsKey(macAdr))
				collectScans.put(macAdr, rssi);
			else{
				// -60 then -70 gives -65, then -80 gives (-80 + -65)/2 = -72, since integer
				// division rounds toward zero; each older reading loses half its weight.
				int rssiOld = collectScans.get(macAdr);
				collectScans.put(macAdr, (rssi + rssiOld)/2);
			}
			}catch(Exception err){
				err.getMessage();
			}
		}
	}	
	
	/**
	 * If no adapter is available here, startScan looks it up again.
	 */
	Beacon_Scanner(){
		mHandler = new Handler();
		mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }
	}
	
	private synchronized void tact(){
		if (enableScan && !scanning)
			scanLeDevice();
		// Checked on every tick, so once movement stops, scanning stops within about one tick and
		// the collected data is dropped.
		if (!needScan())
			clearScanning();
	}
	
	private boolean needScan(){
		return enableScan && LocationServiceManager.getInstance().isMoving();
	}
	
	@SuppressLint("NewApi")
	private synchronized void scanLeDevice() {
		
		if (needScan()){
			// The window's end runs on the Handler's thread after 1500 ms; a scan is published
			// only if scanning is still enabled by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanning && enableScan){
						// add scan
						Beacon_Scan s = actScanCollector.extractBeaconScan();
						if (s != null)
							Beacon_ActScanResultProvider.getInstance().setRealScan(s);
					}
					scanning = false;
					try{
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
					catch(Exception e){
						e.getMessage();
					}
				}
			}, SCAN_DURATION_IN_MS);

			scanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			try{
				scanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			catch(Exception e){
				e.getMessage();
			}
		}
	}

	@SuppressLint("NewApi")
	public synchronized boolean startScan(){
		  
		boolean result = false;

		if (mBluetoothManager ==  null){
			mBluetoothManager = (BluetoothManager) AppContextHolder.getInstance().getAppContext()
		    .getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null){
				mBluetoothAdapter = null;
				return result;
			}
		}
		if (mBluetoothAdapter == null){
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null)
				return result;
		}
		
		// A second start replaces the timer, so the running one is cancelled first.
		if (scanTimer != null)
			scanTimer.cancel();
		scanTimer = new Timer("Timer BeaconScan");
		scanTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						tact();
					}
				}, 1000, TIMER_TAKT_IN_MS);
		// On first enabling, any running scan is stopped and the collector reset before a fresh
		// startLeScan whose result is returned; scanning stays false, so the next tick still opens
		// a timed window.
		if (!enableScan){
			try{
				mBluetoothAdapter.stopLeScan(this);
				clearScanning();
				result = mBluetoothAdapter.startLeScan(this);
				enableScan = true;
				return result;
			}
			catch(Exception e){
				e.getMessage();
				// As after a start that returned false: the timer's windows try again, and the
				// caller learns that this start failed.
				enableScan = true;
				return false;
			}
		}
		enableScan = true;
		return true;
	}

	@SuppressLint("NewApi")
	private synchronized void clearScanning(){
		if (mBluetoothAdapter != null){
			try{
				mBluetoothAdapter.stopLeScan(this);
				scanning = false;
			}
			catch(Exception e){
				e.getMessage();
			}

		}
		// Runs even without an adapter, so collected readings are dropped in every case.
		actScanCollector.reset();
	}
	
	public synchronized void stopScan(){
		clearScanning();
		enableScan = false;
		if (scanTimer != null){
			scanTimer.cancel();
			scanTimer = null;
		}
	}
	
	@Override
	public synchronized void onLeScan(final BluetoothDevice device, final int rssi,
		byte[] scanRecord) {
		// Readings that arrive while disabled are discarded along with anything already collected.
		if (!enableScan){
			actScanCollector.reset();
			return;
		}
		
        String macAdr = device.getAddress();
        String name = device.getName();      
        // Needs a scan record of at least 30 bytes, or this throws ArrayIndexOutOfBoundsException;
        // the byte is passed on as a short.
        byte txPower = scanRecord[29];
        			
		actScanCollector.onLeScan(macAdr, rssi, name, txPower);
	}

}
