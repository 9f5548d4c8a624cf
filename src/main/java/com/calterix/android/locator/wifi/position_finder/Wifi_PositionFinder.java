/*
 * Ranks reference points against a Wi-Fi scan by a weighted mean of the scores from
 * position-finder functions. The function list is built from defaults on the first
 * getPossiblePositions call, or rebuilt when notifySettingsChanged reports a changed setting; only
 * the normal distribution function can currently be enabled. Each reference point gets a compact
 * form and a score, and the resulting positions are sorted highest score first.
 */
package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.interfaces.ISettingsChanged;
import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_RefPoint;
import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Wifi_PositionFinder implements ISettingsChanged {
	private ArrayList<Wifi_PositionFinderFunction> functions;
	/**
	 * Set by init, so getPossiblePositions builds the default functions only while no init has
	 * happened yet.
	 */
	private boolean isInitDone = false;
	private Wifi_PositionFinderSettings settings;
	
	private final WifiPositionComparator wifiPositionComparator = new WifiPositionComparator();
    
    @Override
    public void notifySettingsChanged(String key, String value) {
        // Settings start from the class defaults here; if a change then triggers init, init is
        // marked done and getPossiblePositions will not replace these settings later.
        if (settings == null) {
            settings = new Wifi_PositionFinderSettings();
        }
        // The function list is rebuilt only when doApplyAndReturnChanged returns true; the
        // settings object is kept, so earlier changes remain in effect.
        if (settings.doApplyAndReturnChanged(key, value)) {
            init(settings);
        }
    }
    
    private Wifi_PositionFinderSettings buildSettingsByAppConfigAndDefault() {
        Wifi_PositionFinderSettings resultSettings = new Wifi_PositionFinderSettings();
        
        boolean value = Wifi_PositionFinderSettings.Default_NormalDistribution_On;
        resultSettings.setNormalDistribution_On(value);
        
        value = Wifi_PositionFinderSettings.Default_NormalDistribution_UseNegOn;
        resultSettings.setNormalDistribution_UseNegOn(value);
        
        float valueFloat = Wifi_PositionFinderSettings.Default_NormalDistribution_Factor;
        resultSettings.setNormalDistribution_Factor(valueFloat);
        
        int valueInt = Wifi_PositionFinderSettings.Default_NormalDistribution_Mode;
        resultSettings.setNormalDistribution_Mode(valueInt);
        
        
        return resultSettings;        
    }	
	
    /**
     * Replaces the whole function list with new instances, so any state cached inside the previous
     * functions, such as probability tables, is dropped.
     */
    protected void init(Wifi_PositionFinderSettings settings) {
        functions = new ArrayList<Wifi_PositionFinderFunction>();
        
        if (settings.getNormalDistribution_On()) {
            Wifi_FunctionNormalDistribution normalDistributionFunction = new Wifi_FunctionNormalDistribution();
            normalDistributionFunction.setFactor(settings.getNormalDistribution_Factor());
            normalDistributionFunction.setUseNegCriterium(settings.getNormalDistribution_UseNegOn());
            normalDistributionFunction.setMode(settings.getNormalDistribution_Mode());
            functions.add(normalDistributionFunction);
        }
        this.settings = settings;
        this.isInitDone = true;
    }

    protected double calcFunctionResultCompact(Wifi_RefPointCompact refPointCompact, Wifi_Scan scan) {
        // the percentage of the final result where the factor is 1. The factor
        // is set in the Wifi_PositionFinderFunction
        double functionFactors = 0;

        double functionValues = 0;

        // Factors act as weights: one function with factor 1.0 returning 0.7 gives 0.7/1.0 = 0.7,
        // while two functions with factors 1 and 3 returning 0.4 and 0.8 give (0.4+2.4)/4 = 0.7.
        for (Wifi_PositionFinderFunction function : functions) {
            double functionValue = function.calcCompact(refPointCompact, scan);
            functionValues += function.getFactor() * functionValue;
            functionFactors += function.getFactor();
        }

        final double result = functionValues / functionFactors;
        return result;
    }
	
	public ArrayList<Wifi_Position> getPossiblePositions(
			ArrayList<Wifi_RefPoint> refPoints, Wifi_Scan scan) {
	    if (!isInitDone) {
	        init(buildSettingsByAppConfigAndDefault());
	    }

	    final ArrayList<Wifi_Position> result = new ArrayList<Wifi_Position>();
        for (Wifi_RefPoint refPoint : refPoints) {
            // A new compact form is built for every reference point on each call, so this loop's
            // cost grows with the number of reference points.
            final Wifi_RefPointCompact refPointCompact = new Wifi_RefPointCompact(refPoint);
            final Wifi_Position resultItem = new Wifi_Position();
            resultItem.setResult(calcFunctionResultCompact(refPointCompact, scan));
            resultItem.setRefPoint(refPoint);

            result.add(resultItem);
        }
		
		// Sorted in descending order, so the best-matching reference point comes first.
		Collections.sort(result, wifiPositionComparator);
		
		return result;
	}
	
	// sorts positions by descending result
	private class WifiPositionComparator implements Comparator<Wifi_Position> {

		
		@Override
		public int compare(Wifi_Position wifiPos1, Wifi_Position wifiPos2) {
			double result1 = wifiPos1.getResult();
			double result2 = wifiPos2.getResult();
			
			// The order is reversed so that a larger result sorts earlier; a NaN result compares
			// equal to any value here.
			if (result1 < result2) {
			    return +1;    
			} else if (result1 > result2) {
			    return -1;
			} else {
			    return 0;
			}
		}
		
		
	}
	
	/**
	 * Returns an empty array until init or notifySettingsChanged has created the settings.
	 */
	public String[] dumpSettings() {
	    if (settings != null) {
	        return settings.dumpSettings();
	    } else {
	        return new String[] {};
	    }
	}
	
	
}
