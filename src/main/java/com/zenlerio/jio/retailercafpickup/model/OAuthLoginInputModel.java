/*
 * Holds a user name and a password as plain strings, set and read through simple accessors. No
 * validation or encoding happens here.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class OAuthLoginInputModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String UserName;
	private String Password;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String value) {
		this.UserName = value;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String value) {
		this.Password = value;
	}
}
