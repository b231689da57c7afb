/*
 * Pulls the driver's pickup locations from the server on a repeating alarm and reconciles them
 * with the local database. Each start first re-arms one alarm for the next run, then sends a JSON
 * request only with a network, a logged-in user and both AppConfig.locationPullRunning and
 * AppConfig.cafUploadRunning false. processLocationResponse takes the reply: it saves the
 * locations, shows stored ones that match and hides or deletes the rest. The two static flags are
 * shared with the upload service and the network receiver, keeping a pull and an upload from
 * overlapping.
 */
package com.zenlerio.jio.retailercafpickup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.hp.rum.mobile.rmservice.ProductMonitorServiceAPI;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.database.CAFApplicationData;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.webservice.WebServiceTask;
import com.zenlerio.jio.retailercafpickup.mag.SecoApiCaller;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsRequest;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;

import java.util.ArrayList;

public class GetRetailsCAFDetailsService extends Service {

	private String pendingResponse = null;
	/**
	 * 780000 ms is 13 minutes between runs, counted from each start.
	 */
	private long pollIntervalMillis = 780000;
    /**
     * Set by processLocationResponse and read by every database helper below.
     */
    private Context appContext;

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Rescheduling before the checks keeps the alarm chain going even when this run sends
        // nothing.
        scheduleNextRun();
		//Network Checking
		if(AppUtils.isNetworkAvailable(this) && AppConfig.locationPullRunning==false && AppConfig.cafUploadRunning==false && AppUtils.isLoggedIn(this)){

			// Runs only with a network, logged in, and with neither flag set. Setting locationPullRunning
			// here makes a start arriving during the request skip its own request.
			AppConfig.locationPullRunning = true;
			try{
					if(AppUtils.isNetworkAvailable(this))
					{					
						Gson gson = new Gson();
						GetPickupLocationDetailsRequest pickupLocationDetailsRequest = new GetPickupLocationDetailsRequest();
						pickupLocationDetailsRequest.setDeviceID(AppUtils.getDeviceId(this));
						pickupLocationDetailsRequest.setDriverID(AppUtils.getDriverId(this));
						pickupLocationDetailsRequest.setVersion(AppUtils.getAppVersion(this));

						// The request body is the device ID, driver ID and app version, serialized
						// by Gson.
						String indentRequest = gson.toJson(pickupLocationDetailsRequest);
                        // connectionMethod picks the transport: OAuthClient, SecoApiCaller,
                        // WebServiceTask, or a bundled asset file handled at once.
                        String connectionMethod= "OAUTH";
                        if (connectionMethod.equalsIgnoreCase("OAUTH")){
                            OAuthClient oAuthClient = new OAuthClient();
                            oAuthClient.executeRequest(null,this,indentRequest,new GetRetailsCAFDetailsService(), "getlocationwisepickuporder",null,null,null, "METHOD3",null,null);
                        }else if (connectionMethod.equalsIgnoreCase("MAG3.0")){
							new SecoApiCaller().execute(null,this,indentRequest,new GetRetailsCAFDetailsService(),"getlocationwisepickuporder",null,null);
						}else if (connectionMethod.equalsIgnoreCase("RIL_LOGIKART")){
							new WebServiceTask().execute(null,this,indentRequest,new GetRetailsCAFDetailsService(), "GetLocationWisePickupOrders",null,null);
						}else if (connectionMethod.equalsIgnoreCase("LOCAL")){
							// LOCAL reads data/locations.json from assets and processes it
							// synchronously, with no network call.
							String json=AppUtils.readAssetText(appContext,"data/locations.json");
							processLocationResponse(appContext,json,null);
						}
						}

				}catch(Exception e){
					e.printStackTrace();
					// Cleared when no request is under way; a sent request clears it with its reply.
					AppConfig.locationPullRunning=false;
				}		
			}

		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * The same intent and request code 0 give the same PendingIntent each time, so cancel drops
     * the earlier alarm and one run at most stays scheduled.
     */
    private void scheduleNextRun() {
        // Create an Intent to start this service again.
        Intent intent = new Intent(this, GetRetailsCAFDetailsService.class);
        // Schedule the next run of this service
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarm.cancel(pintent);    // Cancel any previously scheduled run
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so a run due
        // during sleep fires when the device next wakes.
        alarm.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + pollIntervalMillis,
                pintent);
    }


    @Override
	public void onCreate() {
		//Start Monitor
		ProductMonitorServiceAPI.bindService(GetRetailsCAFDetailsService.this);			
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//Stop Monitor
		ProductMonitorServiceAPI.unbindService(GetRetailsCAFDetailsService.this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service is started only and cannot be bound.
		return null;
	}

	/**
	 * Clears locationPullRunning first, so the flag resets whatever the reply holds, and keeps
	 * context for the helpers; a null or empty reply stops here.
	 */
	public void processLocationResponse(Context context, String responseString, String error) {
		this.appContext=context;
		AppConfig.locationPullRunning=false;
		if (responseString != null && !responseString.equalsIgnoreCase("")){
			GetPickupLocationDetailsResponse response=null;
			try {
				// Malformed JSON throws here and is caught below, leaving response null, so
				// neither broadcast nor sync follows.
				response = new Gson().fromJson(responseString,
						GetPickupLocationDetailsResponse.class);
				// Saving and reconciling run only when the reply lists at least one location; an
				// empty list leaves stored locations unchanged.
				if (response!=null && response.getPickupLocationOrders()!=null && response.getPickupLocationOrders().size()>0){
					ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetailses=
							response.getPickupLocationOrders();
					try {
						if (locationWiseCAFDetailses!=null && locationWiseCAFDetailses.size()>0){
							saveLocations(locationWiseCAFDetailses);
						}
						ArrayList<String> locCodes=new ArrayList<>();
						if (locationWiseCAFDetailses!=null){
							for (int i=0;i<locationWiseCAFDetailses.size();i++){
								locCodes.add(locationWiseCAFDetailses.get(i).getLocCode());
							}
						}
						updateLocationVisibility(locCodes);
					}catch (Exception e){
						e.printStackTrace();
					}
				}

			}catch (Exception e){
				e.printStackTrace();
			}
			if (response != null) {
				if (response.isIsSuccessful()) {
					// The success broadcast is sent only when locationListShown is on.
					if(AppConfig.locationListShown==true){
						Intent intent=new Intent();
						intent.setAction("com.as400samplecode.intent.action.PROCESS_RESPONSE");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("cafAdded", false);
						intent.putExtra("showProgressDialogue", false);
						appContext.sendBroadcast(intent);
					}
				} else {
					if (response.getErrorMessage() != null) {
						// Only the error text "IN_ACT_DEV" starts a CafPickupSync; any other
						// failure message is ignored.
						if(response.getErrorMessage().equalsIgnoreCase("IN_ACT_DEV")) {
							new CafPickupSync(CAFApplicationData.getAppContext(), "INAD_GET_RETAILER_CAF_DETAILS_SERVICE", false, null, null,this);
						}
					}
				}
			}
		}
	}

	/**
	 * Saves the locations under the current driver and user IDs, opening and closing the database
	 * around the call.
	 */
	private void saveLocations(ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetailses) {
		RetailerCafPickupDatabase database=new RetailerCafPickupDatabase(appContext).open();
		database.saveLocations(locationWiseCAFDetailses,AppUtils.getDriverId(appContext),AppUtils.getUserId(appContext));
		database.close();

	}

	/**
	 * Compares stored locations with the codes just received. A stored location in the list with
	 * flag "N" is set to "Y". One not in the list, if hasUpdatedCafs finds CAFs, has deleteCafs
	 * run with "N" and its flag set to "N"; otherwise its row is deleted. Example: reply [A],
	 * stored A flagged N and B with updated CAFs: A becomes Y, B is flagged N.
	 */
	private void updateLocationVisibility(ArrayList<String> locCodes){
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> allLocations=loadLocations();
		if (locCodes!=null && locCodes.size()>0){
			for (int i=0;i<allLocations.size();i++){
				if (locCodes.contains(allLocations.get(i).getLocCode())){
					if(allLocations.get(i).getVisibilityFlag().equalsIgnoreCase("N")){
						showLocation(allLocations.get(i).getLocCode());
					}
				}else {
					// A database connection is opened and closed for each location handled here.
					RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(appContext).open();
					if (hasUpdatedCafs(allLocations.get(i).getLocCode(), AppUtils.getDriverId(appContext), database)) {
						database.deleteCafs(AppUtils.getDriverId(appContext), allLocations.get(i).getLocCode(), "N");
						database.updateLocationFlag(AppUtils.getDriverId(appContext), allLocations.get(i).getLocCode(), "N");
					} else {
						database.deleteLocation(AppUtils.getDriverId(appContext), allLocations.get(i).getLocCode());
					}
					database.close();
				}
			}
		}else if (allLocations!=null && allLocations.size()>0){
			// With no codes, every stored location gets the same not-in-list handling.
			for (int i=0;i<allLocations.size();i++){
				RetailerCafPickupDatabase database=new RetailerCafPickupDatabase(appContext).open();
				if (hasUpdatedCafs(allLocations.get(i).getLocCode(),AppUtils.getDriverId(appContext),database)){
					database.deleteCafs(AppUtils.getDriverId(appContext),allLocations.get(i).getLocCode(),"N");
					database.updateLocationFlag(AppUtils.getDriverId(appContext),allLocations.get(i).getLocCode(),"N");
				}else {
					database.deleteLocation(AppUtils.getDriverId(appContext),allLocations.get(i).getLocCode());
				}
				database.close();
			}
		}

	}

	/**
	 * Reads the stored locations for the current driver and user.
	 */
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> loadLocations(){
		RetailerCafPickupDatabase database=new RetailerCafPickupDatabase(appContext).open();
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetailses=database.getLocations(AppUtils.getDriverId(appContext),AppUtils.getUserId(appContext));
		database.close();
		return locationWiseCAFDetailses;

	}

	/**
	 * Asks the database with flag value "Y" for this driver and location.
	 */
	private boolean hasUpdatedCafs(String locCode,String driverId,RetailerCafPickupDatabase database){
		return database.hasUpdatedCafs(driverId,locCode, "Y");
	}

	/**
	 * Sets one location's visibility flag to "Y" for the current driver.
	 */
	private void showLocation(String locCode){
		RetailerCafPickupDatabase database=new RetailerCafPickupDatabase(appContext).open();
		database.updateLocationFlag(AppUtils.getDriverId(appContext),locCode, "Y");
		database.close();
	}
}
