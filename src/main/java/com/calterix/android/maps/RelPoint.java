package com.calterix.android.maps;

/**
 * A Web-Mercator point in [0,1] (y growing south). Equal by value.
 */
public class RelPoint {
	public double x;
	public double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RelPoint)) return false;
		RelPoint other = (RelPoint) o;
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}
}
