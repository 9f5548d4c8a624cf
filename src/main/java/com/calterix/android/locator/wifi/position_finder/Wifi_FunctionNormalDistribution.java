package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.Wifi_MacAdrRouteHelper;
import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.Set;
import java.util.TreeMap;

public class Wifi_FunctionNormalDistribution extends Wifi_PositionFinderFunction {
	public static final int MODE_POSITIVE_PROP = 1;
	public static final int MODE_NEGATIVE_PROP = 2;
	public static final int MODE_AVERAGE_PROP = 3;
	
	private boolean useNegCriterium;
	private Wifi_NormalDistribution normalDistribution;
	/**
	 * These caches are indexed by signal strength, so both strengths passed to getProbability must
	 * lie in 0..99.
	 */
	private boolean[][] fAvailable = new boolean[100][100];
	private float[][] f = new float[100][100];
	
	//the probability that an ap already exists if it has already been measured min one time 
	private final double PROP_AP_ALREADY_EXISTS = 0.8;
	
	//the probability that an ap will be seen if it survive existance
	private final double PROP_SEEN_IF_AP_EXISTS = 0.8;
	
	//therefore the probability that and AP present at a location and appeared in a measurement is
	private final double PROP_AP_IN_SCAN = PROP_AP_ALREADY_EXISTS * PROP_SEEN_IF_AP_EXISTS;
	
	private int mode;
	
	public void setMode(int value){
		this.mode= value;
	}

	public void setUseNegCriterium(boolean value){
		this.useNegCriterium = value;
	}
	
	public Wifi_FunctionNormalDistribution(){
		super("NormalDistributionFunction");
		this.mode = MODE_AVERAGE_PROP;
		init();
	}

	protected void init(){
		this.normalDistribution = new Wifi_NormalDistribution();
		
	}
	
	/**
	 * Sigma rises linearly from 2 at strength 0 to 10 at strength 30 and is capped above that;
	 * e.g. strength 15 gives 6.
	 */
	protected double getSigma(double signalStrength){
		final double minValue = 2;
		final double maxValue = 10;
		double percentage = signalStrength / 30.0;
		if (percentage > 1.0) {
			percentage = 1.0;
		}
		return (maxValue - minValue) * percentage + minValue;
	}
	
	/**
	 * This is 0.5 at strength 0 and rises linearly to 1.0 at strength 10 and above; e.g. strength
	 * 4 gives 0.7.
	 */
	protected double getNegProbability(double signalStrength){
		final double maxValueSignalStrength = 10;
		if (signalStrength >= maxValueSignalStrength) {
			return 1.0;
		} else {
			return 0.5 + 0.5*signalStrength / maxValueSignalStrength;
		}
	}
	
	@Override
	public void restart(){
		
	}
	
	// results are cached per (expectedValue, value) pair
	protected double getProbability(int expectedValue, int value){
		double currentProb;
		// The first call returns the full double, while later calls return the float stored in the
		// cache.
		if (fAvailable[expectedValue][value] == false) {
			double sigma = getSigma(expectedValue);
			normalDistribution.setExpectedValue(expectedValue);
			normalDistribution.setSigma(sigma);
			currentProb = normalDistribution.f(value);
			fAvailable[expectedValue][value] = true;
			f[expectedValue][value] = (float)currentProb;
		} else {
			currentProb = f[expectedValue][value];
		}
		return currentProb;		
	}
	
	@Override
	public double calcCompact(Wifi_RefPointCompact refPoint, Wifi_Scan wifiScan) {
		final TreeMap<Long, Integer> scanAccessPointSignalStrengthByMacAdr = wifiScan
				.getScanCompcact().getSignalStrengthByMacAddresses();
		double posResult = 1.0;
		
		// limit the number of compared APs
		final int maxAccessPointsToCompare = 5;
		int countApUsed = 0;

		TreeMap<Long, Integer> refAccessPointSignalStrengthByMacAdr = refPoint
				.getRefScan().getSignalStrengthByMacAddresses();
		
        Wifi_ReferenceRouteMap wifiRefRouteMap = LocationServiceBundleDataProvider.getInstance().getWifiRefRouteMap();
        Set<MacAddress> allMacAdr = null;
        // Without a route map or MAC helper, allMacAdr stays null and no scanned AP is skipped.
        if (wifiRefRouteMap != null) {
            Wifi_MacAdrRouteHelper macAdrHelper = wifiRefRouteMap.getMacAdrRouteHelper();
            if (macAdrHelper != null) {
                allMacAdr = macAdrHelper.getAllMacAdresses();
            }
        }		

		// iterate over all APs in current measurement
		for (AccessPointInfo scanedApInfo : wifiScan
				.getSortedAccessPointInfosByQuality1MaxFirst()) {
			
	        MacAddress macAdr = scanedApInfo.getMacAddress();
	        if (allMacAdr != null && !allMacAdr.contains(macAdr)) {
	            continue;
	        }			
			
			long scanedAPMacAdr = scanedApInfo.getMacAddress().getLongVal();

			// An AP the reference point lacks counts as strength 0.
			int signalStrengthInRefPoint = 0;
			if (refAccessPointSignalStrengthByMacAdr
					.containsKey(scanedAPMacAdr)) {
				signalStrengthInRefPoint = refAccessPointSignalStrengthByMacAdr
						.get(scanedAPMacAdr);
			}

			// Every scanned AP's MAC must be in the compact map, or unboxing the null from get
			// throws.
			int signalStrengthInScan = scanAccessPointSignalStrengthByMacAdr
					.get(scanedAPMacAdr);
			// The scan strength is the mean and sets sigma, and the reference strength is the
			// point evaluated.
			double probATAPsignalStrengthScan = getProbability(
					signalStrengthInScan, signalStrengthInRefPoint);

			double currentProb = probATAPsignalStrengthScan;

			// calc result for the probability of having a position
			countApUsed += 1;

			// The floor keeps a single mismatched AP from driving the product to zero.
			if (currentProb < 0.001){
				currentProb = 0.001; 
			}
			
			// This divides by the peak density of the distribution centred on the reference
			// strength.
			posResult *= currentProb/getProbability(signalStrengthInRefPoint, signalStrengthInRefPoint);

			// The limit is checked after counting, so up to five APs contribute.
			if (countApUsed >= maxAccessPointsToCompare) {
				break;
			}

		}
		final double FAKTOR_TO_POS_BIGGER_0 = 0.9;

		double logPosResult = FAKTOR_TO_POS_BIGGER_0;
		// With no usable AP the result stays 0.9.
		if (countApUsed > 0) {
			// geometric mean of the ratios to avoid underflows
			//this retursn a value which has nothing to do with a probability
			final double expo = 1.0 / countApUsed;
			// For example, ratios 0.5 and 0.8 give sqrt(0.4), about 0.63.
			logPosResult = Math.pow(posResult, expo);
		}

		return logPosResult;
	}

}
