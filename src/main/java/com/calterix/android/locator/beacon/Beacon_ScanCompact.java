package com.calterix.android.locator.beacon;

import java.util.TreeMap;

/**
 * Signal strength in percent by MAC address (as long) of one scan.
 */
public class Beacon_ScanCompact
{
	private final TreeMap<Long, Integer> signalStrengthByMacAdr;
	
	public Beacon_ScanCompact(TreeMap<Long, Integer> signalStrengthByMacAdr)
	{
		this.signalStrengthByMacAdr=signalStrengthByMacAdr;
	}
	
	public TreeMap<Long, Integer> getSignalStrengthByMacAddresses()
	{
		return signalStrengthByMacAdr;
	}
}
