/*
 * Login request data: user name, pass key, device ID, display name, app version and a remember-me
 * value. Each is a string, set and read through plain accessors.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class LoginInputModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String UserName;
	private String PassKey;
	private String DeviceId;
	private String Name;
	private String Version;
	/**
	 * rememberMe is a String rather than a boolean, so whatever text the caller sets is kept
	 * exactly as given.
	 */
	private String rememberMe;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	public String getRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(String rememberMe) {
		this.rememberMe = rememberMe;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String value) {
		this.UserName = value;
	}

	public String getPassKey() {
		return PassKey;
	}

	public void setPassKey(String value) {
		this.PassKey = value;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String value) {
		this.DeviceId = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		this.Name = value;
	}
}
