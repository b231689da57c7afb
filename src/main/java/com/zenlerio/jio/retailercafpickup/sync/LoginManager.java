/*
 * The constructor serializes the login input and sends it over the transport that
 * AppConfig.SUBMIT_METHOD names. It passes a second, fresh LoginManager as the callback. That
 * instance gets its context and input from onLoginResult's arguments. On success it saves the
 * session to shared preferences and the database, then asks the calling login screen to load
 * pickup locations; on failure it shows a dialog. Offline, the constructor skips the request and
 * goes straight to the login screen's next step.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.LoginLogikartActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginMagActivity;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.auth.OAuthClient;
import com.zenlerio.jio.retailercafpickup.callback.LoginCallback;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.mag.SecoApiCaller;
import com.zenlerio.jio.retailercafpickup.model.LoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.LoginOutputModel;
import com.zenlerio.jio.retailercafpickup.webservice.WebServiceTask;

/**
 * Signs the user in with the server for this device, stores the session, the login and the
 * reasons, then hands on to the login screen that asked.
 */
public class LoginManager implements LoginCallback {

	/**
	 * Stays null in callback instances; nothing after the request is sent reads it.
	 */
	private SherlockFragmentActivity activity;
	private Context context;
	private LoginInputModel input;

	/**
	 * Builds the callback instance; onLoginResult fills its fields later.
	 */
	public LoginManager() {

	}

	/**
	 * Construction sends the login at once.
	 */
	public LoginManager(SherlockFragmentActivity activity, Context context, LoginInputModel input) {
		this.activity = activity;
		this.context = context;
		this.input = input;
		sendLogin();
	}

	private void sendLogin() {
		if (AppUtils.isNetworkAvailable(context)) {
			// The same input also travels as the extra, so onLoginResult gets it back for saving.
			String requestString = new Gson().toJson(input);

			// The callback is a fresh instance; onLoginResult takes its state from its arguments.
			if (AppConfig.SUBMIT_METHOD.equalsIgnoreCase("OAUTH")) {
				new OAuthClient().executeRequest(activity, context, requestString, new LoginManager(), "authenticate", input, null, null, "METHOD2", null, null);
			} else if (AppConfig.SUBMIT_METHOD.equalsIgnoreCase("MAG3.0")) {
				new SecoApiCaller().execute(activity, context, requestString, new LoginManager(), "authenticate", input, null);
			} else if (AppConfig.SUBMIT_METHOD.equalsIgnoreCase("RIL_LOGIKART")) {
				// Method names are compared ignoring case. A SUBMIT_METHOD that matches none of
				// the three sends nothing, and no callback follows.
				new WebServiceTask().execute(activity, context, requestString, new LoginManager(), "AuthenticateUser", input, null);
			}
		} else {
			// Offline the login goes on with the session already stored.
			continueLogin();
		}
	}

	/**
	 * Runs on the callback instance. The context the transport hands back replaces the field, so
	 * saveSession and continueLogin work on it. The extra must be the LoginInputModel that was
	 * sent, or the cast throws ClassCastException.
	 */
	public void onLoginResult(Context context, String response, String error, Object extra) {
		this.context = context;
		this.input = (LoginInputModel) extra;

		if (error != null) {
			AppUtils.showMessageDialog(context, error);
		} else {
			LoginOutputModel output = null;
			try {
				// A body that is not valid JSON throws here and leaves output null, which leads to
				// the generic message below.
				output = new Gson().fromJson(response, LoginOutputModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (output == null) {
				AppUtils.showMessageDialog(context, "Something went wrong. Please try again later.");
			} else if (output.isIsSuccess()) {
				saveSession(output);
				continueLogin();
			} else if ("UPDATE_REQUIRED".equalsIgnoreCase(output.getMessage()) && context instanceof LoginOauthActivity) {
				((LoginOauthActivity) context).showUpdateDialog(context);
			} else if (output.getMessage() != null && !output.getMessage().equalsIgnoreCase("")) {
				// If the message is UPDATE_REQUIRED but the context is another login screen, this
				// branch shows that text as it is.
				AppUtils.showMessageDialog(context, output.getMessage());
			} else {
				AppUtils.showMessageDialog(context, "Login failed");
			}
		}
	}

	private void saveSession(LoginOutputModel output) {
		AppUtils.setLoggedIn(context, true);
		// commit writes synchronously, so driverId is stored before the database work and
		// continueLogin run.
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_retailer_caf_pickup", Context.MODE_PRIVATE).edit();
		editor.putString("driverId", output.getDriverID());
		editor.commit();

		RetailerCafPickupDatabase database = new RetailerCafPickupDatabase(context).open();
		database.saveLogin(input, output.getDriverID(), output.getLoginDate());
		// Old reasons are always deleted first, so the list is replaced, not merged; a null
		// NDRReasons leaves it empty.
		database.deleteReasons();
		if (output.getNDRReasons() != null)
			database.saveReasons(output.getNDRReasons());
		database.close();
	}

	/**
	 * Each login screen goes on to fetch the pickup locations, which then opens the menu.
	 */
	private void continueLogin() {
		// Chooses by the context's runtime type. A context that is none of the three login
		// activities makes this do nothing, both after a successful login and offline.
		if (context instanceof LoginOauthActivity) {
			((LoginOauthActivity) context).loadPickupLocations(context);
		} else if (context instanceof LoginLogikartActivity) {
			((LoginLogikartActivity) context).loadPickupLocations(context);
		} else if (context instanceof LoginMagActivity) {
			((LoginMagActivity) context).loadPickupLocations(context);
		}
	}
}
