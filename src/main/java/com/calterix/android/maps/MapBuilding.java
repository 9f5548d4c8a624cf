package com.calterix.android.maps;

import java.util.ArrayList;

/**
 * A building with its levels, highest first (the order the level controls show them), and the
 * relative bounds of all its outlines.
 */
public class MapBuilding {
	private final String name;
	private final ArrayList<MapLevel> levels = new ArrayList<MapLevel>();
	double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

	public MapBuilding(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<MapLevel> getLevels() {
		return levels;
	}

	/**
	 * The level with this number, or null.
	 */
	MapLevel getLevel(int level) {
		for (MapLevel mapLevel : levels) {
			if (mapLevel.getLevel() == level) {
				return mapLevel;
			}
		}
		return null;
	}

	/**
	 * Adds an outline to the level, creating the level in its place by number.
	 */
	void addOutline(String levelName, int level, double[] relXY) {
		MapLevel mapLevel = getLevel(level);
		if (mapLevel == null) {
			mapLevel = new MapLevel(levelName, level);
			int ind = 0;
			while (ind < levels.size() && levels.get(ind).getLevel() > level) {
				ind++;
			}
			levels.add(ind, mapLevel);
		}
		mapLevel.getOutlines().add(relXY);
		for (int ind = 0; ind + 1 < relXY.length; ind += 2) {
			minX = Math.min(minX, relXY[ind]);
			maxX = Math.max(maxX, relXY[ind]);
			minY = Math.min(minY, relXY[ind + 1]);
			maxY = Math.max(maxY, relXY[ind + 1]);
		}
	}
}
