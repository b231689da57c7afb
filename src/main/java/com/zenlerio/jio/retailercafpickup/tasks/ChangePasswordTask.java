/*
 * Sends a password change or reset request on a background thread and turns the reply into UI on
 * the main thread. onPreExecute shows a progress dialog, requestChange stores the raw reply in
 * response, and onChangeResult reads that shared field once the work ends. A reply counts as
 * success only when its JSON "success" is true and its text has no "errors". A reset success opens
 * the host activity's change-password dialog for userId, and a plain change shows a confirm
 * dialog. Any other reply shows the first error's details or reason, or a generic message.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.CustomLoginActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog.Listener;
import com.zenlerio.jio.retailercafpickup.model.HttpResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordTask extends AsyncTask<Void, Void, Void>{
	
	private Context context;
	private ProgressDialog progressDialog;
	private CancelableDialog messageDialog;
	/**
	 * Raw reply text, written on the background thread and read only in onChangeResult; null or
	 * empty means nothing usable came back.
	 */
	private String response;
	private boolean isReset;
	private String requestJson;
	private String userId;
	
	public Listener dialogListener;
	
	public ChangePasswordTask(Context context, boolean isReset, String requestJson, String userId){
		this.context = context;
		this.requestJson = requestJson;
		this.isReset = isReset;
		this.userId = userId;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress("Loading please wait....");
    }
	
	 @Override
	 protected Void doInBackground(Void... params) {
	     return requestChange(params);
	 }
	
	 protected Void requestChange(Void... params) {
		 // The same call serves both a reset and a change; isReset and the caller's JSON are
		 // passed through unchanged.
		 response = new OAuthClient().requestOtp(context, requestJson, isReset);
		return null;
	 }

	 @SuppressLint("NewApi")
	 @Override
	 protected void onPostExecute(Void result) {
	     onChangeResult(result);
	 }

	 protected void onChangeResult(Void result) {
		dismissProgress();
		if(response != null && !response.equalsIgnoreCase("")){
			boolean successReponse = false;
			try {
				JSONObject responseObject = new JSONObject(response);
				// getBoolean throws when "success" is missing or not a boolean, and the catch
				// leaves successReponse false, so such a reply goes to the error branch below.
				successReponse = responseObject.getBoolean("success");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The "errors" check is a substring test on the whole reply, so the word anywhere in
			// it, even inside a message value, sends a success=true reply to the error branch.
			if(successReponse && !response.contains("errors")){
				if(successReponse){
					// A reset moves on to the change-password dialog for the given user id. A
					// plain change only reports success.
					if(isReset){
						// A context that is neither CustomLoginActivity nor LoginMagActivity is
						// cast to LoginOauthActivity, so a reset must be started from one of these
						// three activities.
						if (context instanceof CustomLoginActivity) {
							((CustomLoginActivity) context).showChangePasswordDialog(userId);
						} else if (context instanceof LoginMagActivity) {
							((LoginMagActivity) context).showChangePasswordDialog(userId);
						} else {
							((LoginOauthActivity) context).showChangePassDialog(userId);
						}
					}else{
						showResultMessage("Your password has been changed successfully. Please login in with new password.", true);
					}
				}else{
					showResultMessage("Something went wrong. Please try again later.", false);
				}
			}else{
				try{
					HttpResponseModel errorResponse = new Gson().fromJson(response, HttpResponseModel.class);
					// Only the first error is shown; a null or empty errors list throws here, and
					// the catch below falls back to the generic message.
					String details = errorResponse.getErrors().get(0).getDetails();
					String reason = errorResponse.getErrors().get(0).getReason();
					// Details win over reason; reason is used only when details is null or empty.
					if(details!= null && !details.equalsIgnoreCase("")){
						AppUtils.showMessageDialog(context, details);
					}else if(reason != null && !reason.equalsIgnoreCase("")){
						AppUtils.showMessageDialog(context, reason);
					}else{
						AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
					}
				}catch(Exception e){
					AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
				}
			}
		}else{
			showResultMessage("Something went wrong. Please try again later.", false);
		}
	 }
	 
	 private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        // The arguments true and false make the dialog indeterminate and not cancelable, so it
        // stays until dismissProgress runs in onChangeResult.
        progressDialog = ProgressDialog.show(context, "", message, true, false, null);
    }
    
    private void showResultMessage(String message, final boolean success){
    	// The listener reads messageDialog only when a button is pressed, after the assignment
    	// below has run. success is captured, so only a successful change clears the fields or
    	// closes the dialogs, and only on CustomLoginActivity or LoginOauthActivity; other hosts
    	// only lose the message dialog.
    	dialogListener = new Listener() {
			
			@Override
			public void onConfirm() {
				messageDialog.dismiss();
				if (context instanceof CustomLoginActivity) {
					if(success){
						((CustomLoginActivity) context).clearFields();
					}
				} else if (context instanceof LoginOauthActivity) {
					if(success){
						((LoginOauthActivity) context).dismissDialogs();
					}
				}
			}
			
			@Override
			public void onCancel() {
				messageDialog.dismiss();
			}
		};
		messageDialog = new CancelableDialog(context, dialogListener, message, false, "OK",
		"CANCEL");
		messageDialog.show();
    }
}
