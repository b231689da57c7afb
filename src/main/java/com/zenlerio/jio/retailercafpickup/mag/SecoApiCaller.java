/*
 * Sends one JSON request through the MAG client and reports the result back to whoever asked for
 * it. The URL is built from a fixed base address, a service path and a path given for each call,
 * and the request carries an API key header. While it runs, a progress dialog that the user cannot
 * cancel is shown. execute stores the activity, context, caller and callback data in fields, and
 * sendRequest queues the request and returns at once. When the call finishes, the anonymous
 * receiver hides the dialog and picks a callback by testing the caller's runtime type against the
 * login, logout, pickup-location, CAF sync and CAF detail service classes. The error path also
 * clears one of two AppConfig running flags.
 */
package com.zenlerio.jio.retailercafpickup.mag;

import android.app.ProgressDialog;
import android.content.Context;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ca.mas.core.MAGClient;
import com.ca.mas.core.MAGClientFactory;
import com.ca.mas.core.MAGResultReceiver;
import com.ca.mas.core.error.MAGError;
import com.ca.mas.core.http.MAGBody;
import com.ca.mas.core.http.MAGRequest;
import com.ca.mas.core.http.MAGResponse;
import com.ca.mas.core.http.MAGResponseParser;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.sync.CafPickupSync;
import com.zenlerio.jio.retailercafpickup.sync.LoginManager;
import com.zenlerio.jio.retailercafpickup.sync.LogoutHandler;
import com.zenlerio.jio.retailercafpickup.sync.PickupLocationLoader;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one JSON request through the MAG client and reports back by calling the caller, chosen by
 * its runtime type. execute always returns null.
 */
public class SecoApiCaller {
	private String url;
	private String baseUrl;
	private String apiKey;
	private ProgressDialog progressDialog;
	private SherlockFragmentActivity activity;
	private Context context;
	/**
	 * Chooses which callback gets the result. The instanceof tests run in a fixed order, so an
	 * object that is an instance of more than one tested type is served by the first one that
	 * matches.
	 */
	private Object caller;
	/**
	 * Passed back unchanged to the login, logout, pickup-location and CAF sync callbacks. The CAF
	 * detail service callback does not receive it.
	 */
	private Object callbackData;
	/**
	 * Forwarded only to CafPickupSync.onResponse, on both the success path and the showError path.
	 */
	private String syncType;
	private String requestBody;
	private MAGClient magClient;

	public SecoApiCaller() {
		setupEnvironment();
	}

	// The build environment is fixed to PROD
	private void setupEnvironment() {
		if (magClient == null)
			magClient = MAGClientFactory.getInstance(context);
		// Each flag compares a fixed literal with "PROD", ignoring case, so only isProdEnvironment
		// is true. The chain below therefore sets baseUrl from AppConfig.prodAltUrl, together with
		// that branch's key.
		boolean isDEVEnvironment = "DEV"
				.equalsIgnoreCase("PROD");
		boolean isSTEnvironment = "ST".equalsIgnoreCase("PROD");
		boolean isSitEnvironment = "SIT"
				.equalsIgnoreCase("PROD");
		boolean isE2EEnvironment = "E2E"
				.equalsIgnoreCase("PROD");
		boolean isRreplicaEnvironment = "REPLICA"
				.equalsIgnoreCase("PROD");
		boolean isProdEnvironment = "PROD"
				.equalsIgnoreCase("PROD");

		// At this point url holds only the service path. execute later rewrites it into the full
		// address.
		url = AppConfig.servicePath;

		if (isDEVEnvironment) {
			baseUrl = AppConfig.devAltUrl;
			apiKey = "DEV_API_KEY_PLACEHOLDER";
		} else if (isSTEnvironment) {
			baseUrl = AppConfig.stAltUrl;
			apiKey = "ST_API_KEY_PLACEHOLDER";
		} else if (isSitEnvironment) {
			baseUrl = AppConfig.sitAltUrl;
			apiKey = "SIT_API_KEY_PLACEHOLDER";
		} else if (isE2EEnvironment) {
			baseUrl = AppConfig.iotAltUrl;
			apiKey = "E2E_API_KEY_PLACEHOLDER";
		} else if (isRreplicaEnvironment) {
			baseUrl = AppConfig.replicaAltUrl;
			apiKey = "REPLICA_API_KEY_PLACEHOLDER";
		} else if (isProdEnvironment) {
			baseUrl = AppConfig.prodAltUrl;
			apiKey = "PROD_API_KEY_PLACEHOLDER";
		}
	}

	public String execute(SherlockFragmentActivity activity, Context context,
			String requestBody, Object caller, String path, Object data,
			String syncType) {
		this.activity = activity;
		this.context = context;
		this.caller = caller;
		// The address is baseUrl + servicePath + path. For example, base B, service path S and
		// path /x give "BS/x". The result overwrites the url field.
		this.url = baseUrl + url + path;
		this.requestBody = requestBody;
		this.callbackData = data;
		this.syncType = syncType;
		return sendRequest(url, requestBody);
	}

