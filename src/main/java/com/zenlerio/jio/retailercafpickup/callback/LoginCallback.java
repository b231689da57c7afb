/*
 * Receives a login answer or error; WebServiceTask checks this type first.
 */
package com.zenlerio.jio.retailercafpickup.callback;

import android.content.Context;

public interface LoginCallback {

	void onLoginResult(Context context, String response, String error, Object extra);
}
