// Stand-in for the monitoring SDK's device status base (its source can't be had): the snapshot fields
// DeviceStatusRum formats.
package com.hp.rum.mobile.statuscollector;

public abstract class DeviceStatus {

    protected String appKey;
    protected String appName;
    protected String appVersion;
    protected String networkType;
    protected String carrierName;
    protected String screenResolution;
    protected String apkInfuserVersion;
    protected int thrownNetsDueToTrafficRate;

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setNetworkType(String networkType) { this.networkType = networkType; }

    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    public void setScreenResolution(String screenResolution) { this.screenResolution = screenResolution; }

    public void setApkInfuserVersion(String apkInfuserVersion) { this.apkInfuserVersion = apkInfuserVersion; }

    public void setThrownNetsDueToTrafficRate(int thrownNetsDueToTrafficRate) { this.thrownNetsDueToTrafficRate = thrownNetsDueToTrafficRate; }

    public abstract String getHeaders();

    public abstract String toDataFormat();

    public abstract String serialize();
}