	public String sendRequest(String url, String requestBody) {

		// The dialog is shown before the request is queued. The error, cancel and success
		// callbacks each dismiss it as their first step.
		showProgress("Loading please wait....");
		// The URI is taken from the url field that execute fills, so sendRequest only has a full
		// address when execute has run first.
		URI uri = magClient.getURI(this.url);
		AppUtils.logIfDebuggable(context, "Seco Url : " + this.url);
		AppUtils.logIfDebuggable(context, "Seco Input : " + requestBody);
		JSONObject requestJson = null;
		// If requestBody is not valid JSON, the stack trace is printed and requestJson is still
		// null when it is passed to jsonBody.
		try {
			requestJson = new JSONObject(requestBody);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MAGBody input = MAGBody.jsonBody(requestJson);
		MAGRequest magRequest = new MAGRequest.Builder(uri).header("X-API-Key", apiKey)
				.header("HeaderKey", "HeaderValue").body(input).responseParser(MAGResponseParser.json()).build();
		// processRequest returns without waiting for the call. The receiver methods run when the
		// call completes, after sendRequest has already returned null.
		magClient.processRequest(magRequest, new MAGResultReceiver<JSONObject>() {

			@Override
			public void onError(MAGError error) {
				hideProgress();
				try {
					// An error without a cause leaves both null, and the default message is used.
					final String causeMessage = error.getCause() != null ? error.getCause().getMessage() : null;
					final String causeText = error.getCause() != null ? error.getCause().toString() : null;
					AppUtils.logIfDebuggable(context,
							"Seco Error Cause : " + error.getCause());
					AppUtils.logIfDebuggable(context,
							"Seco Error Message : "
									+ causeMessage);
					if (activity != null) {
						// runOnUiThread calls run() on the Thread object directly, which runs the
						// wrapped Runnable on the UI thread; no separate thread is started. If
						// activity is null, the error is only logged: no flag is cleared and no
						// caller is told.
						activity.runOnUiThread(new Thread(new Runnable() {
							@Override
							public void run() {
								// An error clears cafUploadRunning for CafPickupSync callers and
								// locationPullRunning for GetRetailsCAFDetailsService callers.
								if (caller instanceof CafPickupSync) {
									AppConfig.cafUploadRunning = false;
								} else if (caller instanceof GetRetailsCAFDetailsService) {
									AppConfig.locationPullRunning = false;
								}
								// Example: a cause built as new IOException() has a null message,
								// so its toString text "java.io.IOException" is shown instead.
								String message = causeMessage;
								if (message == null) {
									message = causeText;
								}
								if (message == null) {
									message = "Something went wrong. Please try again later.";
								}

								// Only login and logout callers receive the error through their
								// own callbacks, with null output. CAF sync, CAF detail,
								// pickup-location and any other callers get a message dialog.
								if (caller instanceof LoginManager) {
									((LoginManager) caller).onLoginResult(
											context, null, message,
											callbackData);
								} else if (caller instanceof LogoutHandler) {
									((LogoutHandler) caller)
											.handleLogoutResponse(activity,
													context, null, message,
													callbackData);
								} else {
									AppUtils.showMessageDialog(context, message);
								}
							}
						}));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onRequestCancelled() {
				// Cancelling only dismisses the dialog. No caller callback runs, and the AppConfig
				// running flags keep their values.
				hideProgress();
			}

			@Override
			public void onSuccess(MAGResponse<JSONObject> mResponse) {
				hideProgress();
				try {
					if (mResponse != null) {
						String output = new String(mResponse.getBody().getContent());
						AppUtils.logIfDebuggable(context,
								"Output from Seco: " + output);

						// An empty body is routed to showError, the same as a null response.
						if (output != null && (!output.equalsIgnoreCase(""))) {
							// The order of these tests decides which caller is notified. A caller
							// that matches none of these types gets no call when the request
							// succeeds.
							if (caller instanceof LoginManager) {
								((LoginManager) caller).onLoginResult(context,
										output, null, callbackData);
							} else if (caller instanceof PickupLocationLoader) {
								((PickupLocationLoader) caller).handleResponse(
										context, output, null, callbackData);
							} else if (caller instanceof CafPickupSync) {
								((CafPickupSync) caller).onResponse(context,
										output, null, callbackData, syncType,
										activity, null, null);
							} else if (caller instanceof GetRetailsCAFDetailsService) {
								((GetRetailsCAFDetailsService) caller)
										.processLocationResponse(context,
												output, null);
							} else if (caller instanceof LogoutHandler) {
								((LogoutHandler) caller).handleLogoutResponse(
										activity, context, output, null,
										callbackData);
							}
						} else {
							showError();
						}
					} else {
						showError();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		return null;
	}

	/**
	 * Reports the fixed failure text with null output. Unlike onError, it is not posted through
	 * runOnUiThread, so it runs on whichever thread delivers onSuccess. PickupLocationLoader is
	 * not one of the listed types, so such callers get the dialog.
	 */
	private void showError() {
		if (caller instanceof LoginManager) {
			((LoginManager) caller).onLoginResult(context, null,
					"Something went wrong. Please try again later.", callbackData);
		} else if (caller instanceof CafPickupSync) {
			((CafPickupSync) caller).onResponse(context, null,
					"Something went wrong. Please try again later.", callbackData,
					syncType, activity, null, null);
		} else if (caller instanceof GetRetailsCAFDetailsService) {
			((GetRetailsCAFDetailsService) caller).processLocationResponse(
					context, null, "Something went wrong. Please try again later.");
		} else if (caller instanceof LogoutHandler) {
			((LogoutHandler) caller).handleLogoutResponse(activity, context,
					null, "Something went wrong. Please try again later.",
					callbackData);
		} else {
			AppUtils.showMessageDialog(context,
					"Something went wrong. Please try again later.");
		}
	}

	/**
	 * Any dialog still held in the field is dismissed first, so only the newest one is tracked.
	 * The context must already have been set by execute. The new dialog has an empty title, is
	 * indeterminate and cannot be cancelled by the user.
	 */
	private void showProgress(String message) {
		hideProgress();
		progressDialog = ProgressDialog.show(context, "", message, true, false,
				null);
	}

	/**
	 * Does nothing when no dialog has been created yet or the current one is already closed. The
	 * field keeps its reference after the dialog is dismissed.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

}
