package com.calterix.android.maps;

import java.util.ArrayList;

/**
 * One floor of a building: its short label, its level number and its outlines as flat lists of
 * relative x,y points.
 */
public class MapLevel {
	private final String name;
	private final int level;
	private final ArrayList<double[]> outlines = new ArrayList<double[]>();

	public MapLevel(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	ArrayList<double[]> getOutlines() {
		return outlines;
	}
}
