/*
 * Evaluates the Gaussian probability density for a mean and standard deviation set through the
 * setters.
 */
package com.calterix.android.locator.math;

public class NormalDistribution
{
	private double sigma = 0.0d; 
	private double expectedValue = 0.0d;
	private final static double e = Math.E;
	private final static double MATH_SQRT_2PI = Math.sqrt(2 * Math.PI);
	
	public double f( double x)
	{
		// sigma starts at 0 and must be set nonzero first; e.g. sigma 1 at the mean gives about
		// 0.3989.
		double functionPrefix = 1/(this.sigma*MATH_SQRT_2PI);
		double help = (x-expectedValue)/sigma;
		double exp = -0.5d*help*help;
		double result = functionPrefix*Math.pow( e, exp);
		
		return result;
	}
	
	public void setSigma( double sigma)	
	{
		this.sigma = sigma;
	}
	
	public void setExpectedValue( double v)
	{
		this.expectedValue = v;
	}
	
}
