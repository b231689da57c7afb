/*
 * Logs the user out through OAuthClient on a background thread and marks the stored login as not
 * remembered. Then, on the main thread, it clears the logged-in state and hands control back to
 * the host activity. loggedOut is set to true in onLogoutResult whatever the remote call did. The
 * host must be a LoginOauthActivity or a MenuChangeActivity, or the cast in onLogoutResult fails.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;

public class LogoutTask extends AsyncTask<Void, Void, Void>{
	
	private SherlockFragmentActivity activity;
	private boolean loggedOut;
	private boolean rememberMe;
	private ProgressDialog progressDialog;
	
	public LogoutTask(SherlockFragmentActivity activity, boolean rememberMe){
		this.activity = activity;
		this.rememberMe = rememberMe;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress("Loggin out..");
    }
	
	 @Override
	 protected Void doInBackground(Void... params) {
	     return performLogout(params);
	 }

	 @SuppressLint("NewApi")
	 @Override
	 protected void onPostExecute(Void result) {
	     onLogoutResult(result);
	 }

	 protected void onLogoutResult(Void result) {
		dismissProgress();
		// These resets run on the main thread after the background work, whatever oauthLogout
		// returned, so the app always ends up logged out locally.
		loggedOut = true;
		AppConfig.locationListShown = false;
		AppUtils.setLoggedIn(activity,false);
		// The login screen also gets rememberMe and the user id, while the menu screen gets only
		// the flag.
		if(activity instanceof LoginOauthActivity){
			((LoginOauthActivity) activity).handlePassKeyDeleted(loggedOut,rememberMe,AppUtils.getUserId(activity));
		}else{
			((MenuChangeActivity) activity).handleLogout(loggedOut);
		}
	 }
	 
	protected Void performLogout(Void... params) {
		new OAuthClient().oauthLogout(activity, activity);
		// The saved login is updated after the remote call, on the same background thread.
		clearSavedLogin();
		return null;
	}
	
	private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(activity, "", message, true, false, null);
    }
    
    private void clearSavedLogin(){
		// The model carries only the current user id and remember-me "N"; the two other
		// updateLogin arguments are null.
		LoginInputModel currentLogin = new LoginInputModel();
		currentLogin.setUserName(AppUtils.getUserId(activity));
		currentLogin.setRememberMe("N");
		RetailerCafPickupDatabase dataSource = new RetailerCafPickupDatabase(activity);
		dataSource.open();
		dataSource.updateLogin(currentLogin,null,null);
		dataSource.close();
	}
}
