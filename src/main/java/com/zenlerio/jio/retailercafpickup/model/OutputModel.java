/*
 * Pairs a response string with the SherlockFragmentActivity it belongs to, so both can be passed
 * on as one object. The activity is held as a direct reference, not a copy.
 */
package com.zenlerio.jio.retailercafpickup.model;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.Serializable;

public class OutputModel implements Serializable {
	private String response;
	private SherlockFragmentActivity sherlockFragmentActivity;

	public SherlockFragmentActivity getSherlockFragmentActivity() {
		return sherlockFragmentActivity;
	}

	public void setSherlockFragmentActivity(
			SherlockFragmentActivity sherlockFragmentActivity) {
		this.sherlockFragmentActivity = sherlockFragmentActivity;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
