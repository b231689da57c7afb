/*
 * Logout request data holding the driver ID, device ID, user name and app version as strings, each
 * with a plain getter and setter.
 */
package com.zenlerio.jio.retailercafpickup.model;

public class LogoutRequestModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The field is spelled DriverId here, while the pickup request and login output models use
	 * DriverID.
	 */
	private String DriverId;
	private String DeviceId;
	private String UserName;
	private String Version;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String value) {
		this.DriverId = value;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String value) {
		this.UserName = value;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String value) {
		this.DeviceId = value;
	}
}
