package com.calterix.android.locator.base;

/**
 * Error holder passed to the service calls; code 0 means no error.
 */
public class GOinError
{
	private int code=0;
	private String message="";
	
	public GOinError()
	{
	}
	
	public void set(int code, String message)
	{
		this.code=code;
		this.message=message;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public String getMessage()
	{
		return message;
	}
}
