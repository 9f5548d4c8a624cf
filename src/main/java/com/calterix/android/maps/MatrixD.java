package com.calterix.android.maps;

import java.util.Arrays;

/**
 * An affine 3x3 matrix in doubles with the "post" semantics of android.graphics.Matrix: each
 * post call applies its operation after the existing ones (M = op * M).
 */
class MatrixD {
	// row-major: x' = v[0]x + v[1]y + v[2], y' = v[3]x + v[4]y + v[5]
	private final double[] v = new double[] { 1, 0, 0, 0, 1, 0 };

	private void postConcat(double a, double b, double c, double d, double e, double f) {
		double[] m = v.clone();
		v[0] = a * m[0] + b * m[3];
		v[1] = a * m[1] + b * m[4];
		v[2] = a * m[2] + b * m[5] + c;
		v[3] = d * m[0] + e * m[3];
		v[4] = d * m[1] + e * m[4];
		v[5] = d * m[2] + e * m[5] + f;
	}

	public void postTranslate(double dx, double dy) {
		postConcat(1, 0, dx, 0, 1, dy);
	}

	public void postScale(double sx, double sy) {
		postConcat(sx, 0, 0, 0, sy, 0);
	}

	public void postScale(double sx, double sy, double px, double py) {
		postConcat(sx, 0, px - sx * px, 0, sy, py - sy * py);
	}

	public void postRotate(double degrees, double px, double py) {
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		postConcat(cos, -sin, px - cos * px + sin * py, sin, cos, py - sin * px - cos * py);
	}

	/**
	 * Writes the inverse into out; returns false, leaving out unchanged, when there is none.
	 */
	public boolean invert(MatrixD out) {
		double det = v[0] * v[4] - v[1] * v[3];
		if (det == 0) {
			return false;
		}
		double a = v[4] / det, b = -v[1] / det, d = -v[3] / det, e = v[0] / det;
		out.v[0] = a;
		out.v[1] = b;
		out.v[2] = -(a * v[2] + b * v[5]);
		out.v[3] = d;
		out.v[4] = e;
		out.v[5] = -(d * v[2] + e * v[5]);
		return true;
	}

	public PointD transformPoint(double x, double y) {
		return new PointD(v[0] * x + v[1] * y + v[2], v[3] * x + v[4] * y + v[5]);
	}

	/**
	 * Maps a flat x,y list into a new one.
	 */
	public double[] transformPointsXY(double[] pts) {
		double[] result = new double[pts.length];
		for (int ind = 0; ind + 1 < pts.length; ind += 2) {
			result[ind] = v[0] * pts[ind] + v[1] * pts[ind + 1] + v[2];
			result[ind + 1] = v[3] * pts[ind] + v[4] * pts[ind + 1] + v[5];
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof MatrixD) && Arrays.equals(v, ((MatrixD)o).v);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(v);
	}
}
