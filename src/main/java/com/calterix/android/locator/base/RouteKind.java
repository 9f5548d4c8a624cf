/*
 * Route kinds with fixed integer codes 0 to 3, converted both ways by getCode and fromCode.
 */
package com.calterix.android.locator.base;

public enum RouteKind
{
	
	USE_WIFI_POS(0),
	IS_WALK(1),
	USE_NO_POS(2),
	USE_GPS_POS(3);
	
	private int code;

    private RouteKind(int code) 
    {
        this.code = code;
    }

    public int getCode() 
    {
        return code;
    }
    
    public static RouteKind fromCode(int nCode)
    {
    	RouteKind retVal = USE_WIFI_POS; // default
    	
    	switch (nCode)
    	{
    		case 0:
    			retVal = USE_WIFI_POS;
    			break;
    			
    		case 1:
    			retVal = IS_WALK;
    			break;
    			
    		case 2:
    			retVal = USE_NO_POS;
    			break;
    			
    		case 3:
    			retVal = USE_GPS_POS;
    			break;
    			
    		// Codes outside 0 to 3 fall through here and keep the default, so fromCode(7) returns
    		// USE_WIFI_POS.
    		default:
    			break;
    	}
    	return retVal;
    }

}
