/*
 * Resets the shared GlobalDataLocator and points both it and FileDirs at the app's private files
 * directory as their common root.
 */
package com.calterix.android.locator.base;

import android.content.Context;

import java.io.File;

public class GOinsideLocatorServiceInitializer {

    public static void createGlobData(Context appContext) {
        GlobalDataLocator gd = GlobalDataLocator.getInstance();
        gd.resetInstance();
        //--- set file path's ---
        File rootDir = appContext.getFilesDir();
        gd.setRootDir(rootDir);
        FileDirs.getInstance().setRootDir(rootDir);
    }
}
