/*
 * execute stores its inputs in fields and starts an anonymous AsyncTask that reads them later. The
 * task shows a progress dialog, posts on a worker thread, and then calls deliver on the main
 * thread, where callbacks may open dialogs. The fields are read only when the answer arrives, so a
 * second execute on the same instance before then would send the first answer to the second
 * caller. Each request therefore needs its own instance.
 */
package com.zenlerio.jio.retailercafpickup.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlerio.jio.retailercafpickup.callback.FragmentResponseCallback;
import com.zenlerio.jio.retailercafpickup.callback.LoginCallback;
import com.zenlerio.jio.retailercafpickup.callback.LogoutCallback;
import com.zenlerio.jio.retailercafpickup.callback.ResponseCallback;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.service.GetRetailsCAFDetailsService;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts one JSON request in the background and hands the answer, or an error, to the callback
 * chosen by its type. Returns null; the answer only reaches the callback.
 */
public class WebServiceTask {

	private SherlockFragmentActivity activity;
	private Context context;
	/**
	 * Typed Object so that one task can serve every callback interface; deliver picks the target
	 * with instanceof.
	 */
	private Object callback;
	private Object extra;
	private String flowTag;
	private ProgressDialog progressDialog;

	public String execute(SherlockFragmentActivity activity, Context context, final String json, Object callback,
			String operation, Object extra, String flowTag) {
		this.activity = activity;
		this.context = context;
		this.callback = callback;
		this.extra = extra;
		this.flowTag = flowTag;
		// Plain concatenation: nothing adds a separator between servicePath and the operation
		// name.
		final String url = AppConfig.prodUrl + AppConfig.servicePath + operation;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Without an activity no dialog is shown, but the request still runs. When it is
				// shown, the dialog cannot be cancelled.
				if (WebServiceTask.this.activity != null)
					progressDialog = ProgressDialog.show(WebServiceTask.this.activity, "", "Loading please wait....", true, false, null);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpPost request = new HttpPost(url);
					StringEntity entity = new StringEntity(json);
					entity.setContentType("application/json");
					request.setEntity(entity);
					HttpResponse response = new DefaultHttpClient().execute(request);
					// The body is read whatever the status code; only an exception makes the
					// result null.
					return EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String response) {
				// progressDialog stays null when no activity was given, hence the check; it is
				// dismissed before the callback runs.
				if (progressDialog != null)
					progressDialog.dismiss();
				AppUtils.logIfDebuggable(WebServiceTask.this.context, "Output from WS : " + response);
				deliver(response);
			}
		}.execute();
		return null;
	}

	/**
	 * An empty body counts as failure: response becomes null and error gets the generic text. The
	 * checks run in order and stop at the first match, so a callback that implements several
	 * interfaces is reached only through the first one. GetRetailsCAFDetailsService gets no extra,
	 * and a callback of none of these types is never called.
	 */
	private void deliver(String response) {
		String error = null;
		if (response == null || response.equals("")) {
			response = null;
			error = "Something went wrong. Please try again later.";
		}

		if (callback instanceof LoginCallback) {
			((LoginCallback) callback).onLoginResult(context, response, error, extra);
		} else if (callback instanceof ResponseCallback) {
			((ResponseCallback) callback).handleResponse(context, response, error, extra);
		} else if (callback instanceof FragmentResponseCallback) {
			((FragmentResponseCallback) callback).onResponse(context, response, error, extra, flowTag, activity, null, null);
		} else if (callback instanceof LogoutCallback) {
			((LogoutCallback) callback).handleLogoutResponse(activity, context, response, error, extra);
		} else if (callback instanceof GetRetailsCAFDetailsService) {
			((GetRetailsCAFDetailsService) callback).processLocationResponse(context, response, error);
		}
	}
}
