/*
 * Mutable pair of double coordinates, returned by MatrixD.transformPoint.
 */
package com.calterix.android.maps;

class PointD {
	public double x;
	public double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
