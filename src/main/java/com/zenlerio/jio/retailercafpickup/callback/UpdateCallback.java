/*
 * Receives only a response and a context, with no error or extra.
 */
package com.zenlerio.jio.retailercafpickup.callback;

import android.content.Context;

public interface UpdateCallback {

	void handleUpdateResponse(String response, Context context);
}
