// Stand-in for the sign-in SDK's client. It signs nobody in: it keeps the credentials the logon
// screen was given (in this process) and sends each request as plain HTTP with its own headers
// plus those credentials as headers "username" and "password", on a background thread, and hands
// the body or the failure to the receiver on the main thread.
package com.ca.mas.core;

import android.os.Handler;
import android.os.Looper;

import com.ca.mas.core.error.AuthenticationException;
import com.ca.mas.core.error.MAGError;
import com.ca.mas.core.http.MAGBody;
import com.ca.mas.core.http.MAGRequest;
import com.ca.mas.core.http.MAGResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

public class MAGClient {
	static volatile String[] credentials;

	public static void keepCredentials(String user, String password) {
		credentials = new String[] { user, password };
	}

	// the callers pass full URLs (base URL + service path)
	public URI getURI(String url) {
		return URI.create(url);
	}

	public <T> void processRequest(final MAGRequest request, final MAGResultReceiver<T> receiver) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final MAGResponse<T> response = new MAGResponse<T>(new MAGBody(send(request)));
					main.post(new Runnable() {
						@Override
						public void run() {
							receiver.onSuccess(response);
						}
					});
				} catch (final Exception ex) {
					main.post(new Runnable() {
						@Override
						public void run() {
							receiver.onError(new MAGError(ex));
						}
					});
				}
			}
		}).start();
	}

	private static byte[] send(MAGRequest request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) request.uri.toURL().openConnection();
		for (Map.Entry<String, String> header : request.headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		String[] kept = credentials;
		if (kept != null) {
			connection.setRequestProperty("username", kept[0]);
			connection.setRequestProperty("password", kept[1]);
		}
		if (request.body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.body.getContent());
			out.close();
		}
		// kept credentials that are refused; without any the request fails like any other
		if (kept != null && connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new AuthenticationException("Credentials refused");
		}
		// other error codes throw here with the code in the message
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toByteArray();
	}
}
