/*
 * Holds the list of error entries the server returns. getErrors hands back the field itself, not a
 * copy, so changes to that list show up in the model.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's error answer: {"errors":[{"code":..,"reason":..,"details":..}]}.
 */
public class OauthLoginErrorModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<Errors> errors;

	public ArrayList<Errors> getErrors() {
		return errors;
	}

	/**
	 * Non-static inner class, so each entry is tied to an enclosing model.
	 */
	public class Errors implements Serializable {
		private String code;
		private String reason;
		private String details;

		public String getCode() {
			return code;
		}

		public String getReason() {
			return reason;
		}

		public String getDetails() {
			return details;
		}
	}
}
