/*
 * Logs out through the Mobile SSO client in two steps on a background thread, first revoking
 * tokens and then logging off the app, and reports to the host activity on the main thread. The
 * client is obtained in onPreExecute, on the main thread, so it exists before doInBackground uses
 * it. The local logged-in state, saved login and location list flag are cleared only when the
 * logoff step returns. loggedOut records that outcome for LoginMagActivity or MenuChangeActivity.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ca.mas.core.MobileSso;
import com.ca.mas.core.MobileSsoFactory;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;

public class MagLogoutTask extends AsyncTask<Void, Void, Void>{
	private SherlockFragmentActivity activity;
	private MobileSso magClient;
	private boolean loggedOut;
	private boolean rememberMe;
	private ProgressDialog progressDialog;
	
	public MagLogoutTask(SherlockFragmentActivity activity, boolean rememberMe){
		this.activity = activity;
		this.rememberMe = rememberMe;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress("Loggin out..");
        // This runs after showProgress and before doInBackground, so magClient is non-null in
        // revokeTokens and logoutSession.
        initMagClient();
    }
	
	 @Override
	 protected Void doInBackground(Void... params) {
	     return performLogout(params);
	 }
	 
	 private void initMagClient(){
		 // The client is fetched only if this instance does not yet hold one.
		 if(magClient == null){
			 magClient = MobileSsoFactory.getInstance(activity);
		 }
	 }

	 @SuppressLint("NewApi")
	 @Override
	 protected void onPostExecute(Void result) {
	     onLogoutResult(result);
	 }

	 protected void onLogoutResult(Void result) {
		 dismissProgress();	 
		// This method changes no state itself; it only reports loggedOut, which is false when
		// logoffApp threw.
		if(activity instanceof LoginMagActivity){
			((LoginMagActivity) activity).handlePassKeyDeleted(loggedOut,rememberMe,AppUtils.getUserId(activity));
		}else{
			((MenuChangeActivity) activity).handleLogout(loggedOut);
		}
	 }
	 
	 protected Void performLogout(Void... params) {
		// Tokens are revoked first; a failure there is only logged, so logoffApp is still
		// attempted.
		revokeTokens();
		logoutSession();
		return null;
	 }
	 
	 private void revokeTokens(){
		 try {
			magClient.logout(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * If logoffApp throws, the rest of this block is skipped. loggedOut then stays false, and the
	  * logged-in flag, saved login and location list flag keep their values.
	  */
	 private void logoutSession(){
		 try {
			magClient.logoffApp();
			AppUtils.setLoggedIn(activity, false);
			loggedOut = true;
			clearSavedLogin();
			AppConfig.locationListShown = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a later dismissProgress skip the already dismissed dialog.
            progressDialog = null;
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(activity, "", message, true, false, null);
    }
    
    private void clearSavedLogin(){
		LoginInputModel currentLogin = new LoginInputModel();
		// The model carries the current user id and remember-me "N"; the other two updateLogin
		// arguments are null.
		currentLogin.setUserName(AppUtils.getUserId(activity));
		currentLogin.setRememberMe("N");
		RetailerCafPickupDatabase dataSource = new RetailerCafPickupDatabase(activity);
		dataSource.open();
		dataSource.updateLogin(currentLogin,null,null);
		dataSource.close();
	}
}
