package com.calterix.android.geoitems;

import android.graphics.Matrix;

import com.calterix.android.locator.math.MathLocator;

import java.util.Arrays;

/**
 * Stable hashes: strings by the locator's convention (MathLocator.GetHash), so tile IDs and cache
 * file names are the same in every run.
 */
public class HashTools {
	private static final int PRIME = 37;
	private static final int SEED = 173;

	public static int GetHash(String value) {
		return MathLocator.GetHash(value);
	}

	/**
	 * Combines the elements' hashes in order. A Matrix is hashed by its values, because its own
	 * hashCode is the same for every matrix.
	 */
	public static int GetHash(Object[] values) {
		int result = SEED;
		for(Object value : values){
			int hash;
			if(value instanceof Matrix){
				float[] matrixValues = new float[9];
				((Matrix)value).getValues(matrixValues);
				hash = Arrays.hashCode(matrixValues);
			}
			else
				hash = (value == null) ? 0 : value.hashCode();
			result = result * PRIME + hash;
		}
		return result;
	}
}
