package com.calterix.android.maps;

/**
 * How the map follows the user's position: not at all, the position, or the position and the
 * compass heading.
 */
public enum MapTrackingMode {
	None,
	Position,
	PositionAndCompass
}
