/*
 * Fetches the driver's pickup locations, stores them locally, and reconciles the stored locations
 * with the server list. It then either refreshes the location list fragment or moves the login
 * screen on to its menu. The three-argument constructor builds a request from the device ID,
 * driver ID and app version, and sends it at once over the transport chosen by
 * AppConfig.SUBMIT_METHOD. Except in LOCAL mode, the reply reaches a new instance made with the
 * empty constructor, so handleResponse resets context and fragment from its arguments.
 * AppConfig.locationListShown decides whether a reply is treated as a list refresh or as a login
 * step.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.LoginLogikartActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.fragment.PickupLocationsListFragment;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.webservice.WebServiceTask;
import com.zenlerio.jio.retailercafpickup.mag.SecoApiCaller;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsRequest;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.callback.ResponseCallback;

import java.util.ArrayList;

public class PickupLocationLoader implements ResponseCallback {

	private ProgressDialog progressDialog;
	private Context context;
	private SherlockFragmentActivity activity;
	private SherlockFragment fragment;

	public PickupLocationLoader() {

	}

	public PickupLocationLoader(SherlockFragmentActivity activity,Context context,SherlockFragment fragment) {
		this.context = context;
		this.activity = activity;
		this.fragment = fragment;
		fetchLocations();
	}

	private void fetchLocations(){
		if(AppUtils.isNetworkAvailable(context)){
			Gson gson = new Gson();
			GetPickupLocationDetailsRequest request = new GetPickupLocationDetailsRequest();
			request.setDeviceID(AppUtils.getDeviceId(context));
			request.setDriverID(AppUtils.getDriverId(context));
			request.setVersion(AppUtils.getAppVersion(context));
			String requestString = gson.toJson(request);
			
			if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("OAUTH")){
				OAuthClient authClient = new OAuthClient();
				authClient.executeRequest(activity,context, requestString, new PickupLocationLoader(), "getlocationwisepickuporder", fragment, null, null, "METHOD3", null, null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("MAG3.0")){
				SecoApiCaller apiCaller = new SecoApiCaller();
				apiCaller.execute(activity,context, requestString, new PickupLocationLoader(), "getlocationwisepickuporder", fragment, null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("RIL_LOGIKART")){
				WebServiceTask task = new WebServiceTask();
				task.execute(activity,context, requestString, new PickupLocationLoader(), "GetLocationWisePickupOrders", fragment, null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("LOCAL")){
				String response;
				// LOCAL mode picks a different bundled reply for a refresh from the visible list
				// than for a call made at login.
				if(fragment != null && AppConfig.locationListShown){
					response = AppUtils.readAssetText(context, "data/pull_location_details.json");
				} else {
					response = AppUtils.readAssetText(context, "data/locations.json");
				}
				handleResponse(context, response, null, fragment);
			}
		} else {
			// In RIL_LOGIKART and MAG3.0 modes the login activity opens the menu even without
			// network. Any other context, such as the list's reload, gets the toast branches.
			if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("RIL_LOGIKART") && context instanceof LoginLogikartActivity){
				((LoginLogikartActivity)context).openMenu(context);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("MAG3.0") && context instanceof LoginMagActivity){
				((LoginMagActivity)context).openMenu(context);
			}else if(fragment != null && fragment instanceof PickupLocationsListFragment)  {
				Toast.makeText(context,"No network available", Toast.LENGTH_SHORT).show();
			} else {
				if(context instanceof LoginOauthActivity){
					((LoginOauthActivity)context).openMenuChange(context);
				} else {
					Toast.makeText(context,"No network available", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The field is cleared only when the dialog was showing.
	 */
	private void dismissProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * A dialog appears only when activity is set. handleResponse never sets activity, so a
	 * callback instance built with the empty constructor shows no progress dialog. In LOCAL mode
	 * the original instance handles the reply and does show it.
	 */
	private void showProgress(String message){
		dismissProgress();
		if(activity != null){
			progressDialog = ProgressDialog.show(activity, "",message, true, false, null);
		}
	}

	public void handleResponse(Context context,String response, String error, Object object) {
		this.context = context;
		// The callback object must be a SherlockFragment or null, otherwise a ClassCastException
		// is thrown here.
		this.fragment = (SherlockFragment) object;

		// With the location list showing the error is shown. Otherwise the login activity for the
		// current mode, if that is the context, moves on to its menu.
		if(error != null){
			if(fragment != null && AppConfig.locationListShown){
				AppUtils.showMessageDialog(this.context, error);
			} else {
				if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("RIL_LOGIKART") && this.context instanceof LoginLogikartActivity){
					((LoginLogikartActivity)this.context).openMenu(this.context);
				} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("MAG3.0") && this.context instanceof LoginMagActivity){
					((LoginMagActivity)this.context).openMenu(this.context);
				} else if(this.context instanceof LoginOauthActivity){
					((LoginOauthActivity)this.context).openMenuChange(this.context);
				}
			}
		} else {
			showProgress("Loading please wait....");
			Gson gson = new Gson();
			GetPickupLocationDetailsResponse locationsResponse = null;
			// A parse failure is logged and handled as an error response. A failure after parsing
			// still lets the success checks below run.
			try {
				locationsResponse = gson.fromJson(response, GetPickupLocationDetailsResponse.class);
				// A reply with no locations skips both saving and reconciliation, so the stored
				// locations are left as they were.
				if(locationsResponse != null && locationsResponse.getPickupLocationOrders()!= null && locationsResponse.getPickupLocationOrders().size() > 0){
					ArrayList<LocationWiseCAFDetails> cafDetails = locationsResponse.getPickupLocationOrders();
					if(cafDetails != null && cafDetails.size() > 0){
						// Saving runs before updateVisibility, which reads the stored locations
						// back from the database.
						saveLocations(cafDetails);
					}

					// Only location codes are passed on, because reconciliation compares stored
					// rows by code alone.
					ArrayList<String> locations = new ArrayList<String>();
					if(cafDetails != null){
						for (int i = 0; i < cafDetails.size(); i++) {
							locations.add(cafDetails.get(i).getLocCode());
						}
					}
					updateVisibility(locations);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(locationsResponse == null){
					// The recursive call takes the error branch above: a dialog if the list is
					// showing, otherwise the login screen for the mode proceeds. Back here,
					// locationsResponse is still null, so the success checks below do nothing
					// more.
					handleResponse(this.context, null, "Something went wrong. Please try again later.", fragment);
				}
			}

			// The progress dialog is dismissed before any screen callback runs.
			dismissProgress();
			if(locationsResponse != null){
				// A reply with this flag false but with locations present has still been saved and
				// reconciled above. Only the screen callbacks depend on the flag.
				if(locationsResponse.isIsSuccessful()){
					if(fragment != null && AppConfig.locationListShown){
						((PickupLocationsListFragment)fragment).handleResponse(true, false);
					} 
					// On success, the login screens advance whatever the mode is, unlike the error
					// branch, which checks SUBMIT_METHOD for two of them.
					if(context instanceof LoginLogikartActivity){
						((LoginLogikartActivity)context).openMenu(context);
					}
					if(context instanceof LoginMagActivity){
						((LoginMagActivity)context).openMenu(context);
					}
					if(context instanceof LoginOauthActivity){
						((LoginOauthActivity)context).openMenuChange(context);
					}
				} else {
					// "IN_ACT_DEV" re-fetches the pickup list while that list is showing, otherwise
					// it starts startInadLogin on the OAuth login screen. Any other error message
					// is ignored.
					if(locationsResponse.getErrorMessage() != null && locationsResponse.getErrorMessage().equalsIgnoreCase("IN_ACT_DEV")){
						if(fragment != null && AppConfig.locationListShown){
							((PickupLocationsListFragment)fragment).fetchPickupList(context);
						} else {
							if(context instanceof LoginOauthActivity){
								((LoginOauthActivity)context).startInadLogin(context);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The rows are saved with the current driver and user IDs read from AppUtils.
	 */
	private void saveLocations(ArrayList<LocationWiseCAFDetails> locations) {
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
		database.saveLocations(locations,AppUtils.getDriverId(context),AppUtils.getUserId(context));
		database.close();
	}

	/**
	 * Reconciles stored locations with the codes the server just sent. A stored code that the
	 * server still lists is set to "Y" if it was "N". A code the server dropped either keeps its
	 * row with the flag set to "N" and its "N" CAFs deleted, when hasUpdatedLocation is true, or
	 * is deleted outright. Example: stored A(N), B(Y), C, and server [A, B]. A becomes "Y", B is
	 * unchanged, and C is hidden or removed.
	 */
	private void updateVisibility(ArrayList<String> server) {
		ArrayList<LocationWiseCAFDetails> client = loadStoredLocations();
		if(server != null && server.size() > 0){
			for (int i = 0; i < client.size(); i++) {
				if(server.contains(client.get(i).getLocCode())){
					// Only an "N" flag is rewritten. Any other value is left as it is.
					if(client.get(i).getVisibilityFlag().equalsIgnoreCase("N")){
						markVisible(client.get(i).getLocCode());
					}
				} else {
					// Each dropped location opens and closes its own database connection, which
					// hasUpdatedLocation shares.
					RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
					boolean hasUpdate = hasUpdatedLocation(client.get(i).getLocCode(), AppUtils.getDriverId(context),database);
					if(hasUpdate){
						database.deleteCafs(AppUtils.getDriverId(context), client.get(i).getLocCode(), "N");
						database.updateLocationFlag(AppUtils.getDriverId(context), client.get(i).getLocCode(), "N");
					} else {
						database.deleteLocation(AppUtils.getDriverId(context), client.get(i).getLocCode());
					}
					database.close();
				}
			}
		} else {
			// With no server codes, every stored location goes through the dropped-location path.
			if(client != null  && client.size() > 0){
				for (int i = 0; i < client.size(); i++) {
					RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
					boolean hasUpdate = hasUpdatedLocation(client.get(i).getLocCode(), AppUtils.getDriverId(context),database);
					if(hasUpdate){
						database.deleteCafs(AppUtils.getDriverId(context), client.get(i).getLocCode(), "N");
						database.updateLocationFlag(AppUtils.getDriverId(context), client.get(i).getLocCode(), "N");
					} else {
						database.deleteLocation(AppUtils.getDriverId(context), client.get(i).getLocCode());
					}
					database.close();
				}
			}
		}

	}

	/**
	 * The result is limited to rows for the current driver and user IDs.
	 */
	private ArrayList<LocationWiseCAFDetails> loadStoredLocations(){
		ArrayList<LocationWiseCAFDetails> result = null;
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
		result = database.getLocations(AppUtils.getDriverId(context),AppUtils.getUserId(context));
		database.close();
		return result;
	}

	/**
	 * Asks hasUpdatedCafs, with "Y", whether the location has matching CAF rows. The caller's open
	 * database is used and left open.
	 */
	private boolean hasUpdatedLocation(String loc_code,String driver_id,RetailerCafPickupDatabase database){
		return database.hasUpdatedCafs(driver_id,loc_code,"Y");
	}

	private void markVisible(String locationCode){
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
		database.updateLocationFlag(AppUtils.getDriverId(context), locationCode, "Y");
		database.close();
	}

}
