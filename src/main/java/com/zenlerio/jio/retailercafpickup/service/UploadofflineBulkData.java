/*
 * Retries uploading offline CAF data on a repeating alarm. Each start re-arms a single alarm,
 * writes debug lines in debuggable builds, and starts a "BACKGROUND BULK" CafPickupSync under the
 * same network, login and flag conditions the location pull uses.
 */
package com.zenlerio.jio.retailercafpickup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.hp.rum.mobile.rmservice.ProductMonitorServiceAPI;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.DebugLogger;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;

public class UploadofflineBulkData extends Service{
	
	String pendingStatus = null;
	
	/**
	 * 300000 ms is 5 minutes between runs.
	 */
	private long uploadIntervalMillis = 300000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Rescheduled before any check so the next run stays armed even if this one does nothing.
		scheduleNextRun();
		// Logging failures are only printed, so they never block the sync below.
		try{
			logDebug("METHOD10", "kpvgcp.jpeg");
			logDebug("Date " + AppUtils.getCurrentTimestamp(), "kpvgcp.jpeg");		
		}catch(Exception e){
			e.printStackTrace();
		}
		
			// Sync only with a network, logged in, and with locationPullRunning and cafUploadRunning both
			// false.
			if(AppUtils.isNetworkAvailable(this) && AppConfig.locationPullRunning==false && AppConfig.cafUploadRunning==false && AppUtils.isLoggedIn(this)){				
				logDebug("Network available..calling updatecafbulkdetail class", "kpvgcp.jpeg");
				new CafPickupSync(this, "BACKGROUND BULK", false, null, null,null);
			}else{
				logDebug("No Network.", "kpvgcp.jpeg");
			}
			logDebug("--------------------------------------------", "kpvgcp.jpeg");

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Same single-alarm pattern as the location service: a fixed intent and request code 0 let
	 * cancel replace the earlier alarm.
	 */
	private void scheduleNextRun() {
		// Create an Intent to start this service again.
		Intent intent = new Intent(this, UploadofflineBulkData.class);
		// Schedule the next run of this service
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarm.cancel(pintent);    // Cancel any previously scheduled run
		alarm.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + uploadIntervalMillis,
				pintent);
	}

	// Writes a debug line to the given file, only in debuggable builds
	private void logDebug(String msg, String filename){
		// FLAG_DEBUGGABLE comes from the manifest's debuggable setting, so release builds skip
		// file writes entirely.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
			try{
				DebugLogger logger = new DebugLogger();
				logger.writeLog(this,msg, filename);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Binds the monitor here and unbinds it in onDestroy, so the two stay paired over the
	 * service's life.
	 */
	@Override
	public void onCreate() {		
		//Start Monitor
		ProductMonitorServiceAPI.bindService(UploadofflineBulkData.this);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//Stop Monitor
		ProductMonitorServiceAPI.unbindService(UploadofflineBulkData.this);
		super.onDestroy();
	}	
}
