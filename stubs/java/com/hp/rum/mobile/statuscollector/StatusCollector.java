// Stand-in for the monitoring SDK's status collector base (its source can't be had): reads the
// application's name and version, the network type, the carrier and the screen size once.
package com.hp.rum.mobile.statuscollector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.utils.RLog;

public abstract class StatusCollector {

    protected static final String TAG = RMSettings.LOG_TAG_PREFIX + ".StatusCollector";

    protected String mAppName;
    protected String appVersion;
    protected String readableNetworkType;
    protected String carrierName;
    protected String screenResolution;
    protected int thrownNetsDueToTrafficRate;

    public StatusCollector(Context applicationContext) {
        PackageManager pm = applicationContext.getPackageManager();
        mAppName = applicationContext.getApplicationInfo().loadLabel(pm).toString();
        try {
            appVersion = pm.getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            RLog.logTagWithException('w', TAG, e, "No package info");
        }
        NetworkInfo network = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        readableNetworkType = network == null ? null : network.getTypeName();
        carrierName = ((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
        screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public abstract DeviceStatus toDeviceStatus();

    public abstract String getNetworkType();

    protected String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
