/*
 * Logout result: whether the call succeeded and its message, read through isIsSuccess and
 * getMessage.
 */
package com.zenlerio.jio.retailercafpickup.model;

public class LogoutResponseModel {

	private static final long serialVersionUID = 1L;
	private boolean IsSuccess;
	private String Message;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean value) {
		this.IsSuccess = value;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String value) {
		this.Message = value;
	}
}
