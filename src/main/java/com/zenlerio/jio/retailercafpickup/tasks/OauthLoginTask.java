/*
 * Runs an OAuth login with the given credentials on a background thread. On the main thread it
 * passes the returned token to LoginOauthActivity.handleLoginResponse. The call is made only when
 * the host is a LoginOauthActivity; otherwise, and whenever the token comes back null, the
 * progress dialog is simply dismissed and nothing else happens.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;

public class OauthLoginTask extends AsyncTask<Void, Void, Void>{
	
	private SherlockFragmentActivity activity;
	/**
	 * Written on the background thread and read in onLoginResult; null means there is no token to
	 * hand on.
	 */
	private String token = null;
	/**
	 * Kept as Object and handed to oauthLogin unchanged.
	 */
	private Object credentials;
	private ProgressDialog progressDialog;
	
	public OauthLoginTask(SherlockFragmentActivity activity, Object credentials){
		this.activity = activity;
		this.credentials = credentials;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress("Loading please wait....");
    }
	
	 @Override
	 protected Void doInBackground(Void... params) {
	     return performLogin(params);
	 }
	
	 protected Void performLogin(Void... params) {
		// For any other host the login call is skipped, so token stays null.
		if(activity instanceof LoginOauthActivity){
			token = new OAuthClient().oauthLogin(activity, credentials);
		}
		return null;
	 }

	 @SuppressLint("NewApi")
	 @Override
	 protected void onPostExecute(Void result) {
	     onLoginResult(result);
	 }

	 protected void onLoginResult(Void result) {
		dismissProgress();
		if(token != null){
			((LoginOauthActivity)activity).handleLoginResponse(token);
		}
	 }
	 
	 private void dismissProgress() {
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	    }

    private void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(activity, "", message, true, false, null);
    }
}
