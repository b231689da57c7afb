/*
 * Sends a logout request over the transport that AppConfig.SUBMIT_METHOD names, then interprets
 * the reply. The four-argument constructor stores its inputs and sends at once. Except in LOCAL
 * mode, the reply goes to a fresh LogoutHandler built with the empty constructor, so
 * handleLogoutResponse must refill context, activity and fragment from its arguments before using
 * them. On success, the calling screen, recognised by the type of its context, continues with its
 * own logout or sync step. On failure, a dialog shows the server message or a default text.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.webservice.WebServiceTask;
import com.zenlerio.jio.retailercafpickup.mag.SecoApiCaller;
import com.zenlerio.jio.retailercafpickup.model.LogoutRequestModel;
import com.zenlerio.jio.retailercafpickup.model.LogoutResponseModel;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.callback.LogoutCallback;

public class LogoutHandler implements LogoutCallback {

	private LogoutRequestModel request;
	private Context context;
	private SherlockFragmentActivity activity;
	private SherlockFragment fragment;

	public LogoutHandler(){

	}

	/**
	 * Building an instance with this constructor is what sends the request, so each construction
	 * makes one logout call.
	 */
	public LogoutHandler (LogoutRequestModel request,SherlockFragmentActivity activity,Context context, SherlockFragment fragment){

		this.request = request;
		this.context = context;
		this.activity = activity;
		this.fragment = fragment;

		sendLogout();

	}

	private void sendLogout() {
		if(AppUtils.isNetworkAvailable(context)){
			Gson gson = new Gson();
			String requestString = gson.toJson(request);

			// Modes are matched ignoring case. An unrecognised SUBMIT_METHOD sends nothing and
			// shows nothing.
			if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("OAUTH")){
				OAuthClient authClient = new OAuthClient();
				authClient.executeRequest(activity,context, requestString, new LogoutHandler(), "authenticate", fragment, null, "?action=logout", "METHOD5",null,null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("MAG3.0")){
				SecoApiCaller apiCaller = new SecoApiCaller();
				apiCaller.execute(activity,context, requestString, new LogoutHandler(), "authenticate", fragment, null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("RIL_LOGIKART")){
				WebServiceTask task = new WebServiceTask();
				task.execute(activity,context, requestString, new LogoutHandler(), "LogoutUser", fragment, null);
			} else if(AppConfig.SUBMIT_METHOD.equalsIgnoreCase("LOCAL")){
				// LOCAL mode reads a bundled asset as the reply and handles it on this same
				// instance. It still runs only when isNetworkAvailable returns true.
				String response = AppUtils.readAssetText(context, "data/logout_response.json");
				handleLogoutResponse(activity,context, response, null, fragment);
			}
		} else {
			// Without network, the message is shown only when a fragment was given.
			if(fragment != null){
				AppUtils.showMessageDialog(context, "No network available");
			}
		}
	}


	public void handleLogoutResponse(SherlockFragmentActivity activity,Context context, String response, String error, Object object) {
		this.context = context;
		this.activity = activity;
		// The callback object must be a SherlockFragment or null. Any other type throws
		// ClassCastException before the reply is examined.
		this.fragment = (SherlockFragment) object;
		if(error != null){
			// When both activity and fragment are null, an error is dropped without a dialog.
			if(activity != null || fragment != null){
				AppUtils.showMessageDialog(context, error);
			}
		} else {

			Gson gson = new Gson();
			try {
				LogoutResponseModel logoutResponse = gson.fromJson(response, LogoutResponseModel.class);
				if(logoutResponse != null){
					if(logoutResponse.isIsSuccess()){
						if(context != null){
							// Only these three screen types react to a successful logout. Any
							// other context, or a null one, gets no feedback.
							if(context instanceof MenuChangeActivity){
								((MenuChangeActivity)context).handleLogoutResult(true);
							} else if(context instanceof LoginOauthActivity){
								((LoginOauthActivity)context).syncData();
							} else if(context instanceof LoginMagActivity){
								((LoginMagActivity)context).syncData();
							}
						} 
						
					} else {
						if(activity != null || fragment != null){
							// A null or empty server message falls back to the default logout
							// error.
							if(logoutResponse.getMessage() != null && !(logoutResponse.getMessage().equalsIgnoreCase(""))){
								AppUtils.showMessageDialog(context, logoutResponse.getMessage());
							} else {
								AppUtils.showMessageDialog(context, "Error in logout,please try again...");
							}
						}
					}
				}else {
					if(activity != null || fragment != null){
						AppUtils.showMessageDialog(context, "Error in logout,please try again...");
					}
				}
			} catch (Exception e) {
				// A malformed JSON reply is reported the same way as a failed logout.
				e.printStackTrace();
				if(activity != null || fragment != null){
					AppUtils.showMessageDialog(context, "Error in logout,please try again...");
				}
			}
		}	
	}

}
