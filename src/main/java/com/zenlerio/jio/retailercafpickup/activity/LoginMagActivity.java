/*
 * Handles sign-in through the MAG client library and a local, cipher-protected passkey, and starts
 * two background upload and fetch services if they are not already running. onCreate wires the
 * views, picks the endpoint and API key, and starts a MAG request right away. When the request
 * succeeds, the returned uid becomes the current user and resolveLoginFlow picks the next step:
 * with a network and a stored passkey it goes to LoginManager, otherwise it shows the passkey
 * dialog. The `context`, `dialog`, `listener` and `storedPassKey` fields are shared by the dialogs
 * and callbacks, so each new dialog replaces the one before it.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ca.mas.core.MAGClient;
import com.ca.mas.core.MAGClientFactory;
import com.ca.mas.core.MAGResultReceiver;
import com.ca.mas.core.error.AuthenticationException;
import com.ca.mas.core.error.MAGError;
import com.ca.mas.core.http.MAGRequest;
import com.ca.mas.core.http.MAGResponse;
import com.ca.mas.core.http.MAGResponseParser;
import com.google.gson.Gson;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AesCipher;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog.Listener;
import com.zenlerio.jio.retailercafpickup.model.ChangePasswordInputModel;
import com.zenlerio.jio.retailercafpickup.model.ForgotInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;
import com.zenlerio.jio.retailercafpickup.model.LogoutRequestModel;
import com.zenlerio.jio.retailercafpickup.model.SecoLoginResponseModel;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;
import com.zenlerio.jio.retailercafpickup.service.UploadofflineBulkData;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;
import com.zenlerio.jio.retailercafpickup.sync.LoginManager;
import com.zenlerio.jio.retailercafpickup.sync.LogoutHandler;
import com.zenlerio.jio.retailercafpickup.sync.PickupLocationLoader;
import com.zenlerio.jio.retailercafpickup.tasks.ChangePasswordTask;
import com.zenlerio.jio.retailercafpickup.tasks.LogoutTask;
import com.zenlerio.jio.retailercafpickup.tasks.MagLogoutTask;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity for MAG-based login that also hosts the forgot-password (OTP), change-password, passkey
 * and exit dialogs, and handles every click and the remember-me checkbox itself.
 */
