/*
 * Saves the scanned CAF details for one location code into the local database on a background
 * thread, then tells the ScanCafFragment to go back to the locations list. A progress dialog that
 * cannot be cancelled covers the write. The database helper uses the activity passed in, while the
 * dialog uses the fragment's activity.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.fragment.ScanCafFragment;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;

public class SaveCafTask extends AsyncTask<Void, Void, String>{
	
	private SherlockFragment fragment;
	private SherlockFragmentActivity activity;
	private Context context;
	private LocationWiseCAFDetails cafDetails;
	private String locationCode;
	private ProgressDialog progressDialog;
	
	public SaveCafTask(SherlockFragmentActivity activity, SherlockFragment fragment, Context context, LocationWiseCAFDetails cafDetails, String locationCode){
		this.fragment = fragment;
		this.context = context;
		this.cafDetails = cafDetails;
		this.activity = activity;
		this.locationCode = locationCode;
	}
	
	@Override
    protected void onPreExecute() {
		showProgress("Saving data...");
        super.onPreExecute();
    }

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return saveCafDetails(params);
	}
	
	protected void deliverResult(String result) {
        dismissProgress();
        ((ScanCafFragment) fragment).goToLocations(result);
    }
	
	 protected String saveCafDetails(Void... params) {
		RetailerCafPickupDatabase dataSource = new RetailerCafPickupDatabase(activity);
		dataSource.open();
		// The argument order here is user id, then driver id, while the loading tasks pass driver
		// id first.
		dataSource.saveCafs(cafDetails, AppUtils.getUserId(context),AppUtils.getDriverId(context), locationCode);
		dataSource.close();
		// The result is always null, so goToLocations always receives null.
		return null;
	 }
	
	private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        // The dialog is not cancelable, so it stays until deliverResult dismisses it.
        progressDialog = ProgressDialog.show(fragment.getSherlockActivity(), "", message, true, false, null);
    }
}
