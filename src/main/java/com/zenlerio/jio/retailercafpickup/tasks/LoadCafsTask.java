/*
 * Loads the CAF list for one pickup location from the local database on a background thread and
 * hands it to the fragment that started it. A progress dialog that cannot be cancelled covers the
 * read and is removed just before delivery. The fragment passed in must be a ScanCafFragment, or
 * the cast in deliverCafs fails.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.fragment.ScanCafFragment;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;

import java.util.ArrayList;

public class LoadCafsTask extends AsyncTask<Void, Void, ArrayList<AssignedCAFs>>{
	
	private SherlockFragment fragment;
	private Context context;
	private String locationId;
	private ProgressDialog progressDialog;
	
	public LoadCafsTask(SherlockFragment fragment, Context context, String locationId){
		this.fragment = fragment;
		this.context = context;
		this.locationId = locationId;
	}
	
	@Override
    protected void onPreExecute() {
        showProgress("Fetching data...");
        super.onPreExecute();
    }

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(ArrayList<AssignedCAFs> result) {
		deliverCafs(result);
	}
	
	@Override
	protected ArrayList<AssignedCAFs> doInBackground(Void... params) {
		return loadCafs(params);
	}
	
	protected void deliverCafs(ArrayList<AssignedCAFs> result) {
        // The dialog is dismissed before refreshLocation runs, and whatever getCafs returned, null
        // included, is passed on unchanged.
        dismissProgress();
        ((ScanCafFragment) fragment).refreshLocation(result);
    }
	
	protected ArrayList<AssignedCAFs> loadCafs(Void... params) {
		// The database helper is built from the fragment's activity, while the driver and user ids
		// come from context.
		RetailerCafPickupDatabase dataSource = new RetailerCafPickupDatabase(fragment.getSherlockActivity());
		dataSource.open();
		// The query is narrowed by driver id, user id, this task's location id and the flag "N",
		// passed as given.
		ArrayList<AssignedCAFs> cafs = dataSource.getCafs(AppUtils.getDriverId(context),AppUtils.getUserId(context), locationId, "N");
		// The connection is opened and closed within this one background call, so no connection
		// outlives the task.
		dataSource.close();
		return cafs;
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
        progressDialog = ProgressDialog.show(fragment.getSherlockActivity(), "", message, true, false, null);
    }
}
