/*
 * Exercises the two background services the app starts at login against the test server. The
 * upload service sends the CAF results saved for upload, and the pull service fetches new
 * assignments. Each test takes the started service intents from the shadow application and runs
 * them through Robolectric's service controller. It then reads the server's recorded CAF updates,
 * the alarms each service sets for its next run, the broadcasts sent, the database and the dialogs
 * shown. savePending writes rows the way the scan screen's Submit does. The last two tests mark
 * this courier active on another device and expect the alert that ends the session.
 */
package com.zenlerio.jio.retailercafpickup.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.database.RetailerCafPickupDatabase;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.AppUtils;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails;
import com.zenlerio.jio.retailercafpickup.model.GetPickupLocationDetailsResponse.LocationWiseCAFDetails.AssignedCAFs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StandInServer.CafUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServicesTest extends AppRun {

	@Test
	public void pendingResultsGoUpWithoutDialogsFromTheUploadServiceAndOnNetworkChange() throws Exception {
		// Login starts the upload service before the pull service, so startedService must take
		// them in that order.
		logInAndSetPassKey(open());
		Intent upload = startedService(UploadofflineBulkData.class);
		// The first CAF is marked scanned (C) and the second short (S); the third stays short, and
		// both short ones get R01.
		savePending("L1001", "C", "S");
		// Counting dialogs now lets the final check show that neither upload path opened one.
		int dialogs = ShadowDialog.getShownDialogs().size();

		Robolectric.buildService(UploadofflineBulkData.class, upload).create().startCommand(0, 1);
		// 300000 ms is 5 minutes until the next upload alarm.
		assertEquals(300000, nextRunIn(UploadofflineBulkData.class));
		// Waits for all three updates and for the running flag to clear, so the upload has fully
		// finished.
		waitUntil(() -> server.cafUpdates().size() == 3 && !AppConfig.cafUploadRunning);
		// Scanned CAFs go up as "scheduled" with a null reason, and short ones go up with their
		// reason.
		assertEquals(Arrays.asList("L1001 scheduled CAF1000001 null", "L1001 short CAF1000002 R01", "L1001 short CAF1000003 R01"), sent());

		savePending("L1002", "C", "C");
		// A connectivity broadcast alone sends L1002's two pending results, bringing the total
		// from 3 to 5 updates.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> server.cafUpdates().size() == 5 && !AppConfig.cafUploadRunning);
		assertEquals("L1002 scheduled CAF1000005 null", sent().get(4));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void locationServiceStoresNewCafsDropsUnsentLocationsAndTellsTheListAndTheirResultsStillGoUp() throws Exception {
		logInAndSetPassKey(open());
		Intent upload = startedService(UploadofflineBulkData.class);
		Intent pull = startedService(GetRetailsCAFDetailsService.class);
		savePending("L1002", "C");
		// After the pull, L1001 has one new CAF to scan. L1002, assigned null, is kept with
		// visibility N and still holds its two results to upload. L1003 is not stored.
		server.assign("L1001", "CAF1000006");
		server.assign("L1002", null);
		server.assign("L1003", null);

		Robolectric.buildService(GetRetailsCAFDetailsService.class, pull).create().startCommand(0, 1);
		// 780000 ms is 13 minutes until the next pull alarm.
		assertEquals(780000, nextRunIn(GetRetailsCAFDetailsService.class));
		// This is the same action the location list reloads on.
		waitUntil(() -> broadcast("com.as400samplecode.intent.action.PROCESS_RESPONSE"));
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		List<String> stored = new ArrayList<String>();
		String user = AppUtils.getUserId(app);
		for (LocationWiseCAFDetails l : db.getLocations("DRV1001", user))
			stored.add(l.getLocCode() + " " + l.getVisibilityFlag() + " " + db.getCafs("DRV1001", user, l.getLocCode(), "N").size()
					+ " to scan, " + db.getCafs("DRV1001", user, l.getLocCode(), "Y").size() + " to upload");
		db.close();
		assertEquals(Arrays.asList("L1001 Y 4 to scan, 0 to upload", "L1002 N 0 to scan, 2 to upload"), stored);

		// Marks all four of L1001's CAFs (three original plus CAF1000006) as scanned.
		savePending("L1001", "C", "C", "C", "C");
		Robolectric.buildService(UploadofflineBulkData.class, upload).create().startCommand(0, 1);
		// Six updates are four from L1001 plus the two saved earlier for L1002, so a hidden
		// location's results still go up.
		waitUntil(() -> server.cafUpdates().size() == 6 && !AppConfig.cafUploadRunning);
		List<String> sent = sent();
		// Sorted because the order of updates across locations is not fixed.
		Collections.sort(sent);
		assertEquals(Arrays.asList("L1001 scheduled CAF1000001 null", "L1001 scheduled CAF1000002 null", "L1001 scheduled CAF1000003 null",
				"L1001 scheduled CAF1000006 null", "L1002 scheduled CAF1000004 null", "L1002 short CAF1000005 R01"), sent);
	}

	@Test
	public void anotherDevicesLoginMakesThePullServiceUploadThenWipeAndReturnToLogin() throws Exception {
		MenuChangeActivity menu = onMenuWithPendingResultsAndAnotherDeviceActive();
		startedService(UploadofflineBulkData.class);
		Robolectric.buildService(GetRetailsCAFDetailsService.class, startedService(GetRetailsCAFDetailsService.class)).create().startCommand(0, 1);

		waitUntil(() -> alert() != null);
		// The pending L1002 results reach the server before the alert, so the upload happens
		// first.
		assertEquals(2, server.cafUpdates().size());
		String user = AppUtils.getUserId(app);
		// Confirming the alert ends the session: the app returns to login, the user is logged out
		// and the stored locations are wiped.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(LoginOauthActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppUtils.isLoggedIn(app));
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		assertTrue(db.getLocations("DRV1001", user).isEmpty());
		db.close();
	}

	@Test
	public void backgroundUploadToAnInactiveDeviceRaisesTheServiceAlert() throws Exception {
		onMenuWithPendingResultsAndAnotherDeviceActive();
		// Running only the upload service is enough to raise the same alert.
		Robolectric.buildService(UploadofflineBulkData.class, startedService(UploadofflineBulkData.class)).create().startCommand(0, 1);

		waitUntil(() -> alert() != null);
	}

	private MenuChangeActivity onMenuWithPendingResultsAndAnotherDeviceActive() throws Exception {
		MenuChangeActivity menu = logInAndSetPassKey(open());
		savePending("L1002", "C");
		// The server now treats courier1 as logged in on a different device, so the next call from
		// this one is refused.
		server.setActiveDevice("courier1", "another device");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = menu.getComponentName();
		// Makes the menu the top running task for anything that asks ActivityManager which screen
		// is in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return menu;
	}

	/** The shown alert that says this courier is active on another device, or null. */
	private static AlertDialog alert() {
		// Only the latest dialog is checked. The exact-class test leaves out subclasses such as
		// ProgressDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.getClass() == AlertDialog.class && dialog.isShowing()
				&& shadowOf((AlertDialog) dialog).getMessage().toString().startsWith("OOPS !! You are Active from another device")
				? (AlertDialog) dialog : null;
	}

	private Intent startedService(Class<?> service) {
		// Takes the next started service, in start order, and fails if it is a different service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private long nextRunIn(Class<?> service) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName()))
				return alarm.triggerAtTime - SystemClock.elapsedRealtime();
		return -1;
	}

	private boolean broadcast(String action) {
		// Searches every broadcast sent so far, so a broadcast that already happened still counts.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	private List<String> sent() {
		List<String> sent = new ArrayList<String>();
		for (CafUpdate u : server.cafUpdates())
			sent.add(u.locCode + " " + u.kind + " " + u.cafNo + " " + u.reason);
		return sent;
	}

	/**
	 * Marks a location's first CAFs with the given types and saves the location as its scan
	 * screen's Submit does (SaveCafTask): the rest stay short with the first reason.
	 */
	private void savePending(String locCode, String... types) {
		RetailerCafPickupDatabase db = new RetailerCafPickupDatabase(app).open();
		// "N" reads CAFs not yet saved for upload; the loop marks only the first types.length of
		// them.
		ArrayList<AssignedCAFs> cafs = db.getCafs(AppUtils.getDriverId(app), AppUtils.getUserId(app), locCode, "N");
		for (int i = 0; i < types.length; i++) {
			cafs.get(i).setCAFType(types[i]);
			cafs.get(i).setScannedDateTime(AppUtils.getCurrentTimestamp());
		}
		// LocationWiseCAFDetails is an inner class, so it needs an outer response instance.
		LocationWiseCAFDetails location = new GetPickupLocationDetailsResponse().new LocationWiseCAFDetails();
		location.setLocCode(locCode);
		location.setAssignedCAFs(cafs);
		// R01 is passed as the reason that unmarked CAFs receive.
		db.saveCafs(location, AppUtils.getUserId(app), AppUtils.getDriverId(app), "R01");
		db.close();
	}
}
