/*
 * Holds one device status snapshot and renders it in two ways: a readable block of labelled lines,
 * and a single delimited record whose fields follow the names listed by getHeaders. Most values
 * come from fields inherited from DeviceStatus that a collector fills in, while the application
 * key, firmware version, infuser version and message time are read from RMSettings, Build and the
 * clock each time a text is built. Serializing also clears the thrown-network counter, so which
 * method runs first matters.
 */
package com.hp.rum.mobile.statuscollector;

import android.os.Build;

import com.hp.rum.mobile.rmservice.RMSettings;

/**
 * Contains a snapshot of the device status at a specific point in time
 */
public class DeviceStatusRum extends DeviceStatus {

    private String sessionId ;
    private String deviceName;
    /**
     * Read back only by getFirmwareVersion; both text outputs use Build.VERSION.RELEASE, so
     * storing a different value here changes neither of them.
     */
    private String firmwareVersion;

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return this.sessionId; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceName() { return deviceName; }

    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public String getFirmwareVersion(){ return firmwareVersion; }

    @Override
    public String getHeaders() {
        // Each trailing comment in serialize names the entry here for the value it appends, in the
        // same order, so reordering or adding a field means editing both lists.
        return  "app_key;;"+
                "cm_ses_id;;"+
                "app_name;;"+
                "device_model;;"+
                "firmware_version;;"+
                "app_version_name;;"+
                "network_type;;"+
                "carrier;;"+
                "msg_time;;"+
                "resolution;;"+
                "infuser_ver;;"+
                "thrown_traf_rate_net;;"+
                "ch";
    }

    @Override
    public String toDataFormat() {
        StringBuilder status = new StringBuilder();
        status.append("General Info:\n");
        status.append("- Application Key: ").append(RMSettings.GUID).append("\n");
        status.append("- Application Name: ").append(appName).append("\n");
        status.append("- Device Model: ").append(deviceName).append("\n");
        // Read from Build.VERSION.RELEASE at call time, not from the firmwareVersion field.
        status.append("- Firmware Version: ").append(Build.VERSION.RELEASE).append("\n");
        status.append("- Application Version: ").append(appVersion).append("\n");
        status.append("- Network Type: ").append(networkType).append("\n");
        status.append("- Carrier: ").append(carrierName).append("\n");
        // Taken when this text is built, not when the snapshot was filled, so two calls on one
        // object show different times; serialize does the same.
        status.append("- Message Time: ").append(System.currentTimeMillis()).append("\n");
        status.append("- Resolution: ").append(screenResolution).append("\n");
        status.append("- Infuser Version: ").append(RMSettings.APK_INFUSER_VERSION).append("\n\n");
        return status.toString();
    }


    @Override
    public String serialize() {
        StringBuilder statusLine = new StringBuilder("");

        // The GUID goes first with no delimiter before it and every later field is prefixed by
        // MESSAGE_DELIMITER, so the 12 values here are joined by 11 delimiters; a null field is
        // written as the text "null".
        statusLine.append(RMSettings.GUID);
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(sessionId);                           // cm_ses_id
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(appName);                             // app_name
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(getDeviceName());                     // device_model
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(Build.VERSION.RELEASE);               // firmware_version
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(appVersion);                          // app_version_name
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(networkType);                         // network_type
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(carrierName);                         // carrier
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(System.currentTimeMillis());          // msg_time
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(screenResolution);                    // resolution
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(RMSettings.APK_INFUSER_VERSION);      // infuser_ver
        statusLine.append(RMSettings.MESSAGE_DELIMITER).append(thrownNetsDueToTrafficRate);          // thrown_traf_rate_net
        // Reset only after its value is appended, so a second serialize on the same object reports
        // 0; toDataFormat neither shows nor clears it.
        thrownNetsDueToTrafficRate = 0;

        return statusLine.toString();
    }
}
