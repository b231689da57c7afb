// Stand-in for the monitoring SDK's shared preferences (its source can't be had); only compiled.
package com.hp.rum.mobile.rmapplication;

import android.content.Context;

import com.hp.rum.mobile.rmservice.RMSettings;

public class RUMApplicationSharedPreferences {

    public static RMSettings.ColoringType getNetworkColoringType(Context context) {
        return RMSettings.ColoringType.None;
    }
}
