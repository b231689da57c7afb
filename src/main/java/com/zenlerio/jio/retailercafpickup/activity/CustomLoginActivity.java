/*
 * Login screen built on AbstractLogonActivity: it checks the user name and password, passes them
 * to the inherited sendCredentials, and finishes with RESULT_OK. It also shows a device ID dialog,
 * asks for confirmation before exiting on back, and runs a two-step forgot-password flow. In that
 * flow an OTP dialog collects a user ID and either requests an OTP or opens a change-password
 * dialog, which sends the OTP and the new password through ChangePasswordTask. Every click,
 * including clicks inside the dialogs, goes through one onClick switch on view IDs. The dialog
 * views live in fields that are bound only when their dialog is built.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ca.mas.core.gui.AbstractLogonActivity;
import com.google.gson.Gson;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.tasks.ChangePasswordTask;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.ChangePasswordInputModel;
import com.zenlerio.jio.retailercafpickup.model.ForgotInputModel;

public class CustomLoginActivity extends AbstractLogonActivity implements View.OnClickListener{
	/**
	 * Shared by showDeviceIdDialog and showExitDialog; each of them replaces it, so the listener
	 * callbacks dismiss whichever dialog was built last.
	 */
	private CancelableDialog confirmDialog;
	public CancelableDialog.Listener dialogCallback;
	private EditText userEdit, passwordEdit;
	private TextView versionView, infoIcon, forgotPasswordView;
	private String versionName;
	private Button submitButton;
	/**
	 * True while the password is shown as plain text; it starts false and is flipped only by the
	 * touch listener on the password field.
	 */
	private boolean passwordVisible;
	private Context context;
	/**
	 * Both are null until first shown and are rebuilt on every show, which is why the cancel
	 * handlers check for null before dismissing.
	 */
	private Dialog otpDialog, changePasswordDialog;
	/**
	 * These are bound only when their dialog is built, so the onClick cases that read them assume
	 * that dialog was shown first.
	 */
	private EditText userIdEdit, otpEdit, newPasswordEdit, confirmPasswordEdit, changePassUserIdEdit;
	private TextView alreadyHaveOtpView, otpCancelView, otpDoneView, changePassCancelView, changePassDoneView, resendOtpView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login);
		initViews();
	}
	
	private void initViews(){
		// Kept as a Context for the message dialogs, the Dialog constructors and
		// ChangePasswordTask.
		context = this;
		versionView = (TextView) findViewById(R.id.tvVersion);
		infoIcon = (TextView) findViewById(R.id.tvInfoIcon);
		infoIcon.setOnClickListener(this);
		userEdit = (EditText) findViewById(R.id.edtuser);
		passwordEdit = (EditText) findViewById(R.id.edtpassword);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		forgotPasswordView = (TextView) findViewById(R.id.tvForgotPassword);
		forgotPasswordView.setOnClickListener(this);
		passwordVisible = false;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Both sides are the same literal, so this branch is taken and the label shows only
			// the version name.
			if("PROD".equalsIgnoreCase("PROD")){
				versionView.setText(versionName);
			} else {
				versionView.setText(versionName+"("+"PROD"+")");
			}
		}catch (Exception e) {
			if(e!=null)
				e.printStackTrace();
		}
		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touchConsumed = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Touch on the trailing drawable toggles password visibility
					if (event.getRawX() >= (passwordEdit.getRight() - passwordEdit.getCompoundDrawables()[2].getBounds().width())) {
						passwordVisible = !passwordVisible;
						// The icon shows the action the next tap performs: masked text gets the
						// show icon, and plain text gets the hide icon.
						if (!passwordVisible) {
							passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0);
							passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						} else {
							passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_password, 0);
							passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						}
						// Consuming the touch stops the EditText from also treating the icon tap
						// as a normal edit tap; touches elsewhere return false and behave as
						// usual.
						touchConsumed = true;
					}
				}
				return touchConsumed;
			}
		});
		AppUtils.hideKeyboard(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back doesn't close the screen directly; it goes through the exit confirmation.
		showExitDialog();
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onClick(View view) {
		// Dialog-only IDs arrive here because each dialog registers this activity as the click
		// listener for its views.
		switch(view.getId()){
			case R.id.btnSubmit:{
				attemptLogin();
				break;
			}
			case R.id.tvForgotPassword:{
				showOtpDialog();
				break;
			}
			case R.id.tvInfoIcon:{
				showDeviceIdDialog();
				break;
			}
			case R.id.tvResendOTP:{
				// Reads the user ID from the change-password dialog, so an edit made there after
				// it was pre-filled is what gets sent.
				requestOtp(changePassUserIdEdit.getText().toString());
				break;
			}
			case R.id.tvChangePassCancel:{
				if(changePasswordDialog != null){
					if(changePasswordDialog.isShowing()){
						changePasswordDialog.dismiss();
					}
				}
				break;
			}
			case R.id.tvChangePassDone:{
				submitNewPassword();
				break;
			}
			case R.id.tvAlreadyHaveOTP:{
				// An empty user ID shows a message and breaks out before the change-password
				// dialog opens; the OTP dialog stays open.
				if(userIdEdit.getText().toString().equalsIgnoreCase("")){
					AppUtils.showMessageDialog(context, "Please enter User Name");
					break;
				}
				showChangePasswordDialog(userIdEdit.getText().toString());
				break;
			}
			case R.id.tvOTPCancel:{
				if(otpDialog != null){
					if(otpDialog.isShowing()){
						otpDialog.dismiss();
					}
				}
				break;
			}
			case R.id.tvOTPDone:{
				if(userIdEdit.getText().toString().equalsIgnoreCase("")){
					AppUtils.showMessageDialog(context, "Please enter User Name");
					break;
				}
				requestOtp(userIdEdit.getText().toString());
				break;
			}
		}
	}
	
	/**
	 * The checks run in this order: Play services, user name, password, then network. The first
	 * failing check shows its message and stops. A whitespace-only entry is not empty, so it
	 * passes.
	 */
	private void attemptLogin(){
		String user = userEdit.getText().toString();
		String pass = passwordEdit.getText().toString();
		AppUtils.hideKeyboard(this);
		if(!AppUtils.isPlayServicesAvailable(this)){
			AppUtils.showMessageDialog(this,"Your device doesn't have google play service");
		}else if(user.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(this,"Please enter username");
		}else if(pass.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(this,"Please enter password");
		}else if(AppUtils.isNetworkAvailable(this)){
			doLogin();
		}else{
			AppUtils.showMessageDialog(this,"No Data Found or Please check your internet connection");
		}
	}
	
	/**
	 * Reads both fields again and, if they pass, hands them to sendCredentials, then finishes with
	 * RESULT_OK as soon as that call returns.
	 */
	private void doLogin(){
		String user = userEdit.getText().toString();
		String pass = passwordEdit.getText().toString();
		if(user.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(this,"Please enter username");
		}else if(user.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(this,"Please enter password");
		}else{
			sendCredentials(user, pass);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void showDeviceIdDialog(){
		// A new listener is built on each show and stored in the public field, replacing the exit
		// dialog's listener if that one was last.
		dialogCallback = new CancelableDialog.Listener() {
			
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				// COPY DEVICE ID
				AppUtils.copyDeviceId(CustomLoginActivity.this);
			}
			
			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(this,dialogCallback, "Device ID : "+AppUtils.getDeviceId(this), true, "COPY", "CANCEL");
		confirmDialog.show();
	}
	
	private void showExitDialog(){
		dialogCallback = new CancelableDialog.Listener() {
			
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				// Sends the user to the home screen, then finishes and calls System.exit(0), which
				// ends the whole process, not only this activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				System.exit(0);
			}
			
			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(this,dialogCallback, "Are you sure you want to exit?", true, "YES", "NO");
		confirmDialog.show();
	}
	
	public void showOtpDialog() {
		if(otpDialog != null){
			otpDialog = null;
		}
		// A fresh dialog and fresh views are built each time, so the fields below always point at
		// the dialog on screen.
		otpDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		otpDialog.setContentView(R.layout.dia_generate_otp);
		userIdEdit = (EditText)otpDialog.findViewById(R.id.edtUserId);
		alreadyHaveOtpView = (TextView)otpDialog.findViewById(R.id.tvAlreadyHaveOTP);
		alreadyHaveOtpView.setOnClickListener(this);
		otpCancelView =  (TextView)otpDialog.findViewById(R.id.tvOTPCancel);
		otpCancelView.setOnClickListener(this);
		otpDoneView =  (TextView)otpDialog.findViewById(R.id.tvOTPDone);
		otpDoneView.setOnClickListener(this);
		// With cancelable set to false, the back key can't dismiss it; only the cancel view closes
		// it.
		otpDialog.setCancelable(false);
		otpDialog.show();
	}
	
	/**
	 * Dismisses whichever forgot-password dialogs are showing and empties both login fields. The
	 * dialog references are kept.
	 */
	public void clearFields() {
		if(otpDialog != null){
			if(otpDialog.isShowing()){
				otpDialog.dismiss();
			}
		}
		if(changePasswordDialog != null){
			if(changePasswordDialog.isShowing()){
				changePasswordDialog.dismiss();
			}
		}
		userEdit.setText("");
		passwordEdit.setText("");
	}

	public void showChangePasswordDialog(String user) {
		if(changePasswordDialog != null){
			changePasswordDialog = null;
		}
		changePasswordDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changePasswordDialog.setContentView(R.layout.dia_change_password);
		changePassUserIdEdit = (EditText)changePasswordDialog.findViewById(R.id.edtChangePassUserId);
		// Pre-filled with the user ID typed in the OTP dialog; it stays editable and is read again
		// on submit and resend.
		changePassUserIdEdit.setText(user);
		newPasswordEdit = (EditText)changePasswordDialog.findViewById(R.id.edtNewPassword);
		confirmPasswordEdit = (EditText)changePasswordDialog.findViewById(R.id.edtConfirmPassword);
		otpEdit = (EditText)changePasswordDialog.findViewById(R.id.edtOTP);
		changePassCancelView = (TextView)changePasswordDialog.findViewById(R.id.tvChangePassCancel);
		changePassCancelView.setOnClickListener(this);
		changePassDoneView = (TextView)changePasswordDialog.findViewById(R.id.tvChangePassDone);
		changePassDoneView.setOnClickListener(this);
		resendOtpView = (TextView)changePasswordDialog.findViewById(R.id.tvResendOTP);
		resendOtpView.setOnClickListener(this);
		changePasswordDialog.setCancelable(false);
		changePasswordDialog.show();
	}
	
	/**
	 * Serializes a ForgotInputModel holding only the user ID to JSON with Gson. It runs
	 * ChangePasswordTask with the flag true; submitNewPassword uses false for the same task.
	 */
	private void requestOtp(String userId) {
		ForgotInputModel forgotInputModel = new ForgotInputModel();
		forgotInputModel.setUser(userId);
		Gson gson = new Gson();
		String json = gson.toJson(forgotInputModel, ForgotInputModel.class);
		new ChangePasswordTask(context, true, json, userId).execute();
	}
	
	/**
	 * Validation runs in order: new password empty, confirm empty, OTP empty, mismatch, then
	 * AppUtils.isValidPassword. The mismatch test uses case-sensitive equals, so "Abc12345"
	 * against "abc12345" is rejected there.
	 */
	private void submitNewPassword() {
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String otp = otpEdit.getText().toString();
		if(newPassword == null || newPassword.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter new password");
		}else if(confirmPassword == null || confirmPassword.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter confirm password");
		}else if(otp == null || otp.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter OTP");
		} else if(!confirmPassword.equals(newPassword)){
			AppUtils.showMessageDialog(context, "New password and Confirm password should be same");
		}else if(!AppUtils.isValidPassword(newPassword)){
			AppUtils.showMessageDialog(context, "Password must be at least 8 character(s) long." +
					", Password must contain at least 1 numeric character(s)." +
					", Password must contain at least 1 uppercase letter(s)");
		}else{
			ChangePasswordInputModel changePasswordInputModel = new ChangePasswordInputModel();
			// The user ID comes from the change-password dialog's own field, not from the OTP
			// dialog.
			changePasswordInputModel.setUser(changePassUserIdEdit.getText().toString());
			changePasswordInputModel.setNewPassword(newPassword);
			changePasswordInputModel.setOTP(otp);
			changePasswordInputModel.setConfirmPassword(confirmPassword);
			Gson gson = new Gson();
			String json = gson.toJson(changePasswordInputModel, ChangePasswordInputModel.class);
			new ChangePasswordTask(context, false, json, changePassUserIdEdit.getText().toString()).execute();
		}
	}
	
	@Override
	protected void onPause() {
		// The RUM hook is notified before the superclass call in each of onPause, onResume and
		// onStop.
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
