/*
 * Holds process-wide locator settings and state in one lazily created instance. These are the
 * debug flag and position, the device name and type, the root directory, the location database
 * helper and the active location ID. Other classes read and write them through getInstance.
 * genLocationFileName combines the root directory with the active location ID to build
 * per-location paths.
 */
package com.calterix.android.locator.base;

import android.content.Context;

import com.calterix.android.locator.math.Pos3D;

import java.io.File;

public class GlobalDataLocator {
	 private boolean isDebug = false;

     private String deviceName = "";
	 private String deviceType = "";
	 private static GlobalDataLocator instance;
	 private File rootDir;
	 private Pos3D debugPos = null;

	 private DatabaseHelper dataBaseHelper;

	 private boolean updateTestDone = false;
	 /**
	  * Stays -1 until a location is selected through setActiveLocationID.
	  */
	 private int activeLocationID = -1;
	 
	 public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	} 
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	} 
	
    public static boolean hasInstance() {
        return instance != null;
    }
	   
	public void resetInstance() {
	}
	    
	private GlobalDataLocator() {
	}
	   
    /**
     * Created on the first call; hasInstance reports whether that has happened yet.
     */
    public static GlobalDataLocator getInstance() {
        if (instance == null) {
            instance = new GlobalDataLocator();
        }

        return instance;
    } 
    
    public void setRootDir(File rootDir) { 	
    	this.rootDir =  rootDir;
    }
    
    public File getRootDir() {  	
    	return this.rootDir;
    }
        
    public void load() {
 
  }   
   
    public Pos3D getDebugPos() {
		return debugPos;
	}

	public void setDebugPos(Pos3D debugPos) {
		this.debugPos = debugPos;
	} 	

    public void createLocationDatabase(Context context) {
    		 dataBaseHelper = new DatabaseHelper(context);
    }
    
    
    public DatabaseHelper getDB() {  
    		// Null until createLocationDatabase has been called.
    		return dataBaseHelper;
    }
    
    public  boolean isUpdateTestDone() {
    		return updateTestDone;
    }
    
    public  void setUpdateTestDone(boolean updateTestDone) {
 		this.updateTestDone = updateTestDone;
    }

	public int getActiveLocationID() {
		return activeLocationID;
	}

	public void setActiveLocationID(int activeLocationID) {
		this.activeLocationID = activeLocationID;
	}

	public  File genLocationFileName(String filetype) {  	
			 String id = this.activeLocationID + "";
			 // For example, ID 7 and "map.xml" give rootDir/Location_7/map.xml; before any
			 // location is set, the folder is Location_-1.
			 filetype = "Location_"+id+ "/" + filetype;
			 File dir =  new File(rootDir, filetype); 
			 return dir;
	}
}