public class LoginMagActivity extends SherlockFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText userIdInput;

	private TextView versionView;

	private Button submitButton;
	private TextView infoIconView;
	private String appVersion;
	private boolean playServicesAvailable;

	/**
	 * Callbacks of whichever CancelableDialog was built last; each show…Dialog method replaces it
	 * along with `dialog`.
	 */
	public Listener listener;
	private TextView otpCancelView;
	private TextView otpDoneView;
	private TextView alreadyHaveOtpView;
	private Dialog otpDialog;
	private Dialog changePassDialog;
	private EditText changePassUserIdInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText otpInput;
	private TextView resendOtpView;
	private TextView changePassCancelView;
	private TextView changePassDoneView;
	private TextView forgotPasswordView;
	private TextView showPasskeyView;
	private Dialog passKeyDialog;
	private EditText passKeyInput;
	private TextView passKeyDescView;
	private TextView passKeyCancelView;
	private TextView passKeyDoneView;
	private EditText userNameInput;
	private EditText passwordInput;
	private TextView versionNameView;
	/**
	 * Built fresh by startLogin with the current user id and device id.
	 */
	private LoginInputModel loginInput;
	private CheckBox rememberCheckBox;
	/**
	 * Set only by onActivityResult for request code 0; no method shown here reads it.
	 */
	private boolean resultOk;

	private TextView passKeyTitleView;
	private TextView forgetPassKeyView;

	/**
	 * The one confirmation dialog on screen; listener callbacks dismiss whatever this field refers
	 * to when they run.
	 */
	private CancelableDialog dialog;

	/**
	 * Passkey as returned by loadStoredPassKey, or null; reloaded before each decision that
	 * depends on it, since the stored value can change through savePassKey or clearPasskey.
	 */
	private String storedPassKey;

	private ProgressDialog progressDialog;

	/**
	 * Created once in configureEndpoints and reused for every MAG request.
	 */
	private MAGClient magClient;
	private String baseUrl;
	private String servicePath;
	private String apiKey;

	/**
	 * Mirrors the remember-me checkbox; savePassKey writes it to the database as "Y" or "N".
	 */
	private boolean rememberMe = false;

	/**
	 * Starts as this activity but is reassigned by showErrorDialog, loadPickupLocations and
	 * openMenu; all later dialogs, toasts and database opens use the current value.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resets shared app-wide flags before anything else reads them; SUBMIT_METHOD marks this
		// login path.
		AppConfig.locationListShown = false;
		AppConfig.SUBMIT_METHOD = "MAG3.0";
		setContentView(R.layout.act_login);
		this.context = this;

		// initViews must run before configureEndpoints, because configureEndpoints calls
		// requestMagLogin, whose success path can reach showPassKeyDialog, and that uses
		// showPasskeyView.
		initViews();

		configureEndpoints();

		// Starts each service only when isServiceRunning finds no instance, so recreating the
		// activity does not start a second one.
		if (!isServiceRunning(LoginMagActivity.this,
				UploadofflineBulkData.class.getName())) {
			// start offline caf record upload service
			startService(new Intent(getBaseContext(),
					UploadofflineBulkData.class));
		}
		if (!isServiceRunning(LoginMagActivity.this,
				GetRetailsCAFDetailsService.class.getName())) {
			// start service to get retailer's caf detais
			startService(new Intent(getBaseContext(),
					GetRetailsCAFDetailsService.class));
		}

	}

	/**
	 * Retry path from the error dialog: online it repeats the MAG request; offline it falls back
	 * to the passkey dialog, or shows a message when no passkey is stored.
	 */
	private void reloadLogin() {

		storedPassKey = null;
		storedPassKey = loadStoredPassKey();

		if (AppUtils.isNetworkAvailable(context)) {
			requestMagLogin();
		} else if (storedPassKey == null
				|| storedPassKey.equalsIgnoreCase("")) {
			AppUtils.showMessageDialog(context,
					"No Data Found or Please check your internet connection");
		} else {
			showPassKeyDialog();
		}

	}

	/**
	 * Returns null when there is no user id, no stored record, an empty pass key, or when the
	 * cipher throws. Otherwise it runs the stored value through AesCipher with the flag `true`,
	 * the opposite of the flag savePassKey uses when writing.
	 */
	private String loadStoredPassKey() {
		if (AppUtils.getUserId(context) == null
				|| AppUtils.getUserId(context).equalsIgnoreCase(""))
			return null;

		LoginInputModel login = new LoginInputModel();
		login.setUserName(AppUtils.getUserId(context));

		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
				context).open();
		LoginOutputModel storedUser = database.getLogin(login);
		database.close();
		String passKey = null;
		if (storedUser != null && storedUser.getPassKey() != null
				&& !storedUser.getPassKey().equals("")) {

			try {
				passKey = new AesCipher().encryptOrDecrypt(LoginMagActivity.this,
						storedUser.getPassKey(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return passKey;
	}

	/**
	 * True only when a database record exists for this user and that record has a non-null user
	 * name.
	 */
	private boolean hasStoredLogin(LoginInputModel login) {
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
				context).open();
		LoginOutputModel storedUser = database.getLogin(login);
		database.close();
		if (storedUser != null && storedUser.getUserName() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The second argument to saveLoginWithDate is always null here.
	 */
	private void storeLogin(LoginInputModel login) {
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
				context).open();
		database.saveLoginWithDate(login, null);
		database.close();

	}

	/**
	 * Online with a non-empty stored passkey, it goes straight to startLogin. Offline, or with no
	 * passkey, it shows the dialog, which asks the user to set a passkey or enter the existing
	 * one.
	 */
	public void resolveLoginFlow() {

		storedPassKey = loadStoredPassKey();
		rememberMe = loadRememberMe();
		
		// The null check comes before equalsIgnoreCase, so a missing passkey never dereferences
		// null.
		if (!AppUtils.isNetworkAvailable(context) || (storedPassKey == null)|| storedPassKey.equalsIgnoreCase("")) {
			showPassKeyDialog();
		} else {
		startLogin();
		}
		
	}

	/**
	 * Rebuilds the passkey dialog from scratch each time, dismissing any earlier one. Title,
	 * description and the forget link depend on whether a passkey is already stored.
	 */
	private void showPassKeyDialog() {

		storedPassKey = loadStoredPassKey();
		rememberMe = loadRememberMe();

		if (passKeyDialog != null) {
			passKeyDialog.dismiss();
		}
		passKeyDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		passKeyDialog.setContentView(R.layout.dia_pass_key);

		rememberCheckBox = (CheckBox) passKeyDialog
				.findViewById(R.id.cbRememberMe);
		rememberCheckBox.setOnCheckedChangeListener(this);
		passKeyInput = (EditText) passKeyDialog.findViewById(R.id.edtPassKey);
		passKeyDescView = (TextView) passKeyDialog.findViewById(R.id.tvDesc);
		passKeyDoneView = (TextView) passKeyDialog
				.findViewById(R.id.tvPassKeyDone);
		passKeyDoneView.setOnClickListener(this);
		passKeyCancelView = (TextView) passKeyDialog
				.findViewById(R.id.tvPassKeyCancel);
		passKeyCancelView.setOnClickListener(this);
		passKeyTitleView = (TextView) passKeyDialog
				.findViewById(R.id.tvTitlePassKey);
		forgetPassKeyView = (TextView) passKeyDialog
				.findViewById(R.id.tvForgetPassKey);
		forgetPassKeyView.setOnClickListener(this);

		// showPasskeyView is an activity view, not part of the dialog, so initViews must have run
		// before this.
		if (storedPassKey != null && !storedPassKey.equalsIgnoreCase("")) {
			// if already set
			passKeyTitleView.setText("Pass Key");
			showPasskeyView.setVisibility(View.VISIBLE);
			passKeyDescView.setText("You are logged in as "
					+ AppUtils.getUserId(context) + " ,please enter passkey");
			forgetPassKeyView.setVisibility(View.VISIBLE);
		} else {
			// if asking for first time
			showPasskeyView.setVisibility(View.GONE);
			passKeyTitleView.setText("Set Pass Key");
			passKeyDescView.setText("You are logged in as "
					+ AppUtils.getUserId(context) + " ,please set passkey");
			forgetPassKeyView.setVisibility(View.GONE);
		}

		// Calling setChecked fires onCheckedChanged with the same value, so `rememberMe` stays
		// consistent. The field is prefilled only when remember-me is on and a passkey exists.
		if(rememberMe){
			rememberCheckBox.setChecked(rememberMe);
			if (storedPassKey != null && !storedPassKey.equalsIgnoreCase("")){
				passKeyInput.setText(storedPassKey);
			}
		}else{
			rememberCheckBox.setChecked(rememberMe);
			passKeyInput.setText("");
		}
		
		// Not cancelable, so it can be closed only through its own buttons or by code.
		passKeyDialog.setCancelable(false);
		passKeyDialog.show();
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
			}

			break;
		}
	}

	/**
	 * Binds the login screen and shows the version name. For a logged-in user with a stored
	 * passkey, it shows the passkey link, and when offline it opens the passkey dialog at once.
	 */
	private void initViews() {

		storedPassKey = loadStoredPassKey();
		playServicesAvailable = AppUtils.isPlayServicesAvailable(LoginMagActivity.this);

		userNameInput = (EditText) this.findViewById(R.id.edtuser);
		passwordInput = (EditText) this.findViewById(R.id.edtpassword);

		versionView = (TextView) this.findViewById(R.id.tvVersion);
		infoIconView = (TextView) this.findViewById(R.id.tvInfoIcon);
		infoIconView.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		versionNameView = (TextView) this.findViewById(R.id.tvVersionName);

		showPasskeyView = (TextView) this.findViewById(R.id.tvShowDiaPasskey);
		showPasskeyView.setOnClickListener(this);

		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			// Both sides are the literal "PROD", so this is always true and only the plain version
			// name is shown.
			if ("PROD".equalsIgnoreCase("PROD")) {
				versionView.setText(appVersion);
			} else {
				versionView.setText(appVersion + "(" + "PROD" + ")");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		forgotPasswordView = (TextView) findViewById(R.id.tvForgotPassword);
		forgotPasswordView.setOnClickListener(this);

		if (AppUtils.isLoggedIn(context)
				&& (storedPassKey != null && !storedPassKey
						.equalsIgnoreCase(""))) {
			showPasskeyView.setVisibility(View.VISIBLE);

			if (!AppUtils.isNetworkAvailable(context)) {
				showPassKeyDialog();
			}

		}

	}

	/**
	 * Picks the base URL and API key by comparing the literal "PROD" with each environment name.
	 * Only the final else matches, so the prod URL and key are used, and then the MAG request is
	 * sent immediately.
	 */
	private void configureEndpoints() {
		if (magClient == null) {
			magClient = MAGClientFactory.getInstance(context);
		}

		servicePath = "v1/agents/mag/details";

		if ("PROD".equalsIgnoreCase("DEV")) {
			baseUrl = AppConfig.devAltUrl;
			apiKey = "YOUR_DEV_API_KEY";

		} else if ("PROD".equalsIgnoreCase("ST")) {
			baseUrl = AppConfig.stAltUrl;
			apiKey = "YOUR_ST_API_KEY";

		} else if ("PROD".equalsIgnoreCase("SIT")) {
			baseUrl = AppConfig.sitAltUrl;
			apiKey = "YOUR_SIT_API_KEY";
		} else if ("PROD".equalsIgnoreCase("REPLICA")) {
			baseUrl = AppConfig.replicaAltUrl;
			apiKey = "YOUR_REPLICA_API_KEY";
		} else if ("PROD".equalsIgnoreCase("E2E")) {
			baseUrl = AppConfig.iotAltUrl;
			apiKey = "YOUR_E2E_API_KEY";
		} else {
			baseUrl = AppConfig.prodAltUrl;
			apiKey = "YOUR_PROD_API_KEY";
		}
		requestMagLogin();
	}

	/**
	 * Asks for up to Integer.MAX_VALUE running services so the list is not cut short. It returns
	 * true on the first entry whose class name equals the one given.
	 */
	private boolean isServiceRunning(Context ctx, String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:

			// Only emptiness of the user name and password is checked. requestMagLogin builds its
			// request from baseUrl, servicePath and apiKey, not from these fields.
			String user = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();

			if (user.equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(LoginMagActivity.this,
						"Please enter username");
			} else if (password.equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(LoginMagActivity.this,
						"Please enter password");
			} else {

				if (AppUtils.isNetworkAvailable(LoginMagActivity.this)) {
					requestMagLogin();
				} else {
					// Offline, a stored passkey lets the user continue through resolveLoginFlow,
					// which shows the passkey dialog because there is no network.
					storedPassKey = null;
					storedPassKey = loadStoredPassKey();
					if (storedPassKey != null
							&& !storedPassKey.equalsIgnoreCase("")) {
						resolveLoginFlow();
					} else {
						AppUtils.showMessageDialog(LoginMagActivity.this,
								"No network available");
					}

				}
			}

			break;

		case R.id.tvInfoIcon:
			showDeviceIdDialog();
			break;

		case R.id.tvForgotPassword:
			showOtpDialog();
			break;

		case R.id.tvOTPCancel:
			if (otpDialog != null && otpDialog.isShowing()) {
				otpDialog.dismiss();
			}
			break;

		case R.id.tvOTPDone:

			if (userIdInput.getText().toString().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(context, "Please enter User Name");
			} else {
				requestOtp(userIdInput.getText().toString());
			}

			break;

		case R.id.tvAlreadyHaveOTP:

			if (userIdInput.getText().toString().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(context, "Please enter User Name");
			} else {
				showChangePasswordDialog(userIdInput.getText().toString());
			}
			break;

		case R.id.tvResendOTP:
			requestOtp(changePassUserIdInput.getText().toString());
			break;

		case R.id.tvChangePassCancel:
			if (changePassDialog != null && changePassDialog.isShowing()) {
				changePassDialog.dismiss();
			}
			break;

		case R.id.tvChangePassDone:
			submitPasswordChange();
			break;

		case R.id.tvPassKeyCancel:
			if (passKeyDialog != null && passKeyDialog.isShowing()) {
				passKeyDialog.dismiss();
			}
			break;

		case R.id.tvPassKeyDone:
			// Trimmed before checking, so "  12 " is treated as "12" and rejected for being under
			// 4 characters.
			String typedPassKey = passKeyInput.getText().toString().trim();

			if (typedPassKey.equalsIgnoreCase("")
					|| (typedPassKey != null && typedPassKey.length() < 4)) {

				if (typedPassKey != null && typedPassKey.length() < 4) {
					AppUtils.showMessageDialog(LoginMagActivity.this,
							"Passkey should be minimum 4 characters");
				} else {
					AppUtils.showMessageDialog(LoginMagActivity.this,
							"Please enter valid passkey");
				}

			} else {

				// With no passkey stored, any entry of 4 or more characters becomes the passkey.
				// With one stored, the entry must match it, ignoring case, before login continues.
				if (storedPassKey == null || storedPassKey.equalsIgnoreCase("")) {
					// If pass key not set
					passKeyDialog.dismiss();
					savePassKey(typedPassKey);
					Toast.makeText(context, "Pass key set successfully",
							Toast.LENGTH_SHORT).show();
					startLogin();
				} else {
					// if pass key exists
					if (storedPassKey.equalsIgnoreCase(typedPassKey)) {
						passKeyDialog.dismiss();
						// Saving again after a match rewrites the record so the current
						// remember-me choice is stored.
						savePassKey(typedPassKey);

						startLogin();
					} else {
						Toast.makeText(context, "Invalid pass key",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
			break;

		case R.id.tvForgetPassKey:
			confirmDeletePassKey();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a GET-style MAG request built from baseUrl plus servicePath, with the API key header
	 * and a JSON parser. A progress dialog stays up until one of the three callbacks dismisses it.
	 */
	private void requestMagLogin() {
		URI uri = magClient.getURI(baseUrl + servicePath);
		MAGRequest request = (new MAGRequest.Builder(uri))
				.header("X-API-Key", apiKey).header("HeaderKey","HeaderValue")
				.responseParser(MAGResponseParser.json()).build();
		
		showProgress("Loggin in..");
		
		magClient.processRequest(request, new MAGResultReceiver<JSONObject>() {
			@Override
			public void onSuccess(MAGResponse<JSONObject> response) {
				dismissProgress();
				
				
			try {
					// The body is parsed as JSON. A parse failure or any other exception goes to
					// the catch below, which shows the failed-login dialog.
					SecoLoginResponseModel loginResponceModel = new Gson()
							.fromJson(
									new String(response.getBody().getContent()),
									SecoLoginResponseModel.class);

					// A null model or an unsuccessful response gives the same "Login failed"
					// dialog, whose OK button calls reloadLogin.
					if (loginResponceModel != null) {
						if (loginResponceModel.isSuccess()) {
							// login success
							// set userName

							if (loginResponceModel.isSuccess()) {

								// The uid from the response becomes the current user id, which
								// loadStoredPassKey, loadRememberMe and savePassKey all look up
								// next.
								AppUtils.setUserId(context,
										loginResponceModel.getUid());
								
								LoginInputModel login = new LoginInputModel();
								login.setUserName(loginResponceModel.getUid());
								if(loginResponceModel.getAssociate()!=null && loginResponceModel.getAssociate().getName()!=null){
									login.setName(loginResponceModel.getAssociate().getName());
									AppUtils.setUsername(context,loginResponceModel.getAssociate().getName());
								}
								
								
								// Only inserts a record when none exists, so an existing user's
								// stored passkey and remember-me flag are kept.
								if (!hasStoredLogin(login)) {
									storeLogin(login);
								} 

								// Decides between passkey entry and startLogin now that the user
								// id is set.
								resolveLoginFlow();

								
									
							} else {
								showErrorDialog(context, "Login failed");

							}
						} else {
							showErrorDialog(context, "Login failed");
						}
					} else {
						showErrorDialog(context, "Login failed");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog(context, "Login failed");
				}
				
				
			}
			
			@Override
            public void onError(MAGError resultAsyncError) {
				dismissProgress();
                try {
                	
                   // A null cause gives a null message, which later becomes the generic retry
                   // text.
                   String message = resultAsyncError.getCause() != null ? resultAsyncError.getCause().getMessage() : null;
                   AppUtils.logIfDebuggable(context, "Mag Error Msg :" + message);
                   AppUtils.logIfDebuggable(context, "Mag Error Cause :" + resultAsyncError.getCause());
                   
                   // String.valueOf on a Throwable gives its class name, followed by ": message"
                   // when the message is non-null. So the first test matches a TargetApiException
                   // only when it has no message. Either branch that matches logs out through
                   // MagLogoutTask instead of showing a dialog.
                   if(String.valueOf(resultAsyncError.getCause()).equalsIgnoreCase("com.ca.mas.core.error.TargetApiException") || 
                   resultAsyncError.getCause() instanceof AuthenticationException){
                	   new MagLogoutTask(LoginMagActivity.this, true).execute();
                   }else{
                	   if(message == null){
                		   message = "Something went wrong. Please try again later.";
                	   }
                	   showErrorDialog(context, message);
                   }
                        
                       

                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
			
			@Override
            public void onRequestCancelled() {
				dismissProgress();
            }
		});
		
		
	}

	/**
	 * Runs the plain passkey through AesCipher with the flag `false` and updates the current
	 * user's record along with the remember-me flag. loadStoredPassKey reverses it with the flag
	 * `true`.
	 */
	private void savePassKey(String typedPassKey) {

		LoginInputModel input = new LoginInputModel();
		input.setUserName(AppUtils.getUserId(context));

		String encryptedPassKey = new AesCipher().encryptOrDecrypt(
				LoginMagActivity.this, typedPassKey, false);
		input.setPassKey(encryptedPassKey);
		input.setRememberMe(rememberMe ? "Y" : "N");
		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
				context).open();
		

		database.updateLogin(input, null, null);
		database.close();
	}

	/**
	 * Requires Google Play services; creating the LoginManager with the user id and device id
	 * hands off the rest of the login, and no reference to it is kept.
	 */
	public void startLogin() {

		if (AppUtils.isPlayServicesAvailable(context)) {
			loginInput = new LoginInputModel();
			loginInput.setUserName(AppUtils.getUserId(context));
			loginInput.setDeviceId(AppUtils.getDeviceId(context));
			new LoginManager(LoginMagActivity.this, context, loginInput);
		} else {
			AppUtils.showMessageDialog(LoginMagActivity.this,
					"Your device doesn't have google play service");
		}

	}

	/**
	 * COPY passes the device id to AppUtils.copyDeviceId; CANCEL only closes the dialog.
	 */
	private void showDeviceIdDialog() {
		listener = new Listener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				AppUtils.copyDeviceId(LoginMagActivity.this);
			}

			@Override
			public void onCancel() {
				dialog.dismiss();

			}
		};

		dialog = new CancelableDialog(LoginMagActivity.this, listener,
				"Device ID : " + AppUtils.getDeviceId(LoginMagActivity.this),
				true, "COPY", "CANCEL");
		dialog.show();
	}

	@Override
	public void onBackPressed() {

		showExitDialog();
	}

	/**
	 * YES closes any passkey dialog, opens the home screen, finishes this activity and ends the
	 * process with System.exit(0).
	 */
	private void showExitDialog() {
		listener = new Listener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();

				if (passKeyDialog != null && passKeyDialog.isShowing()) {
					passKeyDialog.dismiss();
				}

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				LoginMagActivity.this.finish();
				System.exit(0);

			}

			@Override
			public void onCancel() {
				dialog.dismiss();

			}
		};

		dialog = new CancelableDialog(LoginMagActivity.this, listener,
				"Are you sure you want to exit?", true, "YES", "NO");
		dialog.show();
	}

	/**
	 * Always closes the passkey dialog. Only a manual, successful deletion hides the passkey link
	 * and clears the user's passkey in the database. A failed manual deletion shows a toast, and a
	 * non-manual call does nothing more.
	 */
	public void handlePassKeyDeleted(boolean deleted, boolean isManual, String userId) {

		if (passKeyDialog != null && passKeyDialog.isShowing()) {
			passKeyDialog.dismiss();
		}

		if (isManual) {
			if (deleted) {
				showPasskeyView.setVisibility(View.GONE);

				RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
						context).open();

				database.clearPasskey(userId);
				database.close();

			} else {
				Toast.makeText(context,
						"Can't able to delete passkey,Please try again",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Replaces the shared `context` before handing off to PickupLocationLoader.
	 */
	public void loadPickupLocations(Context context) {
		this.context = context;
		new PickupLocationLoader(
				LoginMagActivity.this, this.context, null);
	}

	/**
	 * Opens MenuChangeActivity and finishes this one, so Back from the menu does not return to
	 * login.
	 */
	public void openMenu(Context context) {
		this.context = context;

		Intent dashBoard = new Intent(LoginMagActivity.this,
				MenuChangeActivity.class);
		startActivity(dashBoard);
		LoginMagActivity.this.finish();

	}

	/**
	 * Passkey deletion needs a network, because confirming it starts a CafPickupSync with the
	 * "LOGIN BULK" identifier.
	 */
	private void confirmDeletePassKey() {
		if (AppUtils.isNetworkAvailable(LoginMagActivity.this)) {
			showConfirmDialog("LOGIN BULK",
					"Delete passkey?");
		} else {
			AppUtils.showMessageDialog(LoginMagActivity.this,
					"No network available");
		}

	}

	private void showConfirmDialog(final String syncMethodIdentifier,
			String message) {
		listener = new Listener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();

				new CafPickupSync(LoginMagActivity.this, syncMethodIdentifier,
						true, LoginMagActivity.this, null, null);

			}

			@Override
			public void onCancel() {
				dialog.dismiss();

			}
		};

		dialog = new CancelableDialog(LoginMagActivity.this, listener, message,
				true, "YES", "NO");
		dialog.show();
	}

	/**
	 * Collects the user id, device id, driver id and app version for LogoutHandler.
	 */
	public void logout() {
		LogoutRequestModel logoutInput = new LogoutRequestModel();
		logoutInput.setUserName(AppUtils.getUserId(this));
		logoutInput.setDeviceId(AppUtils.getDeviceId(this));
		logoutInput.setDriverId(AppUtils.getDriverId(this));
		logoutInput.setVersion(AppUtils.getAppVersion(this));

		new LogoutHandler(logoutInput, this, this, null);

	}

	public void syncData() {
		new MagLogoutTask(this, true).execute();
	}

	/**
	 * Builds a new OTP dialog each time; its three buttons are handled in onClick by their view
	 * ids.
	 */
	public void showOtpDialog() {
		if (otpDialog != null) {
			otpDialog = null;
		}
		otpDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		otpDialog.setContentView(R.layout.dia_generate_otp);

		userIdInput = (EditText) otpDialog.findViewById(R.id.edtUserId);

		alreadyHaveOtpView = (TextView) otpDialog
				.findViewById(R.id.tvAlreadyHaveOTP);
		alreadyHaveOtpView.setOnClickListener(this);
		otpCancelView = (TextView) otpDialog.findViewById(R.id.tvOTPCancel);
		otpCancelView.setOnClickListener(this);
		otpDoneView = (TextView) otpDialog.findViewById(R.id.tvOTPDone);
		otpDoneView.setOnClickListener(this);

		otpDialog.setCancelable(false);
		otpDialog.show();
	}

	/**
	 * The user id typed in the OTP dialog is prefilled, and Resend OTP and submit both read it
	 * from this field.
	 */
	public void showChangePasswordDialog(String userId) {
		if (changePassDialog != null) {
			changePassDialog = null;
		}
		changePassDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changePassDialog.setContentView(R.layout.dia_change_password);

		changePassUserIdInput = (EditText) changePassDialog
				.findViewById(R.id.edtChangePassUserId);
		changePassUserIdInput.setText(userId);
		newPasswordInput = (EditText) changePassDialog
				.findViewById(R.id.edtNewPassword);
		confirmPasswordInput = (EditText) changePassDialog
				.findViewById(R.id.edtConfirmPassword);
		otpInput = (EditText) changePassDialog.findViewById(R.id.edtOTP);

		changePassCancelView = (TextView) changePassDialog
				.findViewById(R.id.tvChangePassCancel);
		changePassCancelView.setOnClickListener(this);
		changePassDoneView = (TextView) changePassDialog
				.findViewById(R.id.tvChangePassDone);
		changePassDoneView.setOnClickListener(this);
		resendOtpView = (TextView) changePassDialog
				.findViewById(R.id.tvResendOTP);
		resendOtpView.setOnClickListener(this);

		changePassDialog.setCancelable(false);
		changePassDialog.show();
	}

	/**
	 * Sends the user name as JSON through ChangePasswordTask with the flag `true`, which is the
	 * OTP request; submitPasswordChange uses `false`.
	 */
	private void requestOtp(String userName) {
		ForgotInputModel model = new ForgotInputModel();
		model.setUser(userName);
		Gson gson = new Gson();
		String requestString = gson.toJson(model, ForgotInputModel.class);
		ChangePasswordTask task = new ChangePasswordTask(context, true,
				requestString, userName);
		task.execute();
	}

	/**
	 * Checks in order: each field is non-empty, the two passwords match exactly (case-sensitive),
	 * then AppUtils.isValidPassword. Only the first failure is shown. For example, "Abc12345"
	 * typed twice with an OTP reaches the validity check.
	 */
	private void submitPasswordChange() {
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		String otp = otpInput.getText().toString();

		if (newPassword == null || newPassword.equalsIgnoreCase("")) {
			AppUtils.showMessageDialog(context, "Please enter new password");
			return;
		}

		if (confirmPassword == null || confirmPassword.equalsIgnoreCase("")) {
			AppUtils.showMessageDialog(context, "Please enter confirm password");
			return;
		}

		if (otp == null || otp.equalsIgnoreCase("")) {
			AppUtils.showMessageDialog(context, "Please enter OTP");
			return;
		}

		if (!confirmPassword.equals(newPassword)) {
			AppUtils.showMessageDialog(context,
					"New password and Confirm password should be same");
			return;
		}

		if (!AppUtils.isValidPassword(newPassword)) {
			AppUtils.showMessageDialog(
					context,
					"Password must be at least 8 character(s) long., Password must contain at least 1 numeric character(s)., Password must contain at least 1 uppercase letter(s)");

			return;
		}

		ChangePasswordInputModel model = new ChangePasswordInputModel();
		model.setUser(changePassUserIdInput.getText().toString());
		model.setNewPassword(newPassword);
		model.setOTP(otp);
		model.setConfirmPassword(confirmPassword);

		Gson gson = new Gson();
		String requestString = gson.toJson(model, ChangePasswordInputModel.class);

		ChangePasswordTask task = new ChangePasswordTask(context, false,
				requestString, changePassUserIdInput.getText().toString());
		task.execute();
	}

	/**
	 * Dismisses any earlier progress dialog first, so at most one is shown; the new one is
	 * indeterminate and not cancelable.
	 */
	private void showProgress(String msg) {
		dismissProgress();

		progressDialog = ProgressDialog.show(context, "", msg,
				true, false, null);
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Also replaces the shared `context` with the one passed in. OK retries through reloadLogin
	 * and CANCEL only closes the dialog.
	 */
	public void showErrorDialog(Context context, String msg) {
		this.context = context;
		listener = new Listener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				reloadLogin();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();

			}
		};

		dialog = new CancelableDialog(LoginMagActivity.this, listener, msg,
				false, "OK", "CANCEL");
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			rememberMe = true;
		}else{
			rememberMe = false;
		}
		
	}
	
	/**
	 * True only when the stored record's remember-me value is "Y", ignoring case; a missing record
	 * or a null value gives false.
	 */
	private boolean loadRememberMe() {

		LoginInputModel login = new LoginInputModel();
		login.setUserName(AppUtils.getUserId(context));
		

		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(
				context).open();
		LoginOutputModel storedUser = database.getLogin(login);
		database.close();
		return storedUser!=null && storedUser.getRememberMe()!=null && storedUser.getRememberMe().equalsIgnoreCase("Y");

	}
	/**
	 * Each lifecycle override notifies the monitoring hook first and then calls the superclass
	 * method.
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
