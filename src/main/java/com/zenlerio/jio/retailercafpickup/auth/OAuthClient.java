/*
 * Sends the app's authenticated JSON requests and its OAuth token calls through Apache HttpClient,
 * choosing the endpoint and credentials once at construction. executeRequest builds the full URL
 * and hands it to postJson. postJson posts on an AsyncTask and then, on the main thread, routes
 * the reply to whichever callback type the caller passed. Certain error codes divert to
 * refreshToken, which stores new tokens and re-posts the same request. oauthLogin, oauthLogout and
 * requestOtp instead block the calling thread and return the reply text. All paths share the
 * responseBody field and the context from the latest call, and each writes entries to a debug log
 * file.
 */
package com.zenlerio.jio.retailercafpickup.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.callback.FragmentResponseCallback;
import com.zenlerio.jio.retailercafpickup.callback.LoginCallback;
import com.zenlerio.jio.retailercafpickup.callback.LogoutCallback;
import com.zenlerio.jio.retailercafpickup.callback.ResponseCallback;
import com.zenlerio.jio.retailercafpickup.callback.UpdateCallback;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.general.DebugLogger;
import com.zenlerio.jio.retailercafpickup.model.OAuthLoginInputModel;
import com.zenlerio.jio.retailercafpickup.model.OauthLoginErrorModel;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class OAuthClient {
	
	/**
	 * Shared by postJson, refreshToken and oauthLogout; it holds the last reply read and stays
	 * null until a reply is read.
	 */
	private String responseBody;
	private SherlockFragmentActivity activity;
	private Context context;
	/**
	 * Any object; its runtime type alone decides which handler postJson and failRequest call,
	 * tested in a fixed order so the first matching type wins.
	 */
	private Object callback;
	/**
	 * Starts as AppConfig.servicePath, and executeRequest turns it into the full request URL,
	 * which refreshToken reuses for the retry.
	 */
	private String servicePath;
	private String requestInput;
	private String callerTag;
	private String resultTag;
	/**
	 * Set only by showProgress and cleared by dismissProgress, so at most one dialog is held at a
	 * time.
	 */
	private ProgressDialog progressDialog;
	/**
	 * baseUrl, clientId, clientSecret and apiKey are filled by initEnvironment for the selected
	 * environment; each stays null if no branch matches.
	 */
	private String baseUrl;
	private String clientId;
	private String clientSecret;
	private Object extraData;
	private String apiKey;
	private Context fragmentContext;
	private String flowTag;
	private SherlockFragment fragment;

	/**
	 * Resolves environment settings first, so baseUrl and the credentials are ready before any
	 * request method builds a URL.
	 */
	public OAuthClient() {
		initEnvironment();
	}

	private void initEnvironment() {
		servicePath = AppConfig.servicePath;

		// Build environment; selects the endpoint and credentials below
		String env = "PROD";
		// With env set to PROD, only the last branch runs; the comparisons ignore case.
		if (env.equalsIgnoreCase("DEV")) {
			baseUrl = AppConfig.devUrl;
			clientId = ApiKeys.apiKeyOne;
			clientSecret = ApiKeys.apiKeyTwo;
			apiKey = "YOUR_DEV_API_KEY";
		} else if (env.equalsIgnoreCase("ST")) {
			baseUrl = AppConfig.stUrl;
			clientId = ApiKeys.apiKeyThree;
			clientSecret = ApiKeys.apiKeyFour;
			apiKey = "YOUR_ST_API_KEY";
		} else if (env.equalsIgnoreCase("SIT")) {
			baseUrl = AppConfig.sitUrl;
			clientId = ApiKeys.apiKeyFive;
			clientSecret = ApiKeys.apiKeySix;
			apiKey = "YOUR_SIT_API_KEY";
		} else if (env.equalsIgnoreCase("E2E")) {
			baseUrl = AppConfig.iotUrl;
			clientId = ApiKeys.apiKeySeven;
			clientSecret = ApiKeys.apiKeyEight;
			apiKey = "YOUR_E2E_API_KEY";
		} else if (env.equalsIgnoreCase("REPLICA")) {
			baseUrl = AppConfig.replicaUrl;
			clientId = ApiKeys.apiKeyNine;
			clientSecret = ApiKeys.apiKeyTen;
			apiKey = "YOUR_REPLICA_API_KEY";

		} else if (env.equalsIgnoreCase("PROD")) {
			baseUrl = AppConfig.prodUrl;
			clientId = ApiKeys.apiKeyEleven;
			clientSecret = ApiKeys.apiKeyTwelve;
			apiKey = "YOUR_PROD_API_KEY";
		}
	}

	/**
	 * Stores the caller's context, callback and tags for the asynchronous reply, builds the URL
	 * and starts postJson. The value returned is whatever responseBody holds when the task is
	 * launched, not this request's reply, which arrives through the callback.
	 */
	public String executeRequest(SherlockFragmentActivity activity, Context context,
			String input, Object callback, String callerTag, Object extraData,String flowTag,String urlPath,String resultTag,SherlockFragment fragment,Context fragmentContext) {

		this.activity = activity;
		this.context = context;
		this.callback = callback;
		this.requestInput = input;
		this.callerTag = callerTag;
		this.resultTag = resultTag;
		this.fragmentContext = fragmentContext;
		this.fragment = fragment;

		// A null or empty urlPath adds nothing; with callerTag "orders" and urlPath "/7", the URL
		// is baseUrl, then servicePath, then "orders/7".
		if(urlPath != null && !urlPath.equalsIgnoreCase("")){
			servicePath = baseUrl + servicePath + callerTag + urlPath;
		}else{
			servicePath = baseUrl + servicePath + callerTag;
		}


		this.extraData = extraData;
		this.flowTag = flowTag;
			return postJson(servicePath, input, this.resultTag);


	}

	/**
	 * Posts input as JSON on a background thread, with the stored access token, agent code and
	 * device id as headers. It returns at once with the field's current value, so results must be
	 * taken from the callback.
	 */
	public String postJson(final String urlString, final Object input,
			final String resultTag) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The dialog needs an activity; callers that give only a context run without one.
				if (activity != null)
					showProgress("Loading please wait....");

			}

			@Override
			protected Void doInBackground(Void... params) {

				// Log writes are wrapped separately so that a logging failure does not stop the
				// request.
				try{
					writeLog(resultTag,"kpvgcp.jpeg");
					writeLog("Date "+ AppUtils.getCurrentTimestamp(),"kpvgcp.jpeg");
					writeLog("input ","kpvgcp.jpeg");
					writeLog(input.toString(),"kpvgcp.jpeg");
				}catch(Exception e){
					e.printStackTrace();
				}
				try {

					HttpClient client = createHttpClient();

					HttpPost request = new HttpPost(urlString);
					request.setHeader("Connection", "keep-alive");
					request.setHeader("Content-Type",
							"application/json");
					// apiKey comes from initEnvironment, so it belongs to the same environment as
					// baseUrl.
					request.setHeader("X-API-Key", apiKey);
					// The token is read from AppUtils at send time, so a retry after refreshToken
					// picks up the newly saved token.
					request.setHeader("Authorization", "Bearer "+ AppUtils.getAccessToken(context));
					request.setHeader("uid", AppUtils.getAgentCode(context));
					request.setHeader("srvc", AppUtils.getDeviceId(context));

					AppUtils.logIfDebuggable(context, "CAF App Access Token" + "Bearer ****");

					AppUtils.logIfDebuggable(context, "CAF App URL :" + urlString);
					AppUtils.logIfDebuggable(context, "CAF App Input :" + input);

					// input is sent through toString(), so callers pass a JSON string or an object
					// whose toString yields JSON.
					StringEntity entity = new StringEntity(input.toString());
					entity.setContentType(new BasicHeader("Content-Type",
							"application/json"));
					request.setEntity(entity);


					HttpResponse response = client.execute(request);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder builder = new StringBuilder();
					// Lines are joined without separators; line breaks between JSON tokens are
					// only whitespace, so the text still parses.
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line);
					}

					AppUtils.logIfDebuggable(context,"CAF App OutPut from WS :"+ builder.toString());
					responseBody = builder.toString();


				} catch (Exception e) {
					// Any failure, such as a connect error, leaves responseBody unchanged;
					// onPostExecute then treats null as no reply.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Runs on the main thread, so the dialogs and callbacks below may touch the UI.
				dismissProgress();
				logCall(servicePath, requestInput, responseBody,
						AppUtils.getCurrentTimestamp(), callerTag);

				try{
					writeLog("output ","kpvgcp.jpeg");
					writeLog(responseBody,"kpvgcp.jpeg");
					writeLog("--------------------------------------------","kpvgcp.jpeg");
				}catch(Exception e){
					e.printStackTrace();

				}



				if(responseBody != null){
					// A plain substring test: any reply containing the text errors, even inside a
					// data value, takes the error branch.
					if (responseBody.contains("errors")) {

							// Clears the AppConfig running flag that matches the callback type
							// before the error is examined or a token refresh starts.
							if (callback instanceof FragmentResponseCallback){
								AppConfig.cafUploadRunning=false;
							}else if (callback instanceof GetRetailsCAFDetailsService){
								AppConfig.locationPullRunning=false;
							}

							String errorCode = null;
							String errorResponse = null;

							Gson gson = new Gson();
							OauthLoginErrorModel errorModel = gson.fromJson(responseBody,OauthLoginErrorModel.class);

							// Only the first entry of the errors list is read.
							if (errorModel != null && errorModel.getErrors() != null && errorModel.getErrors().get(0) != null) {

								if (errorModel.getErrors().get(0).getCode() != null) {
									errorCode = errorModel.getErrors().get(0).getCode();
								}

								if (errorModel.getErrors().get(0).getReason() != null && !errorModel.getErrors().get(0).getReason().equalsIgnoreCase("")) {
									errorResponse = errorModel.getErrors().get(0).getReason();
								}

								// details is checked after reason and overrides it; with reason
								// "Invalid" and details "Token expired" the message is "Token
								// expired", while an empty details keeps "Invalid".
								if(errorModel.getErrors().get(0).getDetails() != null && !errorModel.getErrors().get(0).getDetails().equalsIgnoreCase("")){
									errorResponse = errorModel.getErrors().get(0).getDetails();
								}

							}

							// These codes, and code 0, go to refreshToken instead of the callback;
							// the callback is answered later by the retried request or by
							// failRequest.
							if (errorCode != null && (errorCode.equalsIgnoreCase("RIL4G_T_SECO_7021") || errorCode.equalsIgnoreCase("RIL4G_S_SECO_7005") || errorCode.equalsIgnoreCase("0"))) {

								refreshToken();

							} else {

								// Falls back to the generic message when neither reason nor
								// details was usable.
								if (errorResponse == null)
									errorResponse = "Something went wrong. Please try again later.";

								// Callback types not listed here, including the login, plain
								// response and update callbacks, get only a message dialog.
								if (callback instanceof FragmentResponseCallback)
									((FragmentResponseCallback) callback).onResponse(context, null, errorResponse,
											extraData, flowTag, activity, fragment, fragmentContext);
								else if (callback instanceof GetRetailsCAFDetailsService) {
									((GetRetailsCAFDetailsService) callback)
											.processLocationResponse(context,
													null, errorResponse);
								} else if (callback instanceof LogoutCallback) {
									((LogoutCallback) callback)
											.handleLogoutResponse(activity,
													context, null, errorResponse,
													extraData);
								}else
									AppUtils.showMessageDialog(context,
											errorResponse);

							}

					}else {



						// A reply without errors: each callback type gets the body with a null
						// error.
						if (callback instanceof LoginOauthActivity) {
							if (responseBody == null)
								((LoginOauthActivity) callback)
										.handleLoginResult(
												context,
												null,
												"Something went wrong. Please try again later.");
							else
								((LoginOauthActivity) callback)
										.handleLoginResult(context,
												responseBody, null);
						} else if (callback instanceof LoginCallback) {

							if (responseBody == null)
								((LoginCallback) callback)
										.onLoginResult(
												context,
												null,
												"Something went wrong. Please try again later.",
												extraData);
							else
								((LoginCallback) callback)
										.onLoginResult(context,
												responseBody, null, extraData);
						} else if (callback instanceof ResponseCallback) {
							if (responseBody == null)
								((ResponseCallback) callback)
										.handleResponse(
												context,
												null,
												"Something went wrong. Please try again later.",
												extraData);
							else
								((ResponseCallback) callback).handleResponse(context,
										responseBody, null, extraData);
						} else if (callback instanceof FragmentResponseCallback) {
							if (responseBody == null)
								((FragmentResponseCallback) callback)
										.onResponse(context,
												null,
												"Something went wrong. Please try again later.",
												extraData,flowTag,activity,
												fragment,
												fragmentContext);
							else
								((FragmentResponseCallback) callback)
										.onResponse(context,
												responseBody, null, extraData,
												flowTag, activity,
												fragment,
												fragmentContext);
						} else if (callback instanceof GetRetailsCAFDetailsService) {
							((GetRetailsCAFDetailsService) callback)
									.processLocationResponse(context,
											responseBody, null);
						} else if (callback instanceof LogoutCallback) {
							if (responseBody == null)
								((LogoutCallback) callback)
										.handleLogoutResponse(
												activity,
												context,
												null,
												"Something went wrong. Please try again later.",
												extraData);
							else
								((LogoutCallback) callback).handleLogoutResponse(
										activity, context, responseBody, null,
										extraData);

						} else if (callback instanceof UpdateCallback) {

							((UpdateCallback) callback).handleUpdateResponse(
									responseBody, context);
						}
					}
				}else{
					// No reply at all: only the fragment, location and logout callbacks are
					// handled here, and every other type goes through failRequest.
					if (responseBody == null) {
						if (callback instanceof FragmentResponseCallback)
							((FragmentResponseCallback) callback)
									.onResponse(context,
											null,
											"Something went wrong. Please try again later.",
											extraData,flowTag,activity,
											fragment, fragmentContext);
						else if (callback instanceof GetRetailsCAFDetailsService) {
							((GetRetailsCAFDetailsService) callback)
									.processLocationResponse(context,
											responseBody, null);
						} else if (callback instanceof LogoutCallback) {
							if (responseBody == null)
								((LogoutCallback) callback)
										.handleLogoutResponse(
												activity,
												context,
												null,
												"Something went wrong. Please try again later.",
												extraData);
							else
								((LogoutCallback) callback).handleLogoutResponse(
										activity, context, responseBody, null,
										extraData);

						} else
							failRequest("Something went wrong. Please try again later.");
					}
				}

			}
		}.execute();
		// Reached right after the task is queued, before doInBackground has run.
		return responseBody;
	}

	/**
	 * Requests new tokens with the refresh grant, sending client id, secret, refresh token and
	 * agent code in the query string and no body. On success it saves both tokens and re-posts the
	 * stored request. An error reply only shows a dialog, while any exception ends in failRequest.
	 */
	private void refreshToken() {
		String urlString = baseUrl + "auth/oauth/v2/token?" + "&client_id="
				+ clientId + "&client_secret=" + clientSecret + "&grant_type="
				+ "refresh_token" + "&refresh_token="
				+ AppUtils.getRefreshToken(context) + "&uid="
				+ AppUtils.getAgentCode(context);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				if (activity != null)
					showProgress("Loading please wait....");

			}

			@Override
			protected Void doInBackground(Void... params) {

				try{
					writeLog("METHOD7","kpvgcp.jpeg");
					writeLog("Date "+ AppUtils.getCurrentTimestamp(),"kpvgcp.jpeg");
					writeLog("input ","kpvgcp.jpeg");
					writeLog(AppUtils.getAgentCode(context),"kpvgcp.jpeg");
					writeLog("output ","kpvgcp.jpeg");
				}catch(Exception e){
					e.printStackTrace();
				}


				try {

					HttpClient client = createHttpClient();

					HttpPost request = new HttpPost(urlString);
					request.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					request.setHeader("srvc", AppUtils.getDeviceId(context));

					// The query string carries the client secret and tokens
					AppUtils.logIfDebuggable(context, "URL : " + urlString.substring(0, urlString.indexOf('?')));

					HttpResponse response = client.execute(request);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder builder = new StringBuilder();
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line);
					}

					AppUtils.logIfDebuggable(context,
							"OutPut from WS :" + builder.toString());

					// Overwrites the shared field, so the original request's reply is replaced by
					// the token reply.
					responseBody = builder.toString();


				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (activity != null)
					dismissProgress();

				logCall(urlString, "NA", responseBody,
						AppUtils.getCurrentTimestamp(), "GetRefreshToken");

				try{
					writeLog("output ","kpvgcp.jpeg");
					writeLog(responseBody,"kpvgcp.jpeg");
					writeLog("--------------------------------------------","kpvgcp.jpeg");
				}catch(Exception e){
					e.printStackTrace();
				}

				JSONObject jObj = null;
				try {
					// Parsed before the error test, so a null or non-JSON body throws straight
					// into the catch and ends in failRequest.
					jObj = new JSONObject(responseBody);

					if (responseBody.contains("errors")) {
						Gson gson = new Gson();
						OauthLoginErrorModel errorModel = gson.fromJson(responseBody,OauthLoginErrorModel.class);
						// An error reply shows the first error's details only when an activity is
						// set; the callback is not called on this path.
						if (activity != null) {
							AppUtils.showMessageDialog(
									context,errorModel.getErrors().get(0).getDetails());

						}

					} else {

						// Both tokens are saved before the retry, because postJson reads the
						// access token from AppUtils when it sends.
						AppUtils.setAccessToken(context,
								jObj.getString("access_token"));
						AppUtils.setRefreshToken(context,
								jObj.getString("refresh_token"));

						// the retried request starts without this reply
						responseBody = null;
						// Re-posts to the already complete servicePath with the original input and
						// tag, so the callback fields set by executeRequest still apply.
						postJson(servicePath, requestInput,
								resultTag);

					}

				} catch (Exception e) {
					e.printStackTrace();
					failRequest("Something went wrong. Please try again later.");
				}

			}
		}.execute();
	}

	/** Hands a request that got no usable reply to its callback as an error. */
	private void failRequest(String error) {
		// Checks types in the same order as postJson's success branch; UpdateCallback receives a
		// null body, and a callback of any other type gets nothing.
		if (callback instanceof LoginOauthActivity)
			((LoginOauthActivity) callback).handleLoginResult(context, null, error);
		else if (callback instanceof LoginCallback)
			((LoginCallback) callback).onLoginResult(context, null, error, extraData);
		else if (callback instanceof ResponseCallback)
			((ResponseCallback) callback).handleResponse(context, null, error, extraData);
		else if (callback instanceof FragmentResponseCallback)
			((FragmentResponseCallback) callback).onResponse(context, null, error, extraData, flowTag, activity, fragment, fragmentContext);
		else if (callback instanceof GetRetailsCAFDetailsService)
			((GetRetailsCAFDetailsService) callback).processLocationResponse(context, null, error);
		else if (callback instanceof LogoutCallback)
			((LogoutCallback) callback).handleLogoutResponse(activity, context, null, error, extraData);
		else if (callback instanceof UpdateCallback)
			((UpdateCallback) callback).handleUpdateResponse(null, context);
	}

	/**
	 * Runs the password grant on the calling thread, so it must not be called on Android's main
	 * thread. The username and password from the OAuthLoginInputModel go in request headers, not
	 * the body. Returns the raw reply, or an empty string if anything failed.
	 */
	public String oauthLogin(Context context, Object input) {
		// Keeps a context that is already set, so later requests on this instance go on using the
		// first one.
		if (this.context == null)
			this.context = context;

		String urlString = baseUrl
				+ "auth/oauth/v2/token?state=state_test&scope="
				+ ApiKeys.userAgent + "&client_id=" + clientId
				+ "&client_secret=" + clientSecret + "&grant_type="
				+ "password";

		String outPutFromWS = "";
		try{
			writeLog("METHOD1","kpvgcp.jpeg");
			writeLog("Date "+ AppUtils.getCurrentTimestamp(),"kpvgcp.jpeg");
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			// An input that is not an OAuthLoginInputModel fails the cast, which is caught below
			// and yields the empty string.
			OAuthLoginInputModel model = (OAuthLoginInputModel) input;

			HttpClient client = createHttpClient();

			HttpPost request = new HttpPost(urlString);

			request.setHeader("Connection", "keep-alive");
			request.setHeader("username", model.getUserName());
			request.setHeader("password", model.getPassword());
			request.setHeader("srvc", AppUtils.getDeviceId(context));

			// The query string carries the client secret
			AppUtils.logIfDebuggable(context, "CAF App URL :" + urlString.substring(0, urlString.indexOf('?')));

			HttpResponse response = client.execute(request);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}

			AppUtils.logIfDebuggable(context,
					"CAF App OutPut from WS :" + builder.toString());

			try{
				writeLog("output ","kpvgcp.jpeg");
				writeLog(builder.toString(),"kpvgcp.jpeg");
				writeLog("--------------------------------------------","kpvgcp.jpeg");
			}catch(Exception e){
				e.printStackTrace();
			}

			outPutFromWS = builder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		logCall(urlString, "NA", outPutFromWS, AppUtils.getCurrentTimestamp(),
				"OAuthLogin");

		return outPutFromWS;

	}

	/**
	 * Revokes the stored access token on the calling thread, passing client credentials, token and
	 * agent code in the query string. Returns responseBody, which is null on a fresh instance if
	 * nothing was read.
	 */
	public String oauthLogout(SherlockFragmentActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		String urlString = baseUrl + "auth/oauth/v2/token/revoke?" + "&client_id="
				+ clientId + "&client_secret=" + clientSecret + "&token="
				+ AppUtils.getAccessToken(context) + "&uid="
				+ AppUtils.getAgentCode(context)
				+ "&token_type_hint=access_token";

		try{
			writeLog("METHOD6","kpvgcp.jpeg");
			writeLog("Date "+ AppUtils.getCurrentTimestamp(),"kpvgcp.jpeg");
		}catch(Exception e){
			e.printStackTrace();
		}


		try {

			HttpClient client = createHttpClient();
			HttpPost request = new HttpPost(urlString);
			request.setHeader("srvc", AppUtils.getDeviceId(context));

			// The query string carries the client secret and access token
			AppUtils.logIfDebuggable(context, "URL : " + urlString.substring(0, urlString.indexOf('?')));

			HttpResponse response = client.execute(request);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}

			AppUtils.logIfDebuggable(context,
					"OutPut from WS :" + builder.toString());

			responseBody = builder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			writeLog("output ","kpvgcp.jpeg");
			writeLog(responseBody,"kpvgcp.jpeg");
			writeLog("--------------------------------------------","kpvgcp.jpeg");
		}catch(Exception e){
			e.printStackTrace();
		}

		logCall(urlString, "NA", responseBody, AppUtils.getCurrentTimestamp(),
				"OauthLogout");

		return responseBody;
	}

	/**
	 * With env fixed to PROD this returns a plain DefaultHttpClient; createTrustAllClient is
	 * chosen only for REPLICA or E2E.
	 */
	protected HttpClient createHttpClient() {
		String env= "PROD";
		if (env.equalsIgnoreCase("REPLICA")
				|| env.equalsIgnoreCase("E2E"))
			return createTrustAllClient();
		else
			return new DefaultHttpClient();
	}

	/**
	 * Builds a TLS context with the platform's default key and trust managers and wraps it in
	 * TlsSocketFactory with browser-compatible hostname checks. It registers that factory for
	 * https on port 443. The client is then rebuilt on the same connection manager and params so
	 * the new scheme applies, and any setup failure returns null.
	 */
	private HttpClient createTrustAllClient() {
		DefaultHttpClient httpclient = null;
		try {

			httpclient = new DefaultHttpClient();

			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new TlsSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = httpclient.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 443));
			httpclient = new DefaultHttpClient(ccm, httpclient.getParams());

		} catch (Exception ex) {
			ex.printStackTrace();
			httpclient = null;

		}

		return httpclient;
	}
	
	/**
	 * Posts input as JSON to the OTP generate path when isGenerate is true, and to the
	 * change-password path otherwise, on the calling thread. It sends the API key but no bearer
	 * token, and returns the reply or an empty string on failure.
	 */
	public String requestOtp(Context context, Object input,boolean isGenerate) {

		this.context = context;		
		String resMsg = "";		
		String urlString;
		
		if(isGenerate)
			urlString = baseUrl + "v1/oim/generate/otp";
			else
				urlString = baseUrl + "v1/oim/otpresponse/changepassword";
		
		
		try{
			writeLog("METHOD8","kpvgcp.jpeg");
			writeLog("Date "+ AppUtils.getCurrentTimestamp(),"kpvgcp.jpeg");
		}catch(Exception e){
			e.printStackTrace();
		}

		try {

			// Built directly rather than through createHttpClient, so the environment's client
			// choice does not apply here.
			HttpClient client = new DefaultHttpClient();

			HttpPost request = new HttpPost(urlString);
			request.setHeader("Connection", "keep-alive");
			request.setHeader("X-API-Key", apiKey);
			request.setHeader("srvc", AppUtils.getDeviceId(this.context));


			AppUtils.logIfDebuggable(this.context, "URL :" + urlString);

			StringEntity entity = new StringEntity(input.toString());
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			request.setEntity(entity);
			
			HttpResponse response = client.execute(request);			
							

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}
			
			
			AppUtils.logIfDebuggable(this.context, "OutPut from WS :" + builder.toString());
			
			resMsg = builder.toString();
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			writeLog("output ","kpvgcp.jpeg");
			writeLog(resMsg,"kpvgcp.jpeg");
			writeLog("--------------------------------------------","kpvgcp.jpeg");
		}catch(Exception e){
			e.printStackTrace();
		}

		logCall(urlString, "NA", resMsg, AppUtils.getCurrentTimestamp(),
				"GenerateOTP");

		return resMsg;
	}

	/**
	 * Only dismisses when an activity is set; clearing the field lets showProgress open a fresh
	 * dialog next time.
	 */
	private void dismissProgress() {
		if (activity != null && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * Dismisses any current dialog first, so repeated calls never stack dialogs; the new one is
	 * indeterminate and cannot be cancelled by the user.
	 */
	private void showProgress(String message) {
		dismissProgress();
		if (activity != null)
			progressDialog = ProgressDialog.show(activity, "", message, true, false, null);
	}

	// Call logging is a no-op
	private void logCall(String urlString, String input, String output,
			String timestamp, String callerTag) {
	}

	/**
	 * Creates a DebugLogger for each entry and writes with the current context field; errors are
	 * printed and swallowed, so logging never interrupts a request.
	 */
	private void writeLog(String logString,String filename){
		try{
			DebugLogger logger = new DebugLogger();
			logger.writeToFile(context,logString,filename);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

}
