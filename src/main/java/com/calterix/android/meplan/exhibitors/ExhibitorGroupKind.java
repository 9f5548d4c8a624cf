package com.calterix.android.meplan.exhibitors;

/**
 * Tabs of the exhibitor list: sections by first letter or by hall.
 */
public enum ExhibitorGroupKind {
	AZ,
	Hall
}
