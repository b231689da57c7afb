package com.hp.rum.mobile.utils;

/**
 * Use a list of skipped packages.
 * A class whose name contains one of the listed package fragments is in the skip list.
 */
public class RuntimePackagesSkippedList {

	public static final String ignoredFrameWorkPackages[] = {
            "crittercism",// crash reporting
    };

    public static boolean classInSkipList(String packageName){
        for(String ignoredPackage : ignoredFrameWorkPackages){
            // A substring test, so the fragment matches anywhere in the name, not only as a
            // package prefix.
            if(packageName.contains(ignoredPackage)){
                return true;
            }
        }

        return false;
    }

}
