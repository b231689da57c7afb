/*
 * Holds the user for a forgot-password request; it has a setter but no getter.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class ForgotInputModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String User;

	public void setUser(String value) {
		this.User = value;
	}
}
