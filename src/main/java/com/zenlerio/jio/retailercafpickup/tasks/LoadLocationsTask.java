/*
 * Builds the pickup locations for the current driver and user from the local database on a
 * background thread. The list goes to PickupLocationsListFragment.showLocations together with
 * forceRefresh. showLoader decides whether a progress dialog that cannot be cancelled is shown and
 * later dismissed; when it is false the read runs with no dialog. Location codes come from two
 * queries and are merged without duplicates, then turned into location details in one lookup.
 */
package com.zenlerio.jio.retailercafpickup.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.fragment.PickupLocationsListFragment;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;

import java.util.ArrayList;

public class LoadLocationsTask extends AsyncTask<Void, Void, ArrayList<LocationWiseCAFDetails>>{
	
	private SherlockFragment fragment;
	private Context context;
	private ProgressDialog progressDialog;
	private boolean showLoader;
	private boolean forceRefresh;
	
	public LoadLocationsTask(SherlockFragment fragment, Context context, boolean showLoader, boolean forceRefresh){
		this.fragment = fragment;
		this.context = context;
		this.showLoader = showLoader;
		this.forceRefresh = forceRefresh;
	}
	
	@Override
    protected void onPreExecute() {
		if(showLoader){
			showProgress("Loading please wait....");
		}
        super.onPreExecute();
    }

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(ArrayList<LocationWiseCAFDetails> result) {
		deliverLocations(result);
	}
	
	@Override
	protected ArrayList<LocationWiseCAFDetails> doInBackground(Void... params) {
		return loadLocations(params);
	}
	
	protected void deliverLocations(ArrayList<LocationWiseCAFDetails> result) {
        // This matches onPreExecute, so the dialog is dismissed only when one was shown.
        if(showLoader){
        	dismissProgress();
        }
		((PickupLocationsListFragment) fragment).showLocations(result, forceRefresh);
    }
	
	protected ArrayList<LocationWiseCAFDetails> loadLocations(Void... params) {		
		RetailerCafPickupDatabase dataSource = new RetailerCafPickupDatabase(fragment.getSherlockActivity());
		dataSource.open();
		// Codes from this query come first in the merged list and keep their order.
		ArrayList<String> distinctLocationCode = dataSource.getUpdatedLocationCodes(AppUtils.getDriverId(context),AppUtils.getUserId(context),"N");
		ArrayList<String> serverLocationCodes = dataSource.getLocationCodes(AppUtils.getDriverId(context),AppUtils.getUserId(context));
		// merge in the location codes not yet in the updated list
		if(serverLocationCodes!=null){
			for(int k=0;k<serverLocationCodes.size();k++){
				if(!distinctLocationCode.contains(serverLocationCodes.get(k))){
					distinctLocationCode.add(serverLocationCodes.get(k));
				}
			}
		}
		ArrayList<LocationWiseCAFDetails> locations = null;
		// With no codes at all, locations stays null, so null rather than an empty list reaches
		// showLocations.
		if(distinctLocationCode!=null && distinctLocationCode.size() >0){
			locations = dataSource.getLocationsByCodes(distinctLocationCode,AppUtils.getDriverId(context),AppUtils.getUserId(context));
		}
		// The database is closed on every path through this method before the result is returned.
		dataSource.close();
		return locations;
	}
	
	private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(fragment.getSherlockActivity(), "", message, true, false, null);
    }
}
