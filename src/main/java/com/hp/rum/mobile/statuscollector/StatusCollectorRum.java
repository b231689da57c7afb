/*
 * Builds RUM device status snapshots from the values the base collector gathers, adding a random
 * per-instance session id and a readable device name. toDeviceStatus copies the current values
 * into a new DeviceStatusRum and hands the thrown-network count over, clearing it in the
 * collector.
 */
package com.hp.rum.mobile.statuscollector;

import android.content.Context;
import android.os.Build;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.utils.RLog;

import java.util.UUID;

/**
 * This object collects device status for RUM
 */
public class StatusCollectorRum extends StatusCollector {

    protected String   mSessionID;

    public StatusCollectorRum(Context applicationContext) {
        super(applicationContext);
        generateSessionID();
    }

    /**
     * UUID.toString gives 36 characters including four hyphens, so removing them leaves 32 hex
     * digits; called only from the constructor, so one id lasts for the life of this object.
     */
    private void generateSessionID(){
        UUID          id = UUID.randomUUID();
        mSessionID = id.toString().replaceAll("-", "");
    }

    @Override
    public DeviceStatus toDeviceStatus() {
        DeviceStatusRum deviceStatus = new DeviceStatusRum();
        deviceStatus.setAppKey( RMSettings.GUID );
        deviceStatus.setSessionId( mSessionID );
        deviceStatus.setAppName( mAppName );
        deviceStatus.setDeviceName( getDeviceName() );
        deviceStatus.setFirmwareVersion( Build.VERSION.RELEASE );
        deviceStatus.setAppVersion( appVersion );
        deviceStatus.setNetworkType( readableNetworkType );
        deviceStatus.setCarrierName( carrierName );
        deviceStatus.setScreenResolution(screenResolution);
        deviceStatus.setApkInfuserVersion(RMSettings.APK_INFUSER_VERSION);
        deviceStatus.setThrownNetsDueToTrafficRate(thrownNetsDueToTrafficRate);
        // Cleared once copied, so each counted network is passed to exactly one snapshot.
        thrownNetsDueToTrafficRate = 0;

        return deviceStatus;
    }

    public String getSessionId() {
        return mSessionID;
    }

    protected String getDeviceName() {
        RLog.logTag('d', TAG, "Product = %s", Build.PRODUCT);
        String deviceName;

        // Any PRODUCT containing lowercase "sdk" anywhere is reported as "Emulator".
        if(Build.PRODUCT.contains("sdk")) {
            deviceName = "Emulator";
        } else {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // startsWith is case-sensitive: MANUFACTURER "samsung" with MODEL "Samsung X1" does
            // not match and gives capitalize("samsung") + " Samsung X1", while MODEL "samsung X1"
            // gives capitalize(model) alone.
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) +" "+ model;
            }
        }
        return deviceName;
    }

    @Override
    public String getNetworkType() {
        return readableNetworkType;
    }
}
