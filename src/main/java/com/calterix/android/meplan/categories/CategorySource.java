package com.calterix.android.meplan.categories;

/**
 * The two category indexes of the fair: MEPLAN_CATEGORYINDEX1 and MEPLAN_CATEGORYINDEX2.
 */
public enum CategorySource
{
	Categories1,
	Categories2;
}
