/*
 * Evaluates the normal probability density for a mean and sigma set by the caller; both must be
 * set before calling f.
 */
package com.calterix.android.locator.wifi.position_finder;

class Wifi_NormalDistribution {
	private static final double e = Math.E;
	private static final double MATH_SQRT_2PI =  Math.sqrt(2*Math.PI);
	private double sigma;
	private double expectedValue;
	
	public Wifi_NormalDistribution(){
		this.sigma = 0.0;
		this.expectedValue = 0.0;
	}
	
	/**
	 * Computes e^(-0.5*((x-mu)/sigma)^2)/(sigma*sqrt(2*pi)); for example, at x equal to the mean
	 * with sigma 2 the result is 1/(2*2.5066), about 0.1995.
	 */
	public double f(final double x){
		// density of the normal distribution
		
		double functionPrefix = 1.0/(sigma*MATH_SQRT_2PI);
		double help = (x-expectedValue)/sigma;
		double exp = -0.5*help*help;
		final double result = functionPrefix*Math.pow(e,exp);
		
		return result;
	}
	
	public void setSigma(double sigma){
		this.sigma = sigma;
	}
	
	//mu
	public void setExpectedValue(double expectedValue){
		this.expectedValue = expectedValue;
	}
}
