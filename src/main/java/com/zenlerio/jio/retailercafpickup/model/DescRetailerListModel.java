/*
 * Holds one retailer CAF entry: the location code, the CAF number, the assignment date as text and
 * a Unix time, all with plain accessors.
 */
package com.zenlerio.jio.retailercafpickup.model;

import java.io.Serializable;

public class DescRetailerListModel implements Serializable {

	
	private String LocCode;
	private String CAFNo;
	private String assignDate;
	/**
	 * Kept as an int, whereas the response model's AssignedCAFs keeps unixTime as a String.
	 */
	private int unixTime;
	
	public String getLocCode() {
		return LocCode;
	}

	public void setLocCode(String locCode) {
		LocCode = locCode;
	}

	public String getCAFNo() {
		return CAFNo;
	}

	public void setCAFNo(String cAFNo) {
		CAFNo = cAFNo;
	}

	public String getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(String assignDate) {
		this.assignDate = assignDate;
	}

	public int getUnixTime() {
		return unixTime;
	}

	public void setUnixTime(int unixTime) {
		this.unixTime = unixTime;
	}

	
}
