/*
 * Receives a logout answer or error, along with the activity WebServiceTask was given.
 */
package com.zenlerio.jio.retailercafpickup.callback;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public interface LogoutCallback {

	void handleLogoutResponse(SherlockFragmentActivity activity, Context context, String response, String error,
			Object extra);
}
