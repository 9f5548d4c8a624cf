package com.calterix.android.meplan.data;

/**
 * Localized texts of the served fair (items of kind MEPLAN_LOCALIZATION, NAME = key, VALUE = text).
 */
public class LCIDString
{
	/**
	 * Returns the key itself while no data is loaded or the fair has no text for it; callers test
	 * for that to fall back to their own resources.
	 */
	public static String getString(String key)
	{
		FairData fairData = FairData.getInstance();
		if (fairData == null)
			return key;
		String val = fairData.stringsByKey.get(key);
		if (val == null)
			return key;
		return val;
	}
}
