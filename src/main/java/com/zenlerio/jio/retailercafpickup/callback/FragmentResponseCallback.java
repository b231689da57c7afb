/*
 * Receives a finished request's answer or error; WebServiceTask passes null for both fragment
 * arguments.
 */
package com.zenlerio.jio.retailercafpickup.callback;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public interface FragmentResponseCallback {

	void onResponse(Context context, String response, String error, Object extra, String flowTag,
			SherlockFragmentActivity activity, SherlockFragment fragment, Context fragmentContext);
}
