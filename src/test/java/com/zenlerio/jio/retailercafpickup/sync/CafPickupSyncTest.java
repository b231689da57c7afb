/*
 * Covers the paths that send saved results and end or keep a session. These are manual sync from
 * the drawer, logout, forgetting the pass key, losing the session to a login elsewhere, and
 * refreshing an expired access token. saveResults stores one scanned, one excess and two short
 * CAFs for L1001 the way Submit does. Each path must send those four updates before anything that
 * ends the session. Some checks call the server directly over HTTP with a password-grant token,
 * either to act as a second device or to test a token.
 */
package com.zenlerio.jio.retailercafpickup.sync;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.CafUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CafPickupSyncTest extends AppRun {

	@Test
	public void manualSyncUploadsTheSavedResultsOnce() throws Exception {
		MenuChangeActivity menu = logInAndSetPassKey(open());
		saveResults();
		confirm(menu, R.id.tvManualSync, "Are you sure you want to sync data?");
		// Waits for the success message, spelled exactly as the app shows it.
		waitUntil(() -> "Data updated on server sucessfully".equals(message()));

		// The excess CAF goes up as "excess"; CAF1000002 keeps its own R02, and CAF1000003 falls
		// back to R01.
		assertEquals("[L1001 scheduled CAF1000001 null, L1001 excess CAF9000001 null, "
				+ "L1001 short CAF1000002 R02, L1001 short CAF1000003 R01]", updates());
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		// After a successful sync, nothing is left marked for upload.
		assertEquals(0, db.getCafs("DRV1001", AppUtils.getUserId(app), "L1001", "Y").size());
		db.close();

		// A second sync finds nothing to send and says so.
		confirm(menu, R.id.tvManualSync, "Are you sure you want to sync data?");
		assertEquals("All data is already updated on server", message());
	}

	@Test
	public void logoutUploadsFirstThenRevokesAndEndsTheSession() throws Exception {
		MenuChangeActivity menu = logInAndSetPassKey(open());
		String token = AppUtils.getAccessToken(app);
		saveResults();
		confirm(menu, R.id.tvLogout, "Are you sure you want to logout?");

		waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(LoginOauthActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// All four updates were sent before the login screen opened, so the upload ran before the
		// session ended.
		assertEquals(4, server.cafUpdates().size());
		// The reply to a call with the pre-logout token must contain RIL4G_T_SECO_7021. A fresh
		// token for this device's ID gets IN_ACT_DEV.
		assertTrue(call("getlocationwisepickuporder", token, "{}").contains("RIL4G_T_SECO_7021"));
		assertTrue(call("getlocationwisepickuporder", token("courier1", "Pickup@2024"),
				"{\"DriverID\":\"DRV1001\",\"DeviceID\":\"" + AppUtils.getDeviceId(app) + "\"}").contains("IN_ACT_DEV"));
	}

	@Test
	public void forgetPassKeyUploadsLogsOutAndClearsThePassKey() throws Exception {
		logInAndSetPassKey(open());
		saveResults();
		LoginOauthActivity login = open();
		// The link is held before the pass key is deleted so its visibility can be watched
		// afterwards.
		View link = login.findViewById(R.id.tvShowDiaPasskey);
		click(login.getWindow().getDecorView(), R.id.tvShowDiaPasskey);
		click(dialogWith(R.id.tvForgetPassKey).getWindow().getDecorView(), R.id.tvForgetPassKey);
		assertEquals("Delete passkey?", message());
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);

		// The link disappears once the pass key is gone, and by then the four updates have been
		// sent.
		waitUntil(() -> link.getVisibility() == View.GONE);
		assertEquals(4, server.cafUpdates().size());
		Dialog again = logIn(open(), "Pickup@2024");
		// A fresh login asks to set a pass key again, so the old one was cleared.
		assertEquals("Set Pass Key", ((TextView) again.findViewById(R.id.tvTitlePassKey)).getText().toString());
	}

	@Test
	public void loginOnAnotherDeviceEndsThisOne() throws Exception {
		// the next pull gets IN_ACT_DEV
		MenuChangeActivity menu = logInAndSetPassKey(open());
		logInElsewhere();
		SwipeRefreshLayout list = (SwipeRefreshLayout) menu.findViewById(R.id.swipe_refresh_layout);
		// Calls the private refresh listener directly instead of performing a swipe gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list, "mListener").onRefresh();
		// Runs the main looper through one second of simulated time, so the refresh's reply is
		// handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertForcedBackToLogin(menu);

		// the next upload is taken, but the server says this device is no longer the active one
		menu = logInAndSetPassKey(open());
		saveResults();
		logInElsewhere();
		confirm(menu, R.id.tvManualSync, "Are you sure you want to sync data?");
		assertForcedBackToLogin(menu);
		// The upload itself was accepted: the four updates are recorded even though the session
		// then ended.
		assertEquals(4, server.cafUpdates().size());
	}

	private void assertForcedBackToLogin(MenuChangeActivity menu) throws Exception {
		// Checks for null first, since there may be no message yet while polling.
		waitUntil(() -> message() != null && message().startsWith("OOPS !! You are Active from another device"));
		String userId = AppUtils.getUserId(app);
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
		assertEquals(LoginOauthActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// The driver id is cleared to an empty string and the stored locations are wiped, so the
		// next login starts fresh.
		assertEquals("", AppUtils.getDriverId(app));
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		assertEquals(0, db.getLocations("DRV1001", userId).size());
		db.close();
	}

	@Test
	public void expiredAccessTokenIsRefreshedAndTheRequestPostedAgain() throws Exception {
		// A zero lifetime makes the token issued at login already expired by the time the pass key
		// is entered.
		server.setTokenLifetime(0);
		LoginOauthActivity activity = open();
		Dialog passKey = logIn(activity, "Pickup@2024");
		String expired = AppUtils.getAccessToken(app);
		// Tokens issued from here on last 3600 s, so the refreshed one works.
		server.setTokenLifetime(3600);
		enterPassKey(passKey, "1234");
		menuAfter(activity);
		// No error message and a changed token show that the app refreshed the token and sent the
		// request again.
		assertNull(message());
		assertNotEquals(expired, AppUtils.getAccessToken(app));
	}

	/** Saves a check-in's results as the scan screen's submit does (SaveCafTask): one scanned, one excess, two short. */
	private void saveResults() {
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		String userId = AppUtils.getUserId(app), driverId = AppUtils.getDriverId(app);
		LocationWiseCAFDetails location = new GetPickupLocationDetailsResponse().new LocationWiseCAFDetails();
		location.setLocCode("L1001");
		ArrayList<AssignedCAFs> cafs = db.getCafs(driverId, userId, "L1001", "N");
		// Only the first CAF gets a type and scan time. The second gets reason R02 but no type, so
		// it stays short; the third gets the default R01.
		cafs.get(0).setCAFType("C");
		cafs.get(0).setScannedDateTime(AppUtils.getCurrentTimestamp());
		cafs.get(1).setReason("R02");
		// AssignedCAFs is an inner class of the location, so it is created through that instance.
		AssignedCAFs excess = location.new AssignedCAFs();
		excess.setCAFNo("CAF9000001");
		excess.setCAFType("E");
		excess.setScannedDateTime(AppUtils.getCurrentTimestamp());
		cafs.add(excess);
		location.setAssignedCAFs(cafs);
		db.saveCafs(location, userId, driverId, "R01");
		db.close();
	}

	/** Taps a drawer entry and YES on the confirmation it asks. */
	private static void confirm(MenuChangeActivity menu, int entry, String question) {
		click(menu.getWindow().getDecorView(), entry);
		assertEquals(question, message());
		click(dialogWith(R.id.tvDiaDone).getWindow().getDecorView(), R.id.tvDiaDone);
	}

	private String updates() {
		List<String> lines = new ArrayList<String>();
		for (CafUpdate u : server.cafUpdates())
			lines.add(u.locCode + " " + u.kind + " " + u.cafNo + " " + u.reason);
		return lines.toString();
	}

	private void logInElsewhere() throws Exception {
		// Authenticates courier1 with device id OTHER; afterwards the server treats this device as
		// inactive.
		call("authenticate", token("courier1", "Pickup@2024"), "{\"UserName\":\"courier1\",\"DeviceId\":\"OTHER\",\"Version\":\"9\"}");
	}

	/** An access token for the courier, as another device's login gets one. */
	private String token(String user, String password) throws Exception {
		// Password grant with the credentials sent as request headers and an empty body.
		String reply = post(server.baseUrl() + "auth/oauth/v2/token?client_id=YOUR_PROD_CLIENT_ID"
				+ "&client_secret=YOUR_PROD_CLIENT_SECRET&grant_type=password", "", "username", user, "password", password);
		return new Gson().fromJson(reply, JsonObject.class).get("access_token").getAsString();
	}

	/** Posts a body to one of the courier services with the token, as any device does. */
	private String call(String service, String token, String body) throws Exception {
		return post(server.baseUrl() + "v1/courier/sndecaf/" + service, body, "Authorization", "Bearer " + token,
				"X-API-Key", "YOUR_PROD_API_KEY");
	}

	private static String post(String url, String body, String... headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Headers come as name-value pairs; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2)
			connection.setRequestProperty(headers[i], headers[i + 1]);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Replies of 400 or more are read from the error stream, because getInputStream throws on
		// them; either way the body is returned.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1.
		for (int b; (b = in.read()) >= 0;)
			bytes.write(b);
		return bytes.toString("UTF-8");
	}
}
