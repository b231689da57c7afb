/*
 * Receives a request's answer or error, with the caller's extra object.
 */
package com.zenlerio.jio.retailercafpickup.callback;

import android.content.Context;

public interface ResponseCallback {

	void handleResponse(Context context, String response, String error, Object extra);
}
