/*
 * Tells whether a route point changes level up, down, or not at all.
 */
package com.calterix.android.maps;

public enum Route_PointLevelChangeKind {
	None,
	Up,
	Down
}
