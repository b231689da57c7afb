/*
 * Shows the user's pickup locations in a list with pull-to-refresh, an empty-state label, a call
 * action per entry and a forced-logout dialog. The first load starts in onActivityCreated, through
 * initViews, using a LoadLocationsTask. A broadcast receiver on the host activity feeds
 * handleResponse, which sets the update-toast flag and starts another task. showLocations replaces
 * the adapter, shows that toast at most once per flag, and can ask the host MenuChangeActivity to
 * add a tab. initViews must run before showLocations, since it assigns listView and noDataView.
 */
package com.zenlerio.jio.retailercafpickup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.a.PickupLocationAdapter;
import com.zenlerio.jio.retailercafpickup.database.CAFApplicationData;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;
import com.zenlerio.jio.retailercafpickup.sync.PickupLocationLoader;
import com.zenlerio.jio.retailercafpickup.tasks.LoadLocationsTask;

import java.util.ArrayList;

public class PickupLocationsListFragment extends SherlockFragment {
    private View rootView;
    private ListView listView;
    /**
     * Starts as an empty list in initViews and is replaced on every showLocations call.
     */
    private ArrayList<LocationWiseCAFDetails>locations;
    private PickupLocationAdapter adapter;
    /**
     * The listener callbacks dismiss this field, so it must be assigned before the user can tap a
     * button; showForcedLogoutDialog assigns it before showing the dialog.
     */
    private CancelableDialog dialog;
    private TextView noDataView;
    /**
     * Set by handleResponse and cleared by showLocations, so the toast appears for at most one
     * refresh per broadcast.
     */
    private boolean showUpdateToast;
    private SwipeRefreshLayout refreshLayout;
    private MyWebRequestReceiver receiver;
    public CancelableDialog.Listener dialogListener;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // attaching it here as well would give it a second parent.
        rootView = inflater.inflate(R.layout.frag_pickuploc, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppConfig.locationListShown = true;
        initViews();
        AppConfig.locationListShown = true;
        // The receiver is registered on the host activity, not on the fragment. onDestroyView must
        // unregister this same instance from the same activity.
        receiver = new PickupLocationsListFragment.MyWebRequestReceiver();
        // A broadcast must carry this action, and each of its categories must be in the filter;
        // adding DEFAULT admits senders that tag the intent with that category.
        IntentFilter filter = new IntentFilter("com.as400samplecode.intent.action.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getSherlockActivity().registerReceiver(receiver, filter);
    }

    /**
     * Depends on rootView from onCreateView, so it can only run after that callback.
     */
    private void initViews(){
        listView = (ListView)rootView.findViewById(R.id.lvPickupLocations);
        noDataView = (TextView)rootView.findViewById(R.id.tvPickupLocationsNoData);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadLocations();
            }
        });

        locations = new ArrayList<LocationWiseCAFDetails>();
        // The first load passes false, so no progress dialog is requested for it.
        loadLocations(false);
    }

    private void reloadLocations() {
        // The Handler is created on the UI thread inside the refresh callback, and the Runnable
        // runs there 1000 ms later. The spinner is cleared as soon as the loader has been
        // constructed.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {

                // Only the constructor is invoked, so any work the loader does starts there; it
                // receives the application context and this fragment.
                new PickupLocationLoader(null, CAFApplicationData.getAppContext(), PickupLocationsListFragment.this);

                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Like the loader, CafPickupSync is only constructed. It gets the "INAD_PICKUPLIST" string,
     * the host activity in two argument positions, and this fragment.
     */
    public void fetchPickupList(final Context ctxt){
        new CafPickupSync(getSherlockActivity(),"INAD_PICKUPLIST",true,getSherlockActivity(),PickupLocationsListFragment.this,null);

    }

    /**
     * On OK, the handler wipes all local database rows, clears the session, opens the login screen
     * and finishes the host. That last step stops Back from returning to the logged-out screens.
     */
    public void showForcedLogoutDialog(){
        dialogListener = new CancelableDialog.Listener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                RetailerCafPickupDatabase rcpdb = new RetailerCafPickupDatabase(getSherlockActivity());
                // open() returns the instance to use afterwards, so the reassignment keeps later
                // calls on the opened database.
                rcpdb = rcpdb.open();
                rcpdb.deleteAll();
                rcpdb.close();
                AppUtils.clearSession(getSherlockActivity());
                Intent intent=new Intent(getSherlockActivity(), LoginOauthActivity.class);
                startActivity(intent);
                getSherlockActivity().finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

            }
        };
        // showCancel is false, so CancelableDialog hides its cancel view and only the "OK" button
        // is shown.
        dialog = new CancelableDialog(getSherlockActivity(),dialogListener, "OOPS !! You are Active from another device OR You have been forced logged out.  Please Logout from other device first if you" , false, "OK", "NO");
        dialog.show();
    }
    // ----------------------------------------------------------------------------------------------------
    // --Methods - Public
    // ----------------------------------------------------------------------------------------------------
    public void loadLocations(boolean showProgressDialog){
        // The third argument is always true here and the caller's flag goes fourth; handleResponse
        // passes its values the other way round.
        new LoadLocationsTask(this, getSherlockActivity(), true, showProgressDialog).execute();
    }

    public void showLocations(final ArrayList<LocationWiseCAFDetails> locations, boolean addTab){
        this.locations = locations;

        // A null or empty list shows only the no-data label; the old adapter is left attached but
        // hidden.
        if (this.locations == null || this.locations.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {

            if (adapter != null && adapter.getCount() > 0) {
                adapter.clear();

            }

            // A fresh adapter is built on each non-empty result instead of refilling the old one.
            adapter = new PickupLocationAdapter(this,R.layout.row_pickuploc, this.locations);
            listView.setAdapter(adapter);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();

        }
        if (showUpdateToast) {
            Toast.makeText(getSherlockActivity(), "List data updated", Toast.LENGTH_SHORT).show();
        }

        // The flag is reset even when no toast was shown, such as after an empty result.
        showUpdateToast = false;
        if (addTab) {
            ((MenuChangeActivity) getSherlockActivity()).addTab();
        }
    }

    public void callNumber(String number){
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; a null or
        // empty number shows a message instead.
        if(number!=null&&!number.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }else {
            AppUtils.showMessageDialog(getSherlockActivity(), "No contact number found");
        }
    }

    public void handleResponse(boolean cafAdded, boolean showProgress) {
        this.showUpdateToast = cafAdded;
        new LoadLocationsTask(this, getSherlockActivity(), showProgress, false).execute();
    }




    /**
     * A non-static inner class, so onReceive can call handleResponse on this fragment instance;
     * missing extras read as false.
     */
    public class MyWebRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean cafAdded = intent.getBooleanExtra("cafAdded", false);
            boolean showProgress = intent.getBooleanExtra("showProgressDialogue", false);
            handleResponse(cafAdded, showProgress);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same activity the receiver was registered on, before the view is
        // torn down.
        getSherlockActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
