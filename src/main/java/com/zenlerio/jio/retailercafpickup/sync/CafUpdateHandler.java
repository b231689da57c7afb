/*
 * Parses the server's reply to a CAF pickup update and, when the reply reports success, clears the
 * locally stored pending update logs. A failed, empty or unparseable reply ends in a message
 * dialog, but only when the fragment field is non-null.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.callback.UpdateCallback;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.UpdateCAFPickupDetailResponse;

public class CafUpdateHandler implements UpdateCallback {
	
	private SherlockFragment fragment;
	private Context context;

	public void handleUpdateResponse(String response, Context context) {
		
		// The context is stored from the first call only. clearPendingUpdates uses this stored
		// value, while the dialogs use the argument.
		if(this.context == null){
			this.context = context;
		}
		
		// A null response does nothing at all: no clearing and no dialog.
		if(response != null){
			UpdateCAFPickupDetailResponse detailResponse = null;
			try{
				Gson gson = new Gson();
				detailResponse = gson.fromJson(response, UpdateCAFPickupDetailResponse.class);
				if(detailResponse != null){
					if(detailResponse.isIsSuccessful()){
						clearPendingUpdates();
						if(fragment != null){
							AppUtils.showMessageDialog(context, "Data updated on server sucessfully");
						}
					} else {
						if(fragment != null){
							// A null or empty server message falls back to the generic text.
							if(detailResponse.getErrorMessage()!= null && !(detailResponse.getErrorMessage().equalsIgnoreCase(""))){
								AppUtils.showMessageDialog(context, detailResponse.getErrorMessage());
							} else {
								AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
							}
						}
					}
				} else {
					if(fragment != null){
						AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
					}
				}
			} catch(Exception ex){
				// A JSON parse error, or a failure while clearing the logs, lands here and is
				// reported with the generic message.
				ex.printStackTrace();
				if(fragment != null){
					AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
				}
			}
		}
		
	}
	
	private void clearPendingUpdates(){
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
		database.clearLogs();
		database.close();
	}

}
