/*
 * Runs the login screen: an online username and password go out through OauthLoginTask, and
 * handleLoginResponse turns the reply into stored tokens, a stored user id and a local login row,
 * then calls routeAfterLogin. routeAfterLogin either starts LoginManager, when online with a
 * stored pass key, or shows the pass key dialog, which sets or checks the key kept encrypted in
 * RetailerCafPickupDatabase. Offline, a user who is still logged in and has a stored key gets in
 * through that same pass key dialog. Forgot-password, OTP, change-password and device-info dialogs
 * share one onClick. The public methods are entry points that take a Context and reassign the
 * shared context field, so later dialogs and database opens use the last context passed in.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AesCipher;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.DebugLogger;
import com.zenlerio.jio.retailercafpickup.model.ChangePasswordInputModel;
import com.zenlerio.jio.retailercafpickup.model.ForgotInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;
import com.zenlerio.jio.retailercafpickup.model.LogoutRequestModel;
import com.zenlerio.jio.retailercafpickup.model.OAuthLoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.OauthLoginErrorModel;
import com.zenlerio.jio.retailercafpickup.model.OauthLoginResponseModel;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;
import com.zenlerio.jio.retailercafpickup.service.UploadofflineBulkData;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;
import com.zenlerio.jio.retailercafpickup.sync.LoginManager;
import com.zenlerio.jio.retailercafpickup.sync.LogoutHandler;
import com.zenlerio.jio.retailercafpickup.sync.PickupLocationLoader;
import com.zenlerio.jio.retailercafpickup.tasks.ChangePasswordTask;
import com.zenlerio.jio.retailercafpickup.tasks.LogoutTask;
import com.zenlerio.jio.retailercafpickup.tasks.OauthLoginTask;

import org.json.JSONObject;

import java.util.List;

public class LoginOauthActivity extends SherlockFragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onCreate before initViews, because getSavedPassKey reads the user id through it.
	 * Reassigned by handleLoginResult, loadPickupLocations, startInadLogin, openMenuChange and
	 * showUpdateDialog, so every later dialog and database open uses the most recent value.
	 */
	private Context context;
	private TextView versionText;
	private Button submitButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	/**
	 * Shared by the exit, forced-logout, delete-pass-key and update dialogs. Each builder replaces
	 * it, and each listener dismisses whatever this field holds when the button is pressed.
	 */
	private CancelableDialog confirmDialog;
	/**
	 * Written only by onActivityResult for request code 0: true on RESULT_OK, false on
	 * RESULT_CANCELED.
	 */
	private boolean resultOk;
	private boolean playServicesAvailable;
	private String appVersion;
	private Dialog deviceInfoDialog;
	private Dialog changePassDialog;
	private Dialog otpDialog;
	private TextView deviceInfoTitle;
	private TextView deviceInfoCancel;
	private TextView deviceInfoCopy;
	private TextView deviceInfoReportIssue;
	private TextView infoIcon;
	private TextView showPassKeyView;
	private Dialog passKeyDialog;
	/**
	 * Plain pass key, decrypted from the login row of the current user id. It is null when there
	 * is no user id, no stored key, or decryption throws. It is re-read before each decision, so
	 * it can go stale between reads.
	 */
	private String savedPassKey;
	private TextView forgotPasswordButton;
	/**
	 * Flipped by the password field's touch listener, which picks the icon and the transformation
	 * from its new value.
	 */
	private boolean passwordVisible;
	private CheckBox rememberMeCheck;
	private EditText passKeyEdit;
	private TextView passKeyDoneButton;
	private TextView passKeyCancelButton;
	private TextView passKeyDesc;
	/**
	 * Mirrors the remember-me checkbox while the pass key dialog is open. It is reloaded from the
	 * stored "Y"/"N" flag and written back only by saveRememberMe.
	 */
	private boolean rememberMe = false;
	private TextView passKeyTitle;
	private TextView forgetPassKeyButton;
	
	
	/**
	 * Replaced whenever a confirm dialog is built. It holds the listener of the latest one.
	 */
	public CancelableDialog.Listener dialogCallback;
	/** CHANGE PASSWORD FIELDS ****/
	private EditText changePassUserIdEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private EditText otpEdit;
	private EditText userIdEdit;
	private TextView changePassCancelButton;
	private TextView changePassDoneButton;
	private TextView resendOtpButton;
	/*****************************/
	
	/****OTP DIALOG FIELDS *****/
	private TextView alreadyHaveOtpButton;
	private TextView otpCancelButton;
	private TextView otpDoneButton;
	/*************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resets these global flags each time the screen is created, before the layout or any
		// login call can read them.
		AppConfig.locationListShown = false;
		AppConfig.SUBMIT_METHOD = "OAUTH";
		setContentView(R.layout.act_login);
		// Must precede initViews: getSavedPassKey and the network and login checks there all use
		// this field.
		context = this;
		initViews();

		// Starts each background service only if no running service has the same fully qualified
		// class name, so recreating the activity does not send duplicate start requests.
		if (!isServiceRunning(LoginOauthActivity.this,
				UploadofflineBulkData.class.getName()))
			startService(new Intent(getBaseContext(),
					UploadofflineBulkData.class));

		if (!isServiceRunning(LoginOauthActivity.this,
				GetRetailsCAFDetailsService.class.getName()))
			startService(new Intent(getBaseContext(),
					GetRetailsCAFDetailsService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 0 is handled. A result code other than OK or CANCELED leaves resultOk
		// unchanged.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				resultOk = true;
				break;
			case Activity.RESULT_CANCELED:
				resultOk = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void showPassKeyDialog() {

		// Reloads the key and the remember flag from the database each time, so the dialog
		// reflects the latest saved state.
		savedPassKey = getSavedPassKey();
		rememberMe = loadRememberMe();

		if (passKeyDialog != null)
			passKeyDialog = null;

		passKeyDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		passKeyDialog.setContentView(R.layout.dia_pass_key);

		// Rebinds the shared view fields to the views of the new dialog. onClick reads
		// passKeyEdit, so it always sees the most recently built dialog.
		rememberMeCheck = (CheckBox) passKeyDialog.findViewById(R.id.cbRememberMe);
		rememberMeCheck.setOnCheckedChangeListener(this);

		passKeyEdit = (EditText) passKeyDialog.findViewById(R.id.edtPassKey);
		passKeyDesc = (TextView) passKeyDialog.findViewById(R.id.tvDesc);
		passKeyDoneButton = (TextView) passKeyDialog
				.findViewById(R.id.tvPassKeyDone);
		passKeyDoneButton.setOnClickListener(this);
		passKeyCancelButton = (TextView) passKeyDialog
				.findViewById(R.id.tvPassKeyCancel);
		passKeyCancelButton.setOnClickListener(this);
		passKeyTitle = (TextView) passKeyDialog
				.findViewById(R.id.tvTitlePassKey);

		forgetPassKeyButton = (TextView) passKeyDialog
				.findViewById(R.id.tvForgetPassKey);
		forgetPassKeyButton.setOnClickListener(this);

		// With a stored key the dialog asks the user to enter it and offers Forget. Without one it
		// asks the user to set a key, and Forget is hidden because there is nothing to delete.
		if (savedPassKey != null && !savedPassKey.equalsIgnoreCase("")) {
			passKeyTitle.setText("Pass Key");
			showPassKeyView.setVisibility(View.VISIBLE);
			passKeyDesc.setText("You are logged in as "
					+ AppUtils.getUserId(context) + " ,please enter passkey");
			forgetPassKeyButton.setVisibility(View.VISIBLE);
		} else {
			showPassKeyView.setVisibility(View.GONE);
			passKeyTitle.setText("Set Pass Key");
			passKeyDesc.setText("You are logged in as "
					+ AppUtils.getUserId(context) + " ,please set passkey");
			forgetPassKeyButton.setVisibility(View.GONE);
		}

		// When remember-me is on, the stored key is filled in, so the user only taps Done.
		// Otherwise the field is cleared.
		if (rememberMe) {
			rememberMeCheck.setChecked(rememberMe);
			if (savedPassKey != null && !savedPassKey.equalsIgnoreCase(""))
				passKeyEdit.setText(savedPassKey);
		} else {
			rememberMeCheck.setChecked(rememberMe);
			passKeyEdit.setText("");
		}

		// The back key does not close it. The user leaves through Cancel, Done or Forget.
		passKeyDialog.setCancelable(false);
		passKeyDialog.show();
	}

	private void initViews() {
		savedPassKey = getSavedPassKey();
		// Evaluated once here. startLogin re-checks availability itself before logging in.
		playServicesAvailable = AppUtils.isPlayServicesAvailable(LoginOauthActivity.this);
		usernameEdit = (EditText) findViewById(R.id.edtuser);
		passwordEdit = (EditText) findViewById(R.id.edtpassword);
		infoIcon = (TextView) findViewById(R.id.tvInfoIcon);
		infoIcon.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		versionText = (TextView) findViewById(R.id.tvVersion);
		showPassKeyView = (TextView) findViewById(R.id.tvShowDiaPasskey);
		showPassKeyView.setOnClickListener(this);

		// The version label comes from the installed package's versionName. If the package lookup
		// fails, the label keeps its layout text.
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			if ("PROD".equalsIgnoreCase("PROD")) {
				versionText.setText("V" + appVersion);
			} else {
				versionText.setText("V" + appVersion + "(PROD)");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		forgotPasswordButton = (TextView) findViewById(R.id.tvForgotPassword);
		forgotPasswordButton.setOnClickListener(this);

		passwordVisible = false;
		passwordEdit
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
						// drawable on the right.
						final int DRAWABLE_RIGHT = 2;

						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A lift whose raw x falls within one drawable width of the field's
							// right edge counts as a tap on the icon. For example, with right 1000
							// and an icon 60 wide, any rawX at or above 940 toggles.
							if (event.getRawX() >= (passwordEdit.getRight() - passwordEdit
									.getCompoundDrawables()[DRAWABLE_RIGHT]
									.getBounds().width())) {
								// tap on the right drawable toggles password visibility
								passwordVisible = !passwordVisible;
								// The icon always offers the opposite action: masked text shows
								// the show_password icon, and visible text shows hide_password.
								if (!passwordVisible) {
									passwordEdit
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0,
													R.drawable.show_password,
													0);
									passwordEdit
											.setTransformationMethod(PasswordTransformationMethod
													.getInstance());
								} else {
									passwordEdit
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0,
													R.drawable.hide_password,
													0);

									passwordEdit
											.setTransformationMethod(HideReturnsTransformationMethod
													.getInstance());
								}

								// Consumes the icon tap so the EditText does not also handle it.
								// Returning false for every other touch keeps normal editing.
								return true;
							}
						}
						return false;
					}
				});

		// A logged-in user with a stored key gets the pass key link. When offline, the pass key
		// dialog opens at once, because online login is impossible.
		if (AppUtils.isLoggedIn(context)
				&& savedPassKey != null && !savedPassKey.equalsIgnoreCase("")) {
			showPassKeyView.setVisibility(View.VISIBLE);
			if (!AppUtils.isNetworkAvailable(context))
				showPassKeyDialog();
		}
	}

	/**
	 * Asks for up to Integer.MAX_VALUE running services, that is, all of them, and matches on
	 * exact class name.
	 */
	private boolean isServiceRunning(Context context, String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// One listener serves the main screen and every dialog, dispatched by view id. A dialog's
		// buttons only work while its views are bound to this listener.
		switch (v.getId()) {
		case R.id.btnSubmit:
			String username = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// Only fully empty input is rejected. Whitespace-only text passes through to the login
			// call.
			if (username.equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(LoginOauthActivity.this,
						"Please enter username");
			} else if (password.equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(LoginOauthActivity.this,
						"Please enter password");
			} else {
				if (AppUtils.isNetworkAvailable(LoginOauthActivity.this)) {
					if ("OAUTH".equalsIgnoreCase("OAUTH"))
						startOauthLogin(username, password);
					else if ("OAUTH".equalsIgnoreCase("RIL_LOGIKART")) {
						// no login handling for this login type
					} else if ("OAUTH".equalsIgnoreCase("LOCAL")) {
						// local login from the bundled asset
						String json = AppUtils.readAssetText(context,
								"data/seco_login.json");
						handleLoginResult(context, json, null);
					}
				} else {
					// Offline fallback. The key is re-read, and a logged-in user with a key goes
					// to routeAfterLogin, which, because there is no network, opens the pass key
					// dialog instead of contacting a server.
					savedPassKey = null;
					savedPassKey = getSavedPassKey();
					if (AppUtils.isLoggedIn(context)
							&& savedPassKey != null && !savedPassKey.equalsIgnoreCase("")) {
						routeAfterLogin();
					} else {
						AppUtils.showMessageDialog(LoginOauthActivity.this,
								"No network available");
					}
				}
			}
			break;
		case R.id.tvForgotPassword:
			showOtpDialog();
			break;
		case R.id.tvShowDiaPasskey:
			showPassKeyDialog();
			break;
		case R.id.tvInfoIcon:
			showDeviceInfoDialog();
			break;
			
		// Resends to whatever user id is currently in the change-password dialog, which the user
		// may have edited.
		case R.id.tvResendOTP: 
			requestOtp(changePassUserIdEdit.getText().toString());
			break;
			
		case R.id.tvChangePassCancel:
			if (changePassDialog != null && changePassDialog.isShowing())
				changePassDialog.dismiss();
			
			break;
			
		case R.id.tvChangePassDone:
			submitNewPassword();
			break;
			
			
		// Dismissing also nulls the reference, so showDeviceInfoDialog always builds a fresh
		// dialog.
		case R.id.tvDiaInfoCancel:
			if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
				deviceInfoDialog.dismiss();
				deviceInfoDialog = null;
			}
			break;

		case R.id.tvDiaInfoCopy:

			if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
				deviceInfoDialog.dismiss();
				deviceInfoDialog = null;
			}
			AppUtils.copyDeviceId(LoginOauthActivity.this);
			break;

		case R.id.tvDiaInfoReportIssue:

			if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
				deviceInfoDialog.dismiss();
				deviceInfoDialog = null;
			}

			new DebugLogger().reportIssue(LoginOauthActivity.this, "kpvgcp.jpeg");
			break;

		// Skips the OTP request and opens the change-password dialog directly for the typed user
		// id, for users who already received an OTP.
		case R.id.tvAlreadyHaveOTP:
			if(userIdEdit.getText().toString().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(context,"Please enter User Name");
			} else {
				showChangePassDialog(userIdEdit.getText().toString());
			}
			break;
			
		case R.id.tvOTPCancel: 
			if (otpDialog != null && otpDialog.isShowing())
				otpDialog.dismiss();
			
			break;
			
		case R.id.tvOTPDone:
			if(userIdEdit.getText().toString().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(context,"Please enter User Name");
			} else {
				requestOtp(userIdEdit.getText().toString());
			}
			break;
			
		// Deletion needs the network, so confirmDeletePassKey checks it before asking for
		// confirmation.
		case R.id.tvForgetPassKey:
			confirmDeletePassKey();
			break;
		case R.id.tvPassKeyCancel:
			if (passKeyDialog != null && passKeyDialog.isShowing())
				passKeyDialog.dismiss();
			break;
		case R.id.tvPassKeyDone:
			// Works on the trimmed text. Any key shorter than 4 characters, including an empty
			// one, gets the minimum-length message. For example, "abc" is rejected and "abcd"
			// passes.
			String passKey = passKeyEdit.getText().toString().trim();
			if (passKey.equalsIgnoreCase("") || passKey.length() < 4) {
				if (passKey != null && passKey.length() < 4)
					AppUtils.showMessageDialog(LoginOauthActivity.this,
							"Passkey should be minimum 4 characters");
				else
					AppUtils.showMessageDialog(LoginOauthActivity.this,
							"Please enter valid passkey");
			} else {
				// First-time set: the remember flag is saved, the key is stored encrypted, and
				// login starts without asking again.
				if (savedPassKey == null || savedPassKey.equalsIgnoreCase("")) {
					saveRememberMe();
					passKeyDialog.dismiss();
					savePassKey(passKey);
					Toast.makeText(context, "Pass key set successfully",
							Toast.LENGTH_SHORT).show();
					startLogin();
				} else {
					// Matching ignores case, so a stored "Ab12" accepts "aB12". On a mismatch the
					// dialog stays open for another try.
					if (savedPassKey.equalsIgnoreCase(passKey)) {
						saveRememberMe();
						passKeyDialog.dismiss();
						startLogin();
					} else {
						Toast.makeText(context, "Invalid pass key",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	/**
	 * Only builds the request and starts the task asynchronously. Nothing in this method waits for
	 * the reply.
	 */
	private void startOauthLogin(String username, String password) {
		OAuthLoginInputModel input = new OAuthLoginInputModel();
		input.setUserName(username);
		input.setPassword(password);
		new OauthLoginTask(LoginOauthActivity.this, input).execute();
	}

	/**
	 * Sorts the reply by substring in a fixed order: "errors", then "error_description", then
	 * "Authentication", and only then a success parse. A successful body containing one of those
	 * words would take an error branch.
	 */
	public void handleLoginResponse(String response) {
		if (response != null) {
			// Parsed with Gson into the error model. Only the first error in the list is ever
			// shown.
			if (response.contains("errors")) {
				OauthLoginErrorModel errorResponse = new OauthLoginErrorModel();
				Gson gson = new Gson();
				errorResponse = gson.fromJson(response,
						OauthLoginErrorModel.class);
				if (errorResponse != null && errorResponse.getErrors() != null
						&& errorResponse.getErrors().size() > 0
						&& errorResponse.getErrors().get(0) != null) {
					if (errorResponse.getErrors().get(0).getDetails() != null
							&& !errorResponse.getErrors().get(0).getDetails()
									.equalsIgnoreCase("")) {
						// This error code gets a fixed invalid-credentials message. Any other code
						// shows the server's details text, and empty details fall back to the
						// generic message.
						if (errorResponse.getErrors().get(0).getCode()
								.equalsIgnoreCase("RIL4G_T_SECO_7018"))
							AppUtils.showMessageDialog(context,
									"Invalid username or password");
						else
							AppUtils.showMessageDialog(context, errorResponse
									.getErrors().get(0).getDetails());
					} else {
						AppUtils.showMessageDialog(context,
								"Something went wrong. Please try again later.");
					}
				} else {
					AppUtils.showMessageDialog(context,
							"Something went wrong. Please try again later.");
				}

			} else if (response.contains("error_description")) {
				try {
					JSONObject jObj = new JSONObject(response);
					AppUtils.showMessageDialog(LoginOauthActivity.this,
							jObj.getString("error_description"));
				} catch (Exception ec) {
					ec.printStackTrace();
					AppUtils.showMessageDialog(context,
							"Something went wrong. Please try again later.");
				}
			} else if (response.contains("Authentication")) {
				// The raw reply text itself is shown as the message.
				AppUtils.showMessageDialog(LoginOauthActivity.this, response);
			} else {
				// parseLoginResponse returns null if any expected field is missing, so a partial
				// success body is reported as "Something went wrong".
				OauthLoginResponseModel loginResponse = parseLoginResponse(response);
				if (loginResponse != null && loginResponse.isSuccess()) {
					// The uid is the associate's agentCode, as set in parseLoginResponse. That is
					// why the agent code written here and again a few lines below ends up with the
					// same value.
					AppUtils.setUserId(context, loginResponse.getUid());
					AppUtils.setAccessToken(context,
							loginResponse.getAccess_token());
					AppUtils.setRefreshToken(context,
							loginResponse.getRefresh_token());
					AppUtils.setAgentCode(context, loginResponse.getUid());

					LoginInputModel loginInput = new LoginInputModel();
					loginInput.setUserName(loginResponse.getUid());

					if (loginResponse.getAssociate() != null
							&& loginResponse.getAssociate().getName() != null) {
						loginInput.setName(loginResponse.getAssociate()
								.getName());
						AppUtils.setUsername(context, loginResponse
								.getAssociate().getName());
						AppUtils.setAgentCode(context, loginResponse
								.getAssociate().getAgentCode());
					}

					// A new row is saved only for an unseen user. An existing row keeps its stored
					// pass key and remember flag.
					if (!isUserStored(loginInput)) {
						saveUser(loginInput);
					}
					routeAfterLogin();
				} else {
					AppUtils.showMessageDialog(LoginOauthActivity.this,
							"Something went wrong. Please try again later.");
				}
			}
		} else {
			AppUtils.showMessageDialog(LoginOauthActivity.this,
					"Something went wrong. Please try again later.");
		}
	}

	/**
	 * The false flag encrypts, and getSavedPassKey passes true to decrypt. Only the pass key
	 * column of the current user's row is updated here.
	 */
	private void savePassKey(String passKey) {
		LoginInputModel loginInput = new LoginInputModel();
		loginInput.setUserName(AppUtils.getUserId(context));
		loginInput.setPassKey(new AesCipher().encryptOrDecrypt(
				LoginOauthActivity.this, passKey, false));
		RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(context)
				.open();
		rdb.updateLogin(loginInput, null, null);
		rdb.close();
	}

	/**
	 * Refuses to proceed without Play services. The LoginManager is only constructed; no reference
	 * to it is kept.
	 */
	public void startLogin() {
		if (AppUtils.isPlayServicesAvailable(context)) {
			LoginInputModel loginInput = new LoginInputModel();
			loginInput.setUserName(AppUtils.getUserId(context));
			loginInput.setDeviceId(AppUtils.getDeviceId(context));
			loginInput.setVersion(AppUtils.getAppVersion(context));
			new LoginManager(LoginOauthActivity.this, context, loginInput);
		} else {
			AppUtils.showMessageDialog(LoginOauthActivity.this,
					"Your device doesn't have google play service");
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * On YES the pass key dialog is closed, the home screen is brought up, the activity finishes,
	 * and System.exit ends the process. NO only closes the prompt.
	 */
	private void showExitDialog() {
		dialogCallback = new CancelableDialog.Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				if (passKeyDialog != null && passKeyDialog.isShowing())
					passKeyDialog.dismiss();

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startMain);
				finish();
				System.exit(0);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};

		confirmDialog = new CancelableDialog(LoginOauthActivity.this,
				dialogCallback, "Are you sure you want to exit?", true, "YES",
				"NO");
		confirmDialog.show();
	}

	/**
	 * The pass key dialog is closed whatever the outcome. Only a manual deletion changes anything:
	 * success hides the link and clears that user's key locally, and failure shows a toast.
	 */
	public void handlePassKeyDeleted(boolean deleted,
			boolean isManual, String userId) {
		if (passKeyDialog != null && passKeyDialog.isShowing())
			passKeyDialog.dismiss();

		if (isManual) {
			if (deleted) {
				showPassKeyView.setVisibility(View.GONE);
				RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(
						context).open();
				rdb.clearPasskey(userId);
				rdb.close();
			} else {
				Toast.makeText(context,
						"Can't able to delete passkey,Please try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Used by the bundled-asset login path. Unlike handleLoginResponse, it stores only the user id
	 * and name, with no tokens or agent code. Any exception during handling is reported as "Login
	 * failed".
	 */
	public void handleLoginResult(Context context, String response,
			String error) {
		this.context = context;
		if (error != null) {
			AppUtils.showMessageDialog(LoginOauthActivity.this, error);
		} else {
			OauthLoginResponseModel loginResponse = parseLoginResponse(response);

			try {
				if (loginResponse != null) {
					if (loginResponse.isSuccess()) {
						AppUtils.setUserId(this.context, loginResponse.getUid());

						LoginInputModel loginInput = new LoginInputModel();
						loginInput.setUserName(loginResponse.getUid());
						if (loginResponse.getAssociate() != null
								&& loginResponse.getAssociate().getName() != null) {
							loginInput.setName(loginResponse.getAssociate()
									.getName());
							AppUtils.setUsername(this.context, loginResponse
									.getAssociate().getName());
						}
						if (!isUserStored(loginInput))
							saveUser(loginInput);

						routeAfterLogin();
					} else {
						AppUtils.showMessageDialog(this.context,
								"Login failed");
					}
				} else {
					AppUtils.showMessageDialog(this.context, "Login failed");
				}
			} catch (Exception ec) {
				ec.printStackTrace();
				AppUtils.showMessageDialog(this.context, "Login failed");
			}
		}
	}

	/**
	 * Adopts the given context, then hands the load to PickupLocationLoader with this activity as
	 * its host.
	 */
	public void loadPickupLocations(Context context) {
		this.context = context;
		new PickupLocationLoader(LoginOauthActivity.this, this.context, null);
	}
	
	/**
	 * Runs CafPickupSync with the "INAD_LOGINOAUTH" type, passing this activity along with the
	 * given context.
	 */
	public void startInadLogin(Context context) {
		this.context = context;
		new CafPickupSync(this.context,
				"INAD_LOGINOAUTH", true,
				LoginOauthActivity.this, null, null);
	}

	/**
	 * OK wipes every local table through deleteAll and then clears the session, so the next login
	 * starts from an empty store. NO only closes the prompt.
	 */
	public void showForcedLogoutDialog() {
		dialogCallback = new CancelableDialog.Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(
						context).open();
				rdb.deleteAll();
				rdb.close();
				AppUtils.clearSession(LoginOauthActivity.this);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();

			}
		};
		confirmDialog = new CancelableDialog(LoginOauthActivity.this,
				dialogCallback,
				"OOPS !! You are Active from another device OR You have been forced logged out.  Please Logout from other device first if you",
				false, "OK", "NO");
		confirmDialog.show();
	}

	/**
	 * Finishes after starting MenuChangeActivity, so back from there does not return to the login
	 * screen.
	 */
	public void openMenuChange(Context context) {
		this.context = context;
		startActivity(new Intent(LoginOauthActivity.this,
				MenuChangeActivity.class));
		finish();
	}

	private void confirmDeletePassKey() {
		if (AppUtils.isNetworkAvailable(LoginOauthActivity.this))
			showConfirmDialog("LOGIN BULK",
					"Delete passkey?");
		else
			AppUtils.showMessageDialog(LoginOauthActivity.this,
					"No network available");
	}

	/**
	 * syncType is final so the listener can capture it. Confirming runs CafPickupSync with that
	 * type and this activity as its host.
	 */
	private void showConfirmDialog(final String syncType, String message) {
		dialogCallback = new CancelableDialog.Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				new CafPickupSync(LoginOauthActivity.this, syncType, true,
						LoginOauthActivity.this, null, null);
			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog = new CancelableDialog(LoginOauthActivity.this,
				dialogCallback, message, true, "YES", "NO");
		confirmDialog.show();
	}

	/**
	 * Collects user, device, driver id and app version from AppUtils and hands them to
	 * LogoutHandler, which is only constructed here.
	 */
	public void logout() {
		LogoutRequestModel logout = new LogoutRequestModel();
		logout.setUserName(AppUtils.getUserId(LoginOauthActivity.this));
		logout.setDeviceId(AppUtils.getDeviceId(LoginOauthActivity.this));
		logout.setDriverId(AppUtils.getDriverId(LoginOauthActivity.this));
		logout.setVersion(AppUtils.getAppVersion(LoginOauthActivity.this));
		new LogoutHandler(logout, LoginOauthActivity.this,
				LoginOauthActivity.this, null);
	}

	/**
	 * Runs LogoutTask with this activity and a true flag.
	 */
	public void syncData() {
		new LogoutTask(LoginOauthActivity.this, true).execute();
	}

	/**
	 * A fresh dialog is built each time, and userIdEdit is rebound to it. The tvOTPDone and
	 * tvAlreadyHaveOTP branches of onClick read that field.
	 */
	public void showOtpDialog() {
		if (otpDialog != null)
			otpDialog = null;

		otpDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		otpDialog.setContentView(R.layout.dia_generate_otp);

		userIdEdit = (EditText) otpDialog.findViewById(R.id.edtUserId);
		alreadyHaveOtpButton = (TextView) otpDialog.findViewById(R.id.tvAlreadyHaveOTP);
		alreadyHaveOtpButton.setOnClickListener(this);
		otpCancelButton = (TextView) otpDialog.findViewById(R.id.tvOTPCancel);
		otpCancelButton.setOnClickListener(this);
		otpDoneButton = (TextView) otpDialog.findViewById(R.id.tvOTPDone);
		otpDoneButton.setOnClickListener(this);
		
		otpDialog.setCancelable(false);
		otpDialog.show();

	}

	/**
	 * Closes the OTP and change-password dialogs and clears the main login fields. The pass key
	 * dialog is left alone.
	 */
	public void dismissDialogs() {
		if (otpDialog != null && otpDialog.isShowing()) {
			otpDialog.dismiss();
		}
		
		if(changePassDialog != null && changePassDialog.isShowing()) {
			changePassDialog.dismiss();
		}
		
		usernameEdit.setText("");
		passwordEdit.setText("");
	}
	
	/**
	 * The user id typed in the OTP dialog is prefilled. Resend and Done read it back from this
	 * field.
	 */
	public void showChangePassDialog(String userName) {
		if (changePassDialog != null)
			changePassDialog = null;

		changePassDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changePassDialog.setContentView(R.layout.dia_change_password);
		
		changePassUserIdEdit = (EditText) changePassDialog.findViewById(R.id.edtChangePassUserId);
		changePassUserIdEdit.setText(userName);
		newPasswordEdit = (EditText) changePassDialog.findViewById(R.id.edtNewPassword);
		confirmPasswordEdit = (EditText) changePassDialog.findViewById(R.id.edtConfirmPassword);
		otpEdit = (EditText) changePassDialog.findViewById(R.id.edtOTP);
		changePassCancelButton = (TextView) changePassDialog.findViewById(R.id.tvChangePassCancel);
		changePassCancelButton.setOnClickListener(this);
		changePassDoneButton = (TextView) changePassDialog.findViewById(R.id.tvChangePassDone);
		changePassDoneButton.setOnClickListener(this);
		resendOtpButton = (TextView) changePassDialog.findViewById(R.id.tvResendOTP);
		resendOtpButton.setOnClickListener(this);
		
		
		changePassDialog.setCancelable(false);
		changePassDialog.show();

	}
	
	/**
	 * The true flag marks an OTP request whose body is a serialized ForgotInputModel.
	 * submitNewPassword uses false with a ChangePasswordInputModel body.
	 */
	private void requestOtp(String userId){
		ForgotInputModel forgetInput = new ForgotInputModel();
		forgetInput.setUser(userId);
		Gson gson = new Gson();
    	String forgetJSON = gson.toJson(forgetInput, ForgotInputModel.class);
    	new ChangePasswordTask(context,true,forgetJSON,userId).execute();
	}
	
	/**
	 * Checks run in order and stop at the first failure: new password, confirm password and OTP
	 * must be non-empty, the two passwords must match exactly, and then AppUtils.isValidPassword
	 * must accept the new one.
	 */
	private void submitNewPassword() {
		String newPass = newPasswordEdit.getText().toString();
		String confirmPass = confirmPasswordEdit.getText().toString();
		String otp = otpEdit.getText().toString();

		if(newPass == null || newPass.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter new password");
		}else if (confirmPass == null || confirmPass.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter confirm password");
		}else if (otp == null || otp.equalsIgnoreCase("")){
			AppUtils.showMessageDialog(context, "Please enter OTP");
		}else if(!confirmPass.equals(newPass)){
			AppUtils.showMessageDialog(context, "New password and Confirm password should be same");
		}else if(!AppUtils.isValidPassword(newPass)) {
			AppUtils.showMessageDialog(context, "Password must be at least 8 character(s) long.,"
					+" Password must contain at least 1 numeric character(s).,"
					+ " Password must contain at least 1 uppercase letter(s)");
		}else {
			ChangePasswordInputModel changePassInput = new ChangePasswordInputModel();
			// The user id comes from the dialog field at submit time, not from the id the dialog
			// was opened with.
			changePassInput.setUser(changePassUserIdEdit.getText().toString());
			changePassInput.setNewPassword(newPass);
			changePassInput.setOTP(otp);
			changePassInput.setConfirmPassword(confirmPass);
			
			Gson gson = new Gson();
	    	String reqJSON = gson.toJson(changePassInput, ChangePasswordInputModel.class);
	    	new ChangePasswordTask(context,false,reqJSON,changePassUserIdEdit.getText().toString()).execute();
		}
	}

	/**
	 * Only rememberMeCheck registers this listener. The choice stays in memory until a successful
	 * Done calls saveRememberMe.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			rememberMe = true;
		else
			rememberMe = false;
	}

	/**
	 * Writes "Y" or "N" to the current user's login row. loadRememberMe treats anything but "Y" as
	 * off.
	 */
	private void saveRememberMe() {
		LoginInputModel loginInput = new LoginInputModel();
		loginInput.setUserName(AppUtils.getUserId(LoginOauthActivity.this));
		if (rememberMe) {
			loginInput.setRememberMe("Y");
		} else {
			loginInput.setRememberMe("N");
		}

		RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(
				context).open();
		rdb.updateLogin(loginInput, null, null);
		rdb.close();
	}

	/**
	 * Returns the decrypted key, or null when there is no user id, no row, an empty stored key, or
	 * decryption throws. Callers treat null and empty the same way.
	 */
	private String getSavedPassKey() {
		String passKey = null;
		if (AppUtils.getUserId(context) != null
				&& !AppUtils.getUserId(context).equalsIgnoreCase("")) {
			LoginInputModel loginInput = new LoginInputModel();
			loginInput.setUserName(AppUtils.getUserId(context));
			RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(
					context).open();
			LoginOutputModel loginOutput = rdb.getLogin(loginInput);
			rdb.close();

			if (loginOutput != null && loginOutput.getPassKey() != null
					&& !loginOutput.getPassKey().equals("")) {
				try {
					passKey = new AesCipher().encryptOrDecrypt(
							LoginOauthActivity.this,
							loginOutput.getPassKey(), true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return passKey;
	}

	/**
	 * Every field is read with org.json getters, which throw when a key is missing, and the catch
	 * turns that into null. As a result, success is true only when the whole structure is present.
	 */
	private OauthLoginResponseModel parseLoginResponse(String response) {
		OauthLoginResponseModel loginResponse = null;
		try {
			JSONObject jobj = new JSONObject(response);
			loginResponse = new OauthLoginResponseModel();
			loginResponse.setSuccess(true);
			loginResponse.setRefresh_token(jobj.getString("refresh_token"));
			loginResponse.setAccess_token(jobj.getString("access_token"));

			// Inner classes are created through throwaway outer instances; only the inner objects
			// are kept.
			OauthLoginResponseModel.associate associate = (new OauthLoginResponseModel()).new associate();
			JSONObject jobjAssociate = jobj.getJSONObject("associate");

			String agentCode = jobjAssociate.getString("agentCode");
			associate.setAgentCode(agentCode);
			loginResponse.setUid(agentCode);

			associate
					.setAadhaarId(jobjAssociate.getString("aadhaarId"));
			associate.setName(jobjAssociate.getString("name"));
			associate.setRole(jobjAssociate.getString("Role"));
			associate
					.setFunctionalManagerId(jobjAssociate
							.getString("functionalManagerId"));
			associate.setLineManagerId(jobjAssociate
					.getString("lineManagerId"));
			associate.setParentCompany(jobjAssociate
					.getString("parentCompany"));

			// The organization block is required, and each of its string fields must be present.
			OauthLoginResponseModel.associate.Organization mOrganization = (new OauthLoginResponseModel()).new associate().new Organization();
			JSONObject jobjOrganization = jobjAssociate
					.getJSONObject("Organization");
			mOrganization.setRJILDepartment(jobjOrganization
					.getString("RJILDepartment"));
			mOrganization.setOrg(jobjOrganization.getString("Org"));
			mOrganization.setName(jobjOrganization.getString("name"));
			mOrganization.setDistributionCenter(jobjOrganization
					.getString("distributionCenter"));
			mOrganization.setCity(jobjOrganization.getString("city"));
			mOrganization.setState(jobjOrganization.getString("state"));
			mOrganization.setCircle(jobjOrganization.getString("circle"));

			associate.setOrganization(mOrganization);

			// Contact details need both email and phoneNumber, or the whole parse fails.
			OauthLoginResponseModel.associate.ContactDetails mContactDetails = (new OauthLoginResponseModel()).new associate().new ContactDetails();
			JSONObject jobjContactDetails = jobjAssociate
					.getJSONObject("ContactDetails");
			mContactDetails.setEmail(jobjContactDetails.getString("email"));
			mContactDetails.setPhoneNumber(jobjContactDetails
					.getString("phoneNumber"));

			associate.setContactDetails(mContactDetails);

			// the group list must be present, its entries are not read
			jobjAssociate.getJSONArray("memberOfGroups");

			// group must be a string field separate from the memberOfGroups array.
			associate.setGroup(jobjAssociate.getString("group"));

			loginResponse.setAssociate(associate);
		} catch (Exception ec) {
			ec.printStackTrace();
			// a reply without every field is no login
			loginResponse = null;
		}

		return loginResponse;
	}

	/**
	 * A user counts as stored when a row exists and has a non-null user name.
	 */
	private boolean isUserStored(LoginInputModel loginInput) {
		LoginOutputModel loginOutput;
		boolean isLoaded = false;
		RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(context)
				.open();
		loginOutput = rdb.getLogin(loginInput);
		rdb.close();
		if (loginOutput != null
				&& loginOutput.getUserName() != null)
			isLoaded = true;

		return isLoaded;
	}

	/**
	 * Inserts through saveLoginWithDate with a null second argument. Callers check isUserStored
	 * first, so an existing user is not inserted twice.
	 */
	private void saveUser(LoginInputModel loginInput) {
		RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(context)
				.open();
		rdb.saveLoginWithDate(loginInput, null);
		rdb.close();
	}

	/**
	 * Online with a stored key goes straight to startLogin. Offline, or with no key, the pass key
	 * dialog opens. For example, a first online login with no key shows "Set Pass Key", and its
	 * Done stores the key and then calls startLogin.
	 */
	public void routeAfterLogin() {
		savedPassKey = getSavedPassKey();
		rememberMe = loadRememberMe();
		if (AppUtils.isNetworkAvailable(LoginOauthActivity.this)
				&& savedPassKey != null && !savedPassKey.equalsIgnoreCase(""))
			startLogin();
		else
			showPassKeyDialog();
	}

	/**
	 * Missing row, null flag or any value other than "Y" (compared case-insensitively) yields
	 * false.
	 */
	private boolean loadRememberMe() {
		LoginInputModel loginInput = new LoginInputModel();
		LoginOutputModel loginOutput;
		loginInput.setUserName(AppUtils.getUserId(context));
		RetailerCafPickupDatabase rdb = new RetailerCafPickupDatabase(context)
				.open();
		loginOutput = rdb.getLogin(loginInput);
		rdb.close();

		if (loginOutput != null && loginOutput.getRememberMe() != null
				&& loginOutput.getRememberMe().equalsIgnoreCase("Y"))
			return true;
		else
			return false;

	}

	/**
	 * Built fresh each time with the device id as its title. Cancel, Copy and Report Issue are
	 * handled in onClick, and each one dismisses and nulls this dialog first.
	 */
	public void showDeviceInfoDialog() {
		if (deviceInfoDialog != null)
			deviceInfoDialog = null;

		deviceInfoDialog = new Dialog(LoginOauthActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		deviceInfoDialog.setContentView(R.layout.dia_device_info);
		deviceInfoTitle = (TextView) deviceInfoDialog
				.findViewById(R.id.tvDiaInfoTitle);
		deviceInfoCancel = (TextView) deviceInfoDialog
				.findViewById(R.id.tvDiaInfoCancel);
		deviceInfoCopy = (TextView) deviceInfoDialog
				.findViewById(R.id.tvDiaInfoCopy);

		deviceInfoReportIssue = (TextView) deviceInfoDialog
				.findViewById(R.id.tvDiaInfoReportIssue);
		deviceInfoTitle.setText("Device ID : "
				+ AppUtils.getDeviceId(context));

		deviceInfoCancel.setOnClickListener(this);
		deviceInfoCopy.setOnClickListener(this);
		deviceInfoReportIssue.setOnClickListener(this);
		deviceInfoDialog.show();
	}

	/**
	 * A null argument keeps the current context. UPDATE opens the store page, and CANCEL only
	 * closes the prompt.
	 */
	public void showUpdateDialog(Context mContext) {
		if (mContext != null)
			context = mContext;

		dialogCallback = new CancelableDialog.Listener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				AppUtils.openPlayStore(LoginOauthActivity.this);

			}

			@Override
			public void onCancel() {
				confirmDialog.dismiss();
			}
		};

		confirmDialog = new CancelableDialog(context, dialogCallback,
				"You are using an older version."
						+ "Click on the update to download the latest version",
				true, "UPDATE", "CANCEL");
		confirmDialog.show();
	}
	
	/**
	 * RUMApplicationHook is told about each lifecycle change before the superclass call.
	 */
	@Override
	protected void onPause() {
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
