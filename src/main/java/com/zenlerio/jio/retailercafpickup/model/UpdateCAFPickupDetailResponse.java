/*
 * Serializable server reply: whether the call succeeded, whether the device is still active, and
 * an error message; both booleans read false until set.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class UpdateCAFPickupDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean IsActiveDevice;
	private boolean IsSuccessful;
	private String ErrorMessage;

	public boolean isIsActiveDevice() {
		return IsActiveDevice;
	}

	public void setIsActiveDevice(boolean isActiveDevice) {
		IsActiveDevice = isActiveDevice;
	}

	public boolean isIsSuccessful() {
		return IsSuccessful;
	}

	public void setIsSuccessful(boolean isSuccessful) {
		IsSuccessful = isSuccessful;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
}
