/*
 * Uploads the driver's locally stored CAF pickup details to a server, then tidies the local
 * database and moves the app to the next screen according to the sync type string. The constructor
 * sets the shared AppConfig.cafUploadRunning flag and calls run. run builds the request from the
 * database through loadLocationDetails and the three extract methods, then hands its JSON to
 * OAuthClient with a new CafPickupSync as the callback. onResponse reloads the caller's state from
 * its arguments and, on success, runs saveLocalUpdates and then updateVisibility before branching
 * on syncType. When there is nothing to send or no network, run ends the sync at once, and the two
 * active-elsewhere methods wipe the database and session once the user confirms.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.LoginLogikartActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.callback.FragmentResponseCallback;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.fragment.PickupLocationsListFragment;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.webservice.WebServiceTask;
import com.zenlerio.jio.retailercafpickup.mag.SecoApiCaller;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.UpdateCAFPickupDetailRequest;
import com.zenlerio.jio.retailercafpickup.model.UpdateCAFPickupDetailResponse;

import java.util.ArrayList;

public class CafPickupSync implements FragmentResponseCallback
{
	/**
	 * Set only by showActiveElsewhereDialog, whose handlers dismiss through the dialog field, so
	 * the two fields always belong to the same call.
	 */
	public CancelableDialog.Listener callback;
	private Context context;
	/**
	 * Only stored and passed on to OAuthClient and back into onResponse; no method here reads it
	 * for its own work.
	 */
	private Context appContext;

	private boolean showDialog;
	private String syncType;
	private SherlockFragmentActivity activity;
	private SherlockFragment fragment;
	/**
	 * Built by run, or in the callback instance cast from onResponse's argument; saveLocalUpdates,
	 * updateVisibility and the location helpers read its driver ID and location list, so it must
	 * be set before any of them runs.
	 */
	private UpdateCAFPickupDetailRequest request;
	/**
	 * The listener's handlers call dismiss on this field, so it has to be assigned before the
	 * dialog is shown, as showActiveElsewhereDialog does.
	 */
	private CancelableDialog dialog;


	/**
	 * Builds an empty instance used only as the response callback. It does no work; onResponse
	 * fills every field from its own arguments.
	 */
	public CafPickupSync()
	{

	}

	/**
	 * Starts the sync immediately. The context must be of the type that the chosen syncType later
	 * casts to, for example MenuChangeActivity for "LOGOUT BULK", or the cast throws
	 * ClassCastException.
	 */
	public CafPickupSync(Context context, String syncType,
			boolean showDialog, SherlockFragmentActivity activity, SherlockFragment fragment, Context appContext)
	{
		// The upload flag stays on while a request is in flight. Every path that finishes the sync turns
		// it off again, so any new exit path must do the same.
		AppConfig.cafUploadRunning = true;

		this.context = context;
		this.syncType = syncType;
		this.showDialog = showDialog;
		this.activity = activity;
		this.fragment = fragment;
		this.appContext = appContext;

		// Called last so context and syncType are already set when buildRequest and the branches
		// read them.
		run();
	}

	private void run()
	{
		// A null request means the database returned no locations with CAFs, which leads to the
		// branches that finish the caller's flow without a server call.
		request = buildRequest();

		if(request != null)
		{
			if (AppUtils.isNetworkAvailable(context))
			{
				Gson gson = new Gson();
				String jsonText;

				// the auth type is fixed to OAUTH
				if ("OAUTH".equalsIgnoreCase("OAUTH"))
				{
					// The request object is passed alongside its JSON so that onResponse can cast
					// that argument back to UpdateCAFPickupDetailRequest and reuse its location
					// list and driver ID.
					jsonText = gson.toJson(request);
					// The callback is a fresh instance, not this one. All state it needs travels
					// in the arguments that come back to onResponse.
					new OAuthClient().executeRequest(activity, context, jsonText, new CafPickupSync(), "updatecafpickupdetails", request, syncType,
							null, "METHOD4", fragment, appContext);
				}
				else if ("OAUTH".equalsIgnoreCase("MAG3.0"))
				{
					jsonText = gson.toJson(request);
					new SecoApiCaller().execute(activity, context, jsonText, new CafPickupSync(), "updatecafpickupdetails", request, syncType);
				}
				else if ("OAUTH".equalsIgnoreCase("RIL_LOGIKART"))
				{
					jsonText = gson.toJson(request);
					new WebServiceTask().execute(activity, context, jsonText, new CafPickupSync(), "UpdateCAFPickupDetails", request, syncType);
				}
				else if ("OAUTH".equalsIgnoreCase("LOCAL"))
				{
					jsonText = gson.toJson(request);
					onResponse(context, jsonText, null, request, syncType, activity,
							fragment, appContext);
				}
			}
			else
			{
				// This path ends the sync without sending anything, so the flag is cleared here; a
				// background bulk sync fails silently, while every other type shows a message.
				AppConfig.cafUploadRunning = false;
				if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
					AppUtils.showMessageDialog(context, "No Network");
			}
		}
		else
		{
			// nothing to upload, continue the caller's flow


			AppConfig.cafUploadRunning = false;

			// For the INAD service type the alert appears only when MenuChangeActivity is the top
			// activity of the running task; otherwise the sync simply ends.
			if(syncType.equalsIgnoreCase("INAD_GET_RETAILER_CAF_DETAILS_SERVICE"))
			{
				if(isMenuChangeActivityRunning())
				{
					showActiveElsewhereAlert();
				}
			}
			else if(syncType.equalsIgnoreCase("INAD_LOGINOAUTH"))
			{
				// INAD_LOGINOAUTH needs context to be a LoginOauthActivity and INAD_PICKUPLIST
				// needs fragment to be a PickupLocationsListFragment, or the cast throws.
				LoginOauthActivity loginOauthActivity = (LoginOauthActivity) context;
				loginOauthActivity.showForcedLogoutDialog();
			}
			else if(syncType.equalsIgnoreCase("INAD_PICKUPLIST"))
			{
				PickupLocationsListFragment locationsListFragment = (PickupLocationsListFragment) fragment;
				locationsListFragment.showForcedLogoutDialog();
			}
			else if(syncType.equalsIgnoreCase("MANUAL"))
			{
				AppUtils.showMessageDialog(context, "All data is already updated on server");
			}
			else if(syncType.equalsIgnoreCase("LOGOUT BULK"))
			{
				MenuChangeActivity menuChangeActivity = (MenuChangeActivity) context;

				menuChangeActivity.logout(true);
			}
			else if(syncType.equalsIgnoreCase("LOGIN BULK"))
			{
				// The type test is made on activity but the cast is made on context, so both must
				// refer to the same object; with a null activity nothing happens.
				if(activity != null)
				{
					if (activity instanceof LoginLogikartActivity)
					{
						LoginLogikartActivity loginLogikartActivity = (LoginLogikartActivity) context;
						loginLogikartActivity.logoutAndExit(context);
					}
					else
					{
						// Anything that is neither a Logikart nor an OAuth login activity is cast
						// to LoginMagActivity.
						if (activity instanceof LoginOauthActivity)
							((LoginOauthActivity) context).logout();
						else
							((LoginMagActivity) context).logout();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the list is null or empty. Otherwise it returns a request carrying the
	 * driver ID, device ID, app version and every loaded location; for example, two locations give
	 * a request with both.
	 */
	private UpdateCAFPickupDetailRequest buildRequest()
	{
		UpdateCAFPickupDetailRequest updateCAFPickupDetailRequest = null;

		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetails = loadLocationDetails();

		if(locationWiseCAFDetails != null && locationWiseCAFDetails.size() > 0)
		{
			updateCAFPickupDetailRequest = new UpdateCAFPickupDetailRequest();
			updateCAFPickupDetailRequest.setDriverID(AppUtils.getDriverId(context));
			updateCAFPickupDetailRequest.setDeviceID(AppUtils.getDeviceId(context));
			updateCAFPickupDetailRequest.setVersion(AppUtils.getAppVersion(context));
			updateCAFPickupDetailRequest.setLocationWiseCAFDetails(locationWiseCAFDetails);
		}

		return updateCAFPickupDetailRequest;
	}

	/**
	 * Reads the locations with their assigned CAFs for the current driver and user, then regroups
	 * each location's CAFs into typed lists for upload.
	 */
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> loadLocationDetails()
	{
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails> locationWiseCAFDetailsList = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails>();

		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();

		locationWiseCAFDetailsList = db.getLocationsWithCafs(AppUtils.getDriverId(context), AppUtils.getUserId(context), "Y");

		// Closed before the loop, so no database handle stays open while the lists are rebuilt.
		db.close();

		// split assigned CAFs into excess, scheduled and short lists

		if(locationWiseCAFDetailsList != null && locationWiseCAFDetailsList.size() > 0)
		{
			for(int i=0; i<locationWiseCAFDetailsList.size(); i++)
			{
				if(locationWiseCAFDetailsList.get(i).getAssignedCAFs() != null && locationWiseCAFDetailsList.get(i).getAssignedCAFs().size() > 0)
				{
					// Example: assigned types [C, E, S, C] give one excess, two scheduled and one
					// short entry; a CAF of any other type lands in no list.
					locationWiseCAFDetailsList.get(i).setExcessCAF(extractExcessCAFs(locationWiseCAFDetailsList.get(i).getAssignedCAFs()));
					locationWiseCAFDetailsList.get(i).setScheduledCAF(extractScheduledCAFs(locationWiseCAFDetailsList.get(i).getAssignedCAFs()));
					locationWiseCAFDetailsList.get(i).setShortCAF(extractShortCAFs(locationWiseCAFDetailsList.get(i).getAssignedCAFs()));
					// Cleared only after all three extracts, because extracting after the clear
					// would yield empty lists. The assigned list therefore reaches the JSON empty,
					// and only the typed lists carry data.
					locationWiseCAFDetailsList.get(i).getAssignedCAFs().clear();
				}
			}
		}

		return locationWiseCAFDetailsList;
	}

	/**
	 * Collects the CAFs of type "C", compared case-insensitively, copying the CAF number and
	 * scanned time. A null CAF type throws NullPointerException.
	 */
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ScheduledCAF> extractScheduledCAFs(ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> assignedCAFs)
	{
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ScheduledCAF> scheduledCAFs = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ScheduledCAF>();

		for(int i=0; i<assignedCAFs.size(); i++)
		{
			if(assignedCAFs.get(i).getCAFType().equalsIgnoreCase("C"))
			{
				// ScheduledCAF is a non-static inner class and needs an enclosing instance, so a
				// throwaway response and location object is built for each CAF only to create it.
				GetPickupLocationDetailsResponse pickupLocationDetailsResponse = new GetPickupLocationDetailsResponse();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails locationWiseCAFDetails = pickupLocationDetailsResponse.new LocationWiseCAFDetails();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ScheduledCAF scheduledCAF = locationWiseCAFDetails.new ScheduledCAF();
				scheduledCAF.setCAFNo(assignedCAFs.get(i).getCAFNo());
				scheduledCAF.setScannedDateTime(assignedCAFs.get(i).getScannedDateTime());
				scheduledCAFs.add(scheduledCAF);
			}
		}

		return scheduledCAFs;
	}

	/**
	 * Collects the CAFs of type "E" with their number and scanned time, in the same way as the
	 * scheduled list.
	 */
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ExcessCAF> extractExcessCAFs(ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> assignedCAFs)
	{
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ExcessCAF> excessCAFs = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ExcessCAF>();

		for(int i=0; i<assignedCAFs.size(); i++)
		{
			if(assignedCAFs.get(i).getCAFType().equalsIgnoreCase("E"))
			{
				GetPickupLocationDetailsResponse pickupLocationDetailsResponse = new GetPickupLocationDetailsResponse();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails locationWiseCAFDetails = pickupLocationDetailsResponse.new LocationWiseCAFDetails();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ExcessCAF excessCAF = locationWiseCAFDetails.new ExcessCAF();
				excessCAF.setCAFNo(assignedCAFs.get(i).getCAFNo());
				excessCAF.setScannedDateTime(assignedCAFs.get(i).getScannedDateTime());
				excessCAFs.add(excessCAF);
			}
		}

		return excessCAFs;
	}

	/**
	 * Collects the CAFs of type "S", copying the reason instead of the scanned time.
	 */
	private ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ShortCAF> extractShortCAFs(ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs> assignedCAFs)
	{
		ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ShortCAF> shortCAFs = new ArrayList<GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ShortCAF>();

		for(int i=0; i<assignedCAFs.size(); i++)
		{
			if(assignedCAFs.get(i).getCAFType().equalsIgnoreCase("S"))
			{
				GetPickupLocationDetailsResponse pickupLocationDetailsResponse = new GetPickupLocationDetailsResponse();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails locationWiseCAFDetails = pickupLocationDetailsResponse.new LocationWiseCAFDetails();
				GetPickupLocationDetailsResponse.LocationWiseCAFDetails.ShortCAF shortCAF = locationWiseCAFDetails.new ShortCAF();
				shortCAF.setCAFNo(assignedCAFs.get(i).getCAFNo());
				shortCAF.setReason(assignedCAFs.get(i).getReason());
				shortCAFs.add(shortCAF);
			}
		}

		return shortCAFs;
	}

	/**
	 * Restores the state of the instance that made the request.
	 */
	public void onResponse(Context context, String response, String errorMessage, Object request, String syncType,
							   SherlockFragmentActivity activity, SherlockFragment fragment, Context appContext)
	{
		this.context = context;
		this.request = (UpdateCAFPickupDetailRequest) request;
		this.activity = activity;
		this.syncType = syncType;
		this.fragment = fragment;
		this.appContext = appContext;

		// A non-null errorMessage ends the sync without parsing the response; a background bulk
		// sync shows nothing.
		if(errorMessage != null)
		{
			AppConfig.cafUploadRunning = false;
			if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
				AppUtils.showMessageDialog(context, errorMessage);
		}
		else
		{
			try
			{
				Gson gson = new Gson();
				// Gson returns null for a null or empty response, which leads to the generic error
				// branch, while malformed JSON throws and is handled by the outer catch.
				UpdateCAFPickupDetailResponse updateCAFPickupDetailResponse = gson.fromJson(response, UpdateCAFPickupDetailResponse.class);

				try
				{
					if (updateCAFPickupDetailResponse != null)
					{
						// Only a response that reports success changes local data, and
						// saveLocalUpdates runs before updateVisibility; both rely on this.request
						// having been restored above.
						if (updateCAFPickupDetailResponse.isIsSuccessful())
						{
							saveLocalUpdates();

							updateVisibility();

							AppConfig.cafUploadRunning = false;

							// The INAD types are handled before the active-device check, so they
							// show their own dialogs whatever that flag says. A background upload has
							// no activity for the dialog, so it takes the service's alert.
							if(syncType.equalsIgnoreCase("INAD_GET_RETAILER_CAF_DETAILS_SERVICE")
									|| (syncType.equalsIgnoreCase("BACKGROUND BULK") && !updateCAFPickupDetailResponse.isIsActiveDevice()))
							{
								if(isMenuChangeActivityRunning())
								{
									showActiveElsewhereAlert();
								}
							}
							else if(syncType.equalsIgnoreCase("INAD_PICKUPLIST"))
							{
								PickupLocationsListFragment locationsListFragment = (PickupLocationsListFragment) fragment;
								locationsListFragment.showForcedLogoutDialog();
							}
							else if(syncType.equalsIgnoreCase("INAD_LOGINOAUTH"))
							{
								LoginOauthActivity loginOauthActivity = (LoginOauthActivity) context;
								loginOauthActivity.showForcedLogoutDialog();
							}
							else if(!updateCAFPickupDetailResponse.isIsActiveDevice())
							{
								showActiveElsewhereDialog();
							}
							else if(syncType.equalsIgnoreCase("MANUAL"))
							{
								MenuChangeActivity menuChangeActivity = (MenuChangeActivity) context;
								menuChangeActivity.showSyncMessage("Data updated on server sucessfully", syncType);
							}
							else if(syncType.equalsIgnoreCase("LOGOUT BULK"))
							{
								MenuChangeActivity menuChangeActivity = (MenuChangeActivity) context;
								menuChangeActivity.logout(true);
							}
							else if(syncType.equalsIgnoreCase("LOGIN BULK"))
							{
								// Unlike run, this branch tests the type of context, not activity.
								if(context instanceof LoginLogikartActivity)
								{
									LoginLogikartActivity loginLogikartActivity = (LoginLogikartActivity) context;
									loginLogikartActivity.logoutAndExit(context);
								}
								else
								{
									if(context instanceof LoginOauthActivity)
										((LoginOauthActivity) context).logout();
									else
										((LoginMagActivity) context).logout();
								}
							}
						}
						else
						{
							AppConfig.cafUploadRunning = false;
							if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
								AppUtils.showMessageDialog(context, updateCAFPickupDetailResponse.getErrorMessage());
						}
					}
					else
					{
						AppConfig.cafUploadRunning = false;
						if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
							AppUtils.showMessageDialog(context, "Some error occur while syncing data on server");
					}
				}
				catch (Exception e)
				{
					// Catches failures from the database updates, casts and navigation. For a
					// background bulk sync the flag is left set here, and the final assignment
					// after the try clears it.
					e.printStackTrace();
					if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
					{
						AppConfig.cafUploadRunning = false;

						AppUtils.showMessageDialog(context, "Some error occur while syncing data on server");
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

				if(!syncType.equalsIgnoreCase("BACKGROUND BULK"))
				{
					AppConfig.cafUploadRunning = false;
					AppUtils.showMessageDialog(context, "Some error occur while syncing data on server");
				}
			}

			// Clears the upload flag on every response path, including those caught above.
			AppConfig.cafUploadRunning = false;
		}
	}

	/**
	 * Passes the sent location list, with the driver and user IDs, to deleteExcessCafs on a
	 * connection opened only for this call.
	 */
	private void saveLocalUpdates()
	{
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();

		db.deleteExcessCafs(request.getLocationWiseCAFDetails(), AppUtils.getDriverId(context), AppUtils.getUserId(context));

		db.close();
	}

	/**
	 * Handles each sent location whose visibility flag is "N": if hasUpdatedCafs reports updated
	 * CAFs it calls hideLocation, otherwise deleteLocation. A null visibility flag throws
	 * NullPointerException, which the inner catch in onResponse handles.
	 */
	private void updateVisibility()
	{
		if(request != null && request.getLocationWiseCAFDetails() != null && request.getLocationWiseCAFDetails().size() > 0)
		{
			for(int i=0; i<request.getLocationWiseCAFDetails().size(); i++)
			{
				if(request.getLocationWiseCAFDetails().get(i) != null && request.getLocationWiseCAFDetails().get(i).getVisibilityFlag().equalsIgnoreCase("N"))
				{
					if(hasUpdatedCafs(request.getLocationWiseCAFDetails().get(i).getLocCode()))
						hideLocation(request.getLocationWiseCAFDetails().get(i).getLocCode());
					else
						deleteLocation(request.getLocationWiseCAFDetails().get(i).getLocCode());
				}
			}
		}
	}

	/**
	 * Uses the driver ID stored in the sent request rather than reading it again through AppUtils,
	 * so the lookup matches the data that was uploaded.
	 */
	private boolean hasUpdatedCafs(String locCode)
	{
		boolean hasUpdated;

		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();

		hasUpdated = db.hasUpdatedCafs(request.getDriverID(), locCode, "Y");

		db.close();

		return hasUpdated;
	}

	/**
	 * Passes "N" to deleteCafs for this driver and location, on its own short-lived connection.
	 */
	private void hideLocation(String locCode)
	{
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();

		db.deleteCafs(request.getDriverID(), locCode, "N");

		db.close();
	}

	/**
	 * Removes the location row for the request's driver through a connection opened and closed
	 * within the call.
	 */
	private void deleteLocation(String locCode)
	{
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();

		db.deleteLocation(request.getDriverID(), locCode);

		db.close();
	}

	/**
	 * OK wipes all tables and the session, then replaces the current screen with
	 * LoginOauthActivity; NO only dismisses the dialog and leaves the data in place. Starting the
	 * login screen uses activity, so activity must be non-null unless context is already
	 * LoginOauthActivity or the app is in the background.
	 */
	public void showActiveElsewhereDialog()
	{
		callback = new CancelableDialog.Listener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();

				RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();
				db.deleteAll();
				db.close();

				AppUtils.clearSession(context);

				// Skips the restart when the user is already on the OAuth login screen, and the
				// check below skips it while the app is in the background.
				if(!(context instanceof LoginOauthActivity))
				{
					if(!(AppUtils.isAppInBackground(context)))
					{
						Intent intent = new Intent(activity, LoginOauthActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};

		dialog = new CancelableDialog(context, callback,
				"OOPS !! You are Active from another device OR You have been forced logged out.  Please Logout from other device first if you",
				false, "OK", "NO");

		dialog.show();
	}

	/**
	 * Built as a TYPE_SYSTEM_ALERT window so it can appear from a non-activity context; this
	 * requires the system alert window permission. It cannot be cancelled, and after the wipe it
	 * sends a local broadcast instead of starting an activity itself.
	 */
	public void showActiveElsewhereAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("OOPS !! You are Active from another device OR You have been forced logged out.  Please Logout from other device first if you")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();

						RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(context).open();
						db.deleteAll();
						db.close();

						AppUtils.clearSession(context);

						broadcastAlert();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Examines only the top activity of the most recent task (getRunningTasks(1)) and compares its
	 * full class name, so a MenuChangeActivity lower in the back stack gives false.
	 */
	private boolean isMenuChangeActivityRunning() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for(ActivityManager.RunningTaskInfo runningTaskInfo : activityManager.getRunningTasks(1))
		{
			if(runningTaskInfo.topActivity.getClassName().equals("com.zenlerio.jio.retailercafpickup.activity" + ".MenuChangeActivity"))
				return true;
		}

		return false;
	}

	/**
	 * LocalBroadcastManager delivers the "BROADCAST_ALERT" intent only to receivers registered
	 * inside this app's process.
	 */
	private void broadcastAlert()
	{
		Intent intent = new Intent("BROADCAST_ALERT");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
