/*
 * Top-level reason code entry holding a description and an ID, both strings. It mirrors the inner
 * LoginOutputModel.ReasonModel but is a separate type.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class ReasonModel implements  Serializable{

	private static final long serialVersionUID = 1L;
	 
	 
	private String CodeDesc;
	private String CodeId;

	public String getCodeDesc() {
		return CodeDesc;
	}

	public void setCodeDesc(String value) {
		this.CodeDesc = value;
	}

	public String getCodeId() {
		return CodeId;
	}

	public void setCodeId(String value) {
		this.CodeId = value;
	}

}
