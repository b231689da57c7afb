/*
 * Holds the user, new password, OTP and confirmation for a change-password request. Values go in
 * only through setters and nothing reads them back, so they leave this class only through
 * serialization.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class ChangePasswordInputModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String User;
	private String NewPassword;
	private String OTP;
	private String ConfirmPassword;

	public void setUser(String value) {
		this.User = value;
	}

	public void setNewPassword(String value) {
		this.NewPassword = value;
	}

	public void setOTP(String value) {
		this.OTP = value;
	}

	public void setConfirmPassword(String value) {
		this.ConfirmPassword = value;
	}
}
