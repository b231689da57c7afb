/*
 * Request data for fetching pickup location details, carrying the device ID, driver ID and app
 * version as strings. Each setter overwrites one field and none of them checks its input.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class GetPickupLocationDetailsRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String DeviceID;
	private String DriverID;
	private String Version;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String value) {
		this.DeviceID = value;
	}

	public String getDriverID() {
		return DriverID;
	}

	public void setDriverID(String value) {
		this.DriverID = value;
	}

}
