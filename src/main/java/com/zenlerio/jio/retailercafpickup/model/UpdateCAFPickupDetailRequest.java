/*
 * Serializable request carrying the app version, device ID and driver ID, plus a list of
 * location-wise CAF details.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateCAFPickupDetailRequest implements Serializable{

	private static final long serialVersionUID = 1L;

	private String Version;
	private String DeviceID;
	private String DriverID;
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> LocationWiseCAFDetails;
	
	/**
	 * The list starts empty rather than null, so callers can add details at once; the getter
	 * returns this same list, and the setter replaces it outright.
	 */
	public UpdateCAFPickupDetailRequest() {
		LocationWiseCAFDetails = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails>();
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getDriverID() {
		return DriverID;
	}
	public void setDriverID(String driverID) {
		DriverID = driverID;
	}
	public ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> getLocationWiseCAFDetails() {
		return LocationWiseCAFDetails;
	}
	public void setLocationWiseCAFDetails(ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetails) {
		LocationWiseCAFDetails = locationWiseCAFDetails;
	}
}
