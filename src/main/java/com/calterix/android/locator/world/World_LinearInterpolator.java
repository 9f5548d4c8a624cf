/*
 * Produces intermediate positions between two positions by linear interpolation of x, y and
 * accuracy. Only those three fields are set on each new position. A null start or destination
 * gives an empty list.
 */
package com.calterix.android.locator.world;

import java.util.ArrayList;

class World_LinearInterpolator {

	public ArrayList<World_Position> createInterpolationPoints(
			World_Position start, World_Position destination) {
		ArrayList<World_Position> result = new ArrayList<World_Position>();
		
		if(start == null || destination == null) {
			// In case of invalid input do nothing.
			return result;
		}

		// With count 10 the loop runs for indices 1 to 8, giving fractions 0.1 to 0.8. That makes
		// eight points, and neither endpoint nor 0.9 is among them.
		int count = 10;
		for(int ind = 1; ind < count - 1; ++ind) {
			float p = (float)ind / (float)count;
			World_Position pos = new World_Position();
			pos.x = start.x + (destination.x - start.x) * p;
			pos.y = start.y + (destination.y - start.y) * p;
			pos.accuracyInMeters = start.accuracyInMeters
					+ (destination.accuracyInMeters - start.accuracyInMeters)
					* p;
			result.add(pos);
		}

		return result;
	}

}
