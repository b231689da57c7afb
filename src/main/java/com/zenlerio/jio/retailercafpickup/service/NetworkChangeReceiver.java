/*
 * Starts a "BACKGROUND BULK" CafPickupSync on a connectivity broadcast when a network is active,
 * the user is logged in and both AppConfig flags, locationPullRunning and cafUploadRunning, are
 * false. The flags are shared with the two polling services, so a sync does not start over a pull
 * or upload.
 */
package com.zenlerio.jio.retailercafpickup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// With no active network there is nothing to sync, so the broadcast is ignored.
		if (null != activeNetwork) {
			if (AppUtils.isNetworkAvailable(context) && AppConfig.locationPullRunning==false 
					&& AppConfig.cafUploadRunning==false && AppUtils.isLoggedIn(context)) {
				new CafPickupSync(context, "BACKGROUND BULK", false, null, null,null);
			}
		}
	}
}
