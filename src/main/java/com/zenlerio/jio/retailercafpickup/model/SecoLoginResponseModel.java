/*
 * Login answer with getters but no setters, so success, uid and the associate's name are filled
 * only by deserialization. associate is a non-static inner class.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class SecoLoginResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean success;
	private String uid;
	private associate associate;

	public boolean isSuccess() {
		return success;
	}

	public String getUid() {
		return uid;
	}

	public associate getAssociate() {
		return associate;
	}

	public class associate implements Serializable {
		private String name;

		public String getName() {
			return name;
		}
	}
}
