/*
 * Converts between relative map coordinates and screen pixels in two stages: an affine MatrixD
 * built once in the constructor from centre, scale, screen size and rotation, then an Android
 * perspective Matrix applied on top. setMatrixPerspective must be called before any conversion
 * that goes through perspective, since both perspective fields start null. postScale and
 * postTranslate change the shared affine matrix in place, so every later conversion and hash sees
 * the change.
 */
package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.calterix.android.geoitems.HashTools;

class RelProjection {
	private final RelPoint centre;
	private final double scale;
	private final double mapWidthInPixels;
	private final double mapHeightInPixels;
	private final double rotationInDegrees;
	/**
	 * Set only through setMatrixPerspective, which also keeps the inverse below in step with it.
	 */
	private Matrix matrixPerspective;
	private Matrix matrixPerspectiveInverse;
	
	private final MatrixD matrix;
	
	public Matrix getMatrixPerspective() {
		return this.matrixPerspective;
	}
	public void setMatrixPerspective(Matrix m) {
		this.matrixPerspective = m;
		this.matrixPerspectiveInverse = new Matrix();
		// The inverse is cached here so screenToRelPoint does not invert the perspective on every
		// call.
		m.invert(this.matrixPerspectiveInverse);
	}
	
	public int getProjectionHash() {
		return HashTools.GetHash(new Object[] { matrixPerspective, matrix, mapWidthInPixels, mapHeightInPixels, centre, scale, rotationInDegrees });
	}
	
	public RelProjection(RelPoint centre, double scale, double mapWidthInPixels, double mapHeightInPixels, double rotationInDegrees) {
		this.centre = centre;
		this.scale = scale;
		this.mapWidthInPixels = mapWidthInPixels;
		this.mapHeightInPixels = mapHeightInPixels;
		this.rotationInDegrees = rotationInDegrees;
		
		// The object is left final, but postScale and postTranslate still mutate it after
		// construction.
		this.matrix = this.createMatrix();	
	};
	
	/**
	 * Both axes end up scaled by 256 / scale, because the screen size cancels out; with scale 0.5
	 * and an 800x600 view, one relative unit spans 512 pixels and the centre lands at (400, 300).
	 */
	private MatrixD createMatrix() {
		MatrixD m = new MatrixD();
		m.postTranslate(-this.centre.x, -this.centre.y);
		double globalMapWidth = (this.mapWidthInPixels / 256.0) * this.scale;
		double globalMapHeight = (this.mapHeightInPixels / 256.0) * this.scale;
		m.postScale(this.mapWidthInPixels / globalMapWidth, this.mapHeightInPixels / globalMapHeight);
		m.postTranslate(this.mapWidthInPixels/2.0, this.mapHeightInPixels/2.0);
		// Rotation turns about the screen centre, so the map centre stays fixed in place.
		if (this.rotationInDegrees != 0) {
			m.postRotate(this.rotationInDegrees, this.mapWidthInPixels/2.0, this.mapHeightInPixels/2.0);
		}
		
		return m;
	};
	
	private MatrixD getMatrix() {
		return this.matrix;
	}
	
	public void postScale(double sx, double sy, double px, double py) {
		this.matrix.postScale(sx, sy, px, py);
	}
	public void postTranslate(double dx, double dy) {
		this.matrix.postTranslate(dx, dy);
	}
	
	/**
	 * Reverses relPointToScreen: undoes the perspective first, then the affine matrix, whose
	 * inverse is computed again on each call.
	 */
	public RelPoint screenToRelPoint(float screenX, float screenY) {
		PointF posNonePerspective = this.fromPerspectiveScreenPoint(new PointF(screenX, screenY));
		MatrixD m = new MatrixD();
		this.getMatrix().invert(m);
		PointD pos = m.transformPoint(posNonePerspective.x, posNonePerspective.y);
		return new RelPoint(pos.x, pos.y);
	}	

	protected PointF fromPerspectiveScreenPoint(PointF pt) {
		float[] values = new float[] { pt.x, pt.y };
		this.matrixPerspectiveInverse.mapPoints(values);
		return new PointF(values[0], values[1]);
	}
	
	protected PointF toPerspectiveScreenPoint(PointF pt) {
		float[] values = new float[] { pt.x, pt.y };
		this.getMatrixPerspective().mapPoints(values);
		return new PointF(values[0], values[1]);
	}
	
	/**
	 * Narrowing to float drops precision, which matters for large coordinates at high zoom.
	 */
	private float[] toFloatPoints(double[] source) {
		int count = source.length;
		float[] values = new float[count];
		
		for (int ind = 0; ind < count; ind++) {
			values[ind] = (float)source[ind];
		}
		
		return values;
	}
	
	/**
	 * mapPoints reads the array as x,y pairs, so source needs an even length.
	 */
	protected float[] toPerspectiveScreenPoints(double[] source) {
		float[] values = this.toFloatPoints(source);
		this.getMatrixPerspective().mapPoints(values);
		return values;
	}
	
	public PointF relPointToScreen(double x, double y) {
		PointD resultD = this.getMatrix().transformPoint(x, y);
		PointF result = new PointF((float)resultD.x, (float)resultD.y);
		return toPerspectiveScreenPoint(result);		
	}
	public PointF relPointToScreen(RelPoint relPoint) {
		return this.relPointToScreen(relPoint.x, relPoint.y);
	}
	
	public float[] relPointsToScreenPoints(double[] pts) {
		return this.toPerspectiveScreenPoints(this.getMatrix().transformPointsXY(pts));
	}
	
	public PointF relPointToScreenWithoutPerspective(RelPoint relPoint) {
		return this.relPointToScreenWithoutPerspective(relPoint.x, relPoint.y);
	}
	/**
	 * Applies only the affine matrix, skipping the perspective step.
	 */
	public PointF relPointToScreenWithoutPerspective(double x, double y) {
		PointD resultD = this.getMatrix().transformPoint(x, y);
		return new PointF((float)resultD.x, (float)resultD.y);
	}
}
