/*
 * Login screen that marks the submit method and resets the location-list flag on create, then
 * starts two background services unless they are already running. On submit it checks the inputs
 * and the network, then builds a LoginInputModel holding only the user name and the device ID and
 * passes it to LoginManager. The public methods loadPickupLocations, openMenu and logoutAndExit
 * let other code continue from here: they load pickup locations, open the menu screen, or log out
 * and end the process. Each of them first replaces the stored context with the one it is given.
 * The device ID and exit dialogs share one dialog field and one listener field.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.sync.LoginManager;
import com.zenlerio.jio.retailercafpickup.sync.PickupLocationLoader;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;
import com.zenlerio.jio.retailercafpickup.service.UploadofflineBulkData;

public class LoginLogikartActivity extends SherlockFragmentActivity implements View.OnClickListener{
	public CancelableDialog.Listener dialogCallback;
	private CancelableDialog dialog;
	private EditText userEdit, passwordEdit;
	private TextView versionView, infoIcon;
	private String versionName;
	private Button submitButton;
	/**
	 * hasPlayServices is set once in initViews, but startLogin checks Play services again instead
	 * of reading it.
	 */
	private boolean hasPlayServices, passwordVisible;
	private LoginInputModel loginInput;
	/**
	 * Set only by onActivityResult for request code 0; nothing else in the class reads it.
	 */
	private boolean resultOk;
	/**
	 * Set in onCreate and replaced by each of the three public continuation methods with the
	 * context they are given.
	 */
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both AppConfig values are set before the layout loads, so any code that reads them sees
		// this screen's values.
		AppConfig.locationListShown = false;
		AppConfig.SUBMIT_METHOD = "RIL_LOGIKART";
		setContentView(R.layout.act_login);
		context = this;
		initViews();
		// Each service is started only when no running service with that class name is found; a
		// repeated startService would otherwise deliver another start to a running service.
		if(!isServiceRunning(this, UploadofflineBulkData.class.getName())){
			startService(new Intent(getBaseContext(), UploadofflineBulkData.class));
		}
		if(!isServiceRunning(this, GetRetailsCAFDetailsService.class.getName())){
			startService(new Intent(getBaseContext(), GetRetailsCAFDetailsService.class));
		}
	}
	
	/**
	 * Only request code 0 is handled, and super is not called. Result codes other than OK and
	 * CANCELED leave resultOk unchanged.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0: {
				switch (resultCode) {
					case RESULT_OK: {
						resultOk = true;
						break;
					}
					case RESULT_CANCELED: {
						resultOk = false;
						break;
					}
				}
				break;
			}
		}
	}
	
	private void initViews(){
		// Cached once when the views are set up.
		hasPlayServices = AppUtils.isPlayServicesAvailable(this);
		userEdit = (EditText) findViewById(R.id.edtuser);
		passwordEdit = (EditText) findViewById(R.id.edtpassword);
		userEdit.setText("1234567");
		passwordEdit.setText("PASSWORD_PLACEHOLDER");
		infoIcon = (TextView) findViewById(R.id.tvInfoIcon);
		infoIcon.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		versionView = (TextView) findViewById(R.id.tvVersionName);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Both sides are the same literal, so only the version name is shown.
			if("PROD".equalsIgnoreCase("PROD")){
				versionView.setText(versionName);
			} else {
				versionView.setText(versionName+"("+"PROD"+")");
			}
		}catch (Exception e) {
			if(e!=null)
				e.printStackTrace();
		}
		passwordVisible = false;
		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touchConsumed = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Touch on the trailing drawable toggles password visibility
					if (event.getRawX() >= (passwordEdit.getRight() - passwordEdit.getCompoundDrawables()[2].getBounds().width())) {
						passwordVisible = !passwordVisible;
						if (!passwordVisible) {
							passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0);
							passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						} else {
							passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password, 0);
							passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						}
						// Consuming the touch keeps the icon tap from also acting as an edit tap.
						touchConsumed = true;
					}
				}
				return touchConsumed;
			}
		});
	}
	
	/**
	 * Compares each running service's full class name with the one given and returns true on the
	 * first match. Integer.MAX_VALUE asks for no limit on the list.
	 */
	private boolean isServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnSubmit:{
				String user = userEdit.getText().toString();
				String pass = passwordEdit.getText().toString();
				// equalsIgnoreCase("") only tests for an empty string, so whitespace-only input
				// passes.
				if(user.equalsIgnoreCase("")){
					AppUtils.showMessageDialog(this,"Please enter username");
				}else if(pass.equalsIgnoreCase("")){
					AppUtils.showMessageDialog(this,"Please enter password");
				}else{
					// The network is checked only after both fields are filled.
					if(AppUtils.isNetworkAvailable(this)){
						startLogin();
					}else{
						AppUtils.showMessageDialog(this,"No network available");
					}
				}
				break;
			}
			case R.id.tvInfoIcon:{
				showDeviceIdDialog();
				break;
			}
		}
	}
	
	public void startLogin(){
		// Without Play services, a message is shown and no LoginInputModel is built.
		if(AppUtils.isPlayServicesAvailable(context)){
			loginInput = new LoginInputModel();
			loginInput.setUserName(userEdit.getText().toString());
			loginInput.setDeviceId(AppUtils.getDeviceId(context));
			// The LoginManager reference isn't kept; it receives this activity, the stored context
			// and the input model.
			new LoginManager(this,context,loginInput);
		}else{
			AppUtils.showMessageDialog(this,"Your device doesn't have google play service");
		}
	}
	
	private void showDeviceIdDialog(){
		dialogCallback = new CancelableDialog.Listener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// Copy Device ID
				AppUtils.copyDeviceId(LoginLogikartActivity.this);
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};
		dialog = new CancelableDialog(this,dialogCallback, "Device ID : "+AppUtils.getDeviceId(this), true, "COPY", "CANCEL");
		dialog.show();
	}
		
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	private void showExitDialog(){
		dialogCallback = new CancelableDialog.Listener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// Dismisses the dialog first, then goes home and ends the process.
				exitApp();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};
		dialog = new CancelableDialog(this,dialogCallback, "Are you sure you want to exit?", true, "YES", "NO");
		dialog.show();
	}
	
	/**
	 * Opens the home screen, finishes, then System.exit(0) ends the process.
	 */
	private void exitApp(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		System.exit(0);
	}
	
	public void loadPickupLocations(Context context){
		// PickupLocationLoader receives this activity, the context just stored and null as its
		// third argument.
		this.context = context;
		new PickupLocationLoader(this, this.context, null);
	}
	
	public void openMenu(Context context){
		this.context = context;
		// Finishing here means back from the menu screen doesn't return to login.
		startActivity(new Intent(this, MenuChangeActivity.class));
		finish();
	}
	
	public void logoutAndExit(Context context){
		this.context = context;
		// The logged-in flag is cleared before exitApp ends the process.
		AppUtils.setLoggedIn(this.context, false);
		exitApp();
	}
	
	@Override
	protected void onPause() {
		// The RUM hook is notified before the superclass call in each lifecycle method.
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
