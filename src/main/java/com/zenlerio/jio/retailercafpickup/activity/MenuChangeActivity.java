/*
 * Runs the main screen after login: a side drawer of menu items, a custom action bar whose menu
 * icon opens and closes the drawer, and one content fragment in the content frame, starting with
 * the pickup locations list. Drawer clicks and the back key lead to replaceFragment, to message
 * dialogs, or to confirm dialogs that start a CafPickupSync of type MANUAL or LOGOUT BULK. The
 * public methods handleLogout, handleLogoutResult and showSyncMessage pass a result to the list
 * fragment when AppConfig.locationListShown is set, send the logout request, or go to the login
 * screen. A local BROADCAST_ALERT broadcast also leads to the login screen.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.fragment.BackHandledFragment;
import com.zenlerio.jio.retailercafpickup.fragment.PickupLocationsListFragment;
import com.zenlerio.jio.retailercafpickup.general.AboutDialog;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.model.LogoutRequestModel;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;
import com.zenlerio.jio.retailercafpickup.sync.LogoutHandler;
import com.zenlerio.jio.retailercafpickup.tasks.LogoutTask;

public class MenuChangeActivity extends SherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Saved in onSaveInstanceState and restored in onCreate; replaceFragment sets it together with
	 * contentFragment.
	 */
	private Fragment baseFragment;
	/**
	 * The fragment this activity treats as current; onBackPressed, the pickup list item and
	 * notifyPickupList all branch on or cast its type.
	 */
	private Fragment contentFragment;
	private TextView userNameText, manualSyncText, dashboardText, pickupListText, mapModeText, custSupportText,
			aboutCafText, logoutText;
	public CancelableDialog.Listener confirmCallback;
	private CancelableDialog confirmDialog;
	private Menu optionsMenu;
	/**
	 * Static, so it is reachable without an instance; replaceFragment sets it.
	 */
	public static Fragment displayedFragment;

	private ScrollView drawerContent;

	private ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;

	private boolean drawerOpen;

	private ActionBarHelper actionBarHelper;
	/**
	 * Assigned in ActionBarHelper.setupActionBar, which onCreate runs before it installs the
	 * drawer listener that animates this view.
	 */
	private MaterialMenuView materialMenu;

	private AboutDialog aboutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_menu);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerContent = (ScrollView) findViewById(R.id.left_drawer);
		drawerLayout.setDrawerListener(new DrawerToggleListener());
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();

		// the drawer takes three quarters of the screen width
		params.width = getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;

		drawerContent.setLayoutParams(params);

		actionBarHelper = createActionBarHelper();
		actionBarHelper.setupActionBar();

		initDrawerView();
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer_orange, R.string.drawer_open,
				R.string.drawer_close);

		// Aligns the toggle indicator with whether the drawer is open right now.
		drawerToggle.syncState();

		// drawerOpen is kept only by this listener, and the material menu click handler relies on
		// it. It replaces the DrawerToggleListener set above, so it passes each event on to it.
		drawerLayout.setDrawerListener(new DrawerToggleListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// While opening, drawerOpen is false and the offset runs from 0 to 1, burger to
				// arrow. While closing it is true, so a slideOffset of 0.25 becomes 1.75 and the
				// icon carries on from 1 toward 2 instead of running back.
				materialMenu.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
						drawerOpen ? 2 - slideOffset : slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				drawerOpen = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				drawerOpen = false;
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			}
		});

		// Registered here and unregistered in onDestroy, so only a live instance reacts to the
		// alert.
		LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, new IntentFilter("BROADCAST_ALERT"));

		// On a first start the pickup list is shown. After a restart the fragment manager brings
		// the content back by itself, so only the saved reference is fetched, and both fields
		// point to it.
		if (savedInstanceState == null) {
			replaceFragment(new PickupLocationsListFragment(), null);
		} else {
			contentFragment = baseFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mBaseContentFragment");
		}
	}

	/**
	 * Any local broadcast with action BROADCAST_ALERT sends the user to the login screen and
	 * finishes this activity, whatever the intent carries.
	 */
	private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			goToLoginScreen();
		}
	};

	/**
	 * Inflates the drawer list into the drawer scroll view, fills in the user label and sends item
	 * clicks to this activity's onClick.
	 */
	private void initDrawerView() {

		LayoutInflater inflater = getLayoutInflater();
		View settings = inflater.inflate(R.layout.act_drawer_list, null, false);

		userNameText = (TextView) settings.findViewById(R.id.tvUser);
		manualSyncText = (TextView) settings.findViewById(R.id.tvManualSync);
		dashboardText = (TextView) settings.findViewById(R.id.tvDashboard);
		pickupListText = (TextView) settings.findViewById(R.id.tvPickupList);
		mapModeText = (TextView) settings.findViewById(R.id.tvMapMode);
		custSupportText = (TextView) settings.findViewById(R.id.tvCustSupport);
		aboutCafText = (TextView) settings.findViewById(R.id.tvAboutCaf);
		logoutText = (TextView) settings.findViewById(R.id.tvLogout);

		String userName = AppUtils.getUsername(getApplicationContext());

		// A missing or empty name falls back to the user id.
		if (userName != null && !userName.equalsIgnoreCase("")) {
			userNameText.setText(userName);
		} else {
			userNameText.setText(AppUtils.getUserId(getApplicationContext()));
		}

		manualSyncText.setOnClickListener(this);
		dashboardText.setOnClickListener(this);
		pickupListText.setOnClickListener(this);
		mapModeText.setOnClickListener(this);
		custSupportText.setOnClickListener(this);
		aboutCafText.setOnClickListener(this);
		logoutText.setOnClickListener(this);

		drawerContent.addView(settings);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer toggle's indicator in step after a configuration change.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Any exception from putFragment is dropped, and onCreate then finds nothing under the
			// key.
			getSupportFragmentManager().putFragment(outState, "mBaseContentFragment", baseFragment);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the back stack and makes the given fragment the only content fragment. The NewApi
	 * suppression covers the invalidateOptionsMenu() call.
	 */
	@SuppressLint("NewApi")
	public void replaceFragment(Fragment fragment, Bundle arguments) {

		displayedFragment = fragment;
		FragmentTransaction transaction;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// popBackStack only queues a pop, so the count stays fixed while the loop runs and exactly
		// one pop is queued per entry.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame_child, fragment).commit();

		// Both fields point at the new fragment at once, even before the queued transaction runs,
		// so the back key and the pickup list item see it right away.
		this.baseFragment = fragment;
		this.contentFragment = fragment;
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		// Makes the framework rebuild the options menu for the new content.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// This check comes first, so a fragment of both types goes to handleBack.
		if (contentFragment instanceof BackHandledFragment) {
			BackHandledFragment backHandledFrg = (BackHandledFragment) contentFragment;
			backHandledFrg.handleBack();
		} else if (contentFragment instanceof PickupLocationsListFragment) {
			// On the pickup list, back asks for logout instead of leaving the activity.
			confirmLogout();
		} else {
			super.onBackPressed();
		}
	}

	private void closeDrawer() {
		if (drawerLayout.isDrawerOpen(drawerContent)) {
			drawerLayout.closeDrawer(drawerContent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item counts as handled because true is returned; only menu_option has an effect,
		// which is closing the drawer.
		switch (item.getItemId()) {
		case R.id.menu_option:
			closeDrawer();
			break;
		}
		return true;
	}

	public void handleLogoutResult(boolean status) {
		// true means the logout succeeded and the user goes to the login screen; false leaves the
		// user here with an error dialog.
		if (status) {
			goToLoginScreen();
		} else {
			AppUtils.showMessageDialog(this, "Error in logout,please try again...");
		}
	}

	public void goToLoginScreen() {

		final Intent intent;
		// Both operands are fixed strings and OAUTH matches neither, so the OAuth login activity
		// is always chosen.
		if ("OAUTH".equalsIgnoreCase("RIL_LOGIKART")) {
			intent = new Intent(this, LoginLogikartActivity.class);
		} else if ("OAUTH".equalsIgnoreCase("MAG3.0")) {
			intent = new Intent(this, LoginMagActivity.class);
		} else {
			intent = new Intent(this, LoginOauthActivity.class);
		}

		startActivity(intent);
		// Finishing removes this screen, so back from login cannot return to it.
		finish();
	}

	/**
	 * Passes each drawer event to drawerToggle. It shows the original title while the drawer is
	 * open and the current title once it closes.
	 */
	private class DrawerToggleListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {
			drawerToggle.onDrawerOpened(drawerView);
			actionBarHelper.showOriginalTitle();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			drawerToggle.onDrawerClosed(drawerView);
			actionBarHelper.showCurrentTitle();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			drawerToggle.onDrawerStateChanged(newState);
		}
	}

	/**
	 * Sets up the custom action bar, keeps the two titles and opens or closes the drawer when the
	 * material menu icon is clicked.
	 */
	private class ActionBarHelper implements View.OnClickListener {

		private final ActionBar actionBar;
		private CharSequence originalTitle;
		private CharSequence currentTitle;

		public ActionBarHelper() {

			actionBar = getSupportActionBar();
		}

		public void setupActionBar() {

			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaWorld-Regular.ttf");
			int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

			int subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");

			ColorDrawable orange = new ColorDrawable(getResources().getColor(R.color.actionbar_bg_color));
			this.actionBar.setBackgroundDrawable(orange);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			// With the title hidden and a custom view enabled, the bar shows the action_bar layout
			// in place of the standard title.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.action_bar);
			// currentTitle starts as the activity title and changes only through setCurrentTitle.
			originalTitle = getTitle();
			currentTitle = originalTitle;

			// The lookup has to follow setCustomView, because the menu view exists only inside
			// that custom layout.
			materialMenu = (MaterialMenuView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_menu);
			materialMenu.setColor(getResources().getColor(R.color.white));
			materialMenu.setOnClickListener(this);
		}

		public void showCurrentTitle() {
			actionBar.setTitle(currentTitle);
		}

		public void showOriginalTitle() {
			actionBar.setTitle(originalTitle);
		}

		public void setCurrentTitle(CharSequence currentTitle) {
			this.currentTitle = currentTitle;
		}

		@Override
		public void onClick(View view) {

			// drawerOpen changes only once the drawer is fully open or closed, so a click during a
			// slide acts on the last settled state.
			if (drawerOpen) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvManualSync:

			// The network is checked before the dialog is shown, so a sync is never offered
			// offline.
			if (AppUtils.isNetworkAvailable(this)) {
				showConfirmAction("MANUAL", "Are you sure you want to sync data?");
			} else {
				AppUtils.showMessageDialog(this, "No network available");
			}
			break;

		case R.id.tvPickupList:
			// Reselecting the list that is already shown does not rebuild it, but the drawer
			// closes either way.
			if (!(contentFragment instanceof PickupLocationsListFragment)) {
				actionBarHelper.setCurrentTitle("Update Pickup");
				replaceFragment(new PickupLocationsListFragment(), null);
			}
			closeDrawer();
			break;

		case R.id.tvCustSupport:
			AppUtils.showMessageDialog(this, "Please mail your queries on below email id\n\n" + "pickup.support@mail.example");
			break;

		case R.id.tvAboutCaf:
			showAboutDialog();
			break;

		case R.id.tvLogout:
			confirmLogout();
			break;
		}
	}

	/**
	 * Logout runs through the same confirm and sync path as manual sync, with type LOGOUT BULK,
	 * and is offered only with a network.
	 */
	private void confirmLogout() {
		if (AppUtils.isNetworkAvailable(this)) {
			showConfirmAction("LOGOUT BULK", "Are you sure you want to logout?");
		} else {
			AppUtils.showMessageDialog(this, "No network available");
		}
	}

	/**
	 * confirmCallback and confirmDialog are shared with showSyncMessage. The buttons dismiss whatever
	 * confirmDialog holds when pressed, so the field must still point at this dialog.
	 */
	private void showConfirmAction(final String syncType, String message) {

		confirmCallback = new CancelableDialog.Listener() {

			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				// The sync starts from this constructor call with the chosen type; the object is
				// not kept.
				new CafPickupSync(MenuChangeActivity.this, syncType, true, MenuChangeActivity.this,
						null, null);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(MenuChangeActivity.this, confirmCallback, message, true, "YES", "NO");
		confirmDialog.show();
	}

	/**
	 * With locationListShown the result goes to the list fragment, otherwise the logout request is
	 * sent.
	 */
	public void handleLogout(boolean status) {

		if (AppConfig.locationListShown) {
			notifyPickupList(status);
		} else {
			performLogout();
		}
	}

	/**
	 * contentFragment must be a PickupLocationsListFragment or the cast throws ClassCastException;
	 * both callers check AppConfig.locationListShown first.
	 */
	private void notifyPickupList(boolean status) {
		((PickupLocationsListFragment) contentFragment).handleResponse(status, false);
	}

	public void performLogout() {

		// The request is built from stored values: user id as user name, device id, driver id and
		// app version.
		LogoutRequestModel logoutRequestModel = new LogoutRequestModel();

		logoutRequestModel.setUserName(AppUtils.getUserId(this));
		logoutRequestModel.setDeviceId(AppUtils.getDeviceId(this));
		logoutRequestModel.setDriverId(AppUtils.getDriverId(this));
		logoutRequestModel.setVersion(AppUtils.getAppVersion(this));

		new LogoutHandler(logoutRequestModel, this, this, null);
	}

	public void logout(boolean sync) {
		new LogoutTask(this, false).execute();
	}

	/**
	 * The menu has no tabs, so there is nothing to add. Only showLocations with forceRefresh set
	 * calls this, and no caller sets it.
	 */
	public void addTab() {
	}

	public void showSyncMessage(String title, String message) {

		// Single-button dialog. On OK while the list is shown, the list fragment gets status
		// false.
		confirmCallback = new CancelableDialog.Listener() {

			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				if (AppConfig.locationListShown) {
					notifyPickupList(false);
				}
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(MenuChangeActivity.this, confirmCallback, title, false, "OK", null);
		confirmDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationListShown is static, so it is reset here to keep it from carrying into the next
		// instance. The static fragment is let go for the same reason.
		AppConfig.locationListShown = false;
		displayedFragment = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);
	}

	private void showAboutDialog() {
		// A new dialog is built on each request.
		aboutDialog = new AboutDialog(this);
		aboutDialog.show();
	}

	@Override
	protected void onPause() {
		// Each lifecycle method here reports to RUMApplicationHook before the framework method
		// runs.
		RUMApplicationHook.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		RUMApplicationHook.onActivityResumed(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		RUMApplicationHook.onActivityStopped(this);
		super.onStop();
	}

}
