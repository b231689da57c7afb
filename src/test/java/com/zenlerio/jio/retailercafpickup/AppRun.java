package com.zenlerio.jio.retailercafpickup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.zenlerio.jio.retailercafpickup.activity.LoginOauthActivity;
import com.zenlerio.jio.retailercafpickup.activity.MenuChangeActivity;
import com.zenlerio.jio.retailercafpickup.general.AppConfig;
import com.zenlerio.jio.retailercafpickup.general.CancelableDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the stand-in server on 127.0.0.1, the app pointed at it, a device id,
 * mounted storage, and a main looper kept turning while the app's background work runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	/**
	 * The Robolectric application, which subclasses use for system services, preferences and the
	 * database.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The URLs below are read back from the running server, so the app follows whatever
		// address the server actually got.
		server = StandInServer.start(0, "stubs/server/data.json");
		// Both the main and the alternate URL point at the same server, so whichever one the app
		// picks reaches it.
		AppConfig.prodUrl = server.baseUrl();
		AppConfig.prodAltUrl = server.baseUrl();
		// The collector receives the monitoring events that ScreenMonitoringTest reads back
		// through collectorBodies.
		RMSettings.CM_URL = server.collectorUrl();
		// A fixed ANDROID_ID; the login screens show it upper-cased as "Device ID :
		// 5F2B9C0E7A1D3E46" and copy that same form to the clipboard.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7a1d3e46");
		// Storage reports as mounted, so any check the app makes for external storage sees it as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected LoginOauthActivity open() {
		// setup() runs create, start, resume and makes the window visible, so the views exist
		// before type and click reach for them.
		return Robolectric.buildActivity(LoginOauthActivity.class).setup().get();
	}

	/**
	 * click idles the looper only once, so a reply from the server still has to be awaited with
	 * waitUntil.
	 */
	protected void submit(LoginOauthActivity activity, String user, String password) {
		type(activity.getWindow().getDecorView(), R.id.edtuser, user);
		type(activity.getWindow().getDecorView(), R.id.edtpassword, password);
		click(activity.getWindow().getDecorView(), R.id.btnSubmit);
	}

	/** Logs in as courier1 on the login screen; returns the pass-key dialog that follows. */
	protected Dialog logIn(LoginOauthActivity activity, String password) throws Exception {
		submit(activity, "courier1", password);
		// The pass-key dialog shows only after the server answers the login, so it has to be
		// polled for rather than looked up at once.
		waitUntil(() -> dialogWith(R.id.edtPassKey) != null);
		return dialogWith(R.id.edtPassKey);
	}

	protected void enterPassKey(Dialog dialog, String passKey) {
		type(dialog.getWindow().getDecorView(), R.id.edtPassKey, passKey);
		click(dialog.getWindow().getDecorView(), R.id.tvPassKeyDone);
	}

	/** Waits for the menu the login opens and returns it once its list is loaded. */
	protected MenuChangeActivity menuAfter(final Activity activity) throws Exception {
		// Robolectric records started activities but does not launch them, so this waits for the
		// intent, checks its target, and builds MenuChangeActivity from it by hand.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuChangeActivity.class.getName(), next.getComponent().getClassName());
		final MenuChangeActivity menu = Robolectric.buildActivity(MenuChangeActivity.class, next).setup().get();
		// The list's adapter is only set once the locations have loaded, so a menu that has been
		// built but not filled is still waited on.
		waitUntil(() -> menu.findViewById(R.id.lvPickupLocations) != null
				&& ((ListView) menu.findViewById(R.id.lvPickupLocations)).getAdapter() != null);
		return menu;
	}

	/**
	 * Fixed credentials and pass key "1234"; a later login that checks the pass key has to type
	 * the same value.
	 */
	protected MenuChangeActivity logInAndSetPassKey(LoginOauthActivity activity) throws Exception {
		enterPassKey(logIn(activity, "Pickup@2024"), "1234");
		return menuAfter(activity);
	}

	/** Forgot password on this screen: asks courier1's one-time code; returns that dialog once the change-password one shows. */
	protected Dialog requestOtp(Activity screen) throws Exception {
		click(screen.getWindow().getDecorView(), R.id.tvForgotPassword);
		// The OTP dialog shows synchronously, because click idled the looper, so no wait is needed
		// here.
		Dialog otp = dialogWith(R.id.edtUserId);
		type(otp.getWindow().getDecorView(), R.id.edtUserId, "courier1");
		click(otp.getWindow().getDecorView(), R.id.tvOTPDone);
		// The change-password dialog opens over the OTP dialog with the user id already filled in.
		waitUntil(() -> dialogWith(R.id.edtChangePassUserId) != null);
		assertEquals("courier1", ((TextView) dialogWith(R.id.edtChangePassUserId).findViewById(R.id.edtChangePassUserId)).getText().toString());
		// The OTP dialog is returned, not the change dialog, so callers can later check that both
		// have closed.
		return otp;
	}

	/** Changes courier1's password in the showing change-password dialog with the server's code; returns that dialog. */
	protected Dialog changePassword(String password) throws Exception {
		// This finds the dialog only while it is still the latest one shown, so call it straight
		// after requestOtp.
		Dialog change = dialogWith(R.id.edtChangePassUserId);
		type(change.getWindow().getDecorView(), R.id.edtNewPassword, password);
		type(change.getWindow().getDecorView(), R.id.edtConfirmPassword, password);
		// lastOtp gives the code the server issued for courier1 during requestOtp.
		type(change.getWindow().getDecorView(), R.id.edtOTP, server.lastOtp("courier1"));
		click(change.getWindow().getDecorView(), R.id.tvChangePassDone);
		// The success message stays showing as a CancelableDialog until the caller dismisses it.
		waitUntil(() -> message() != null && message().startsWith("Your password has been changed successfully"));
		return change;
	}

	/** Turns the main looper until the condition holds, for up to 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Each round idles the looper, checks the condition, then sleeps 20 ms so background
		// threads doing real HTTP can progress; 10000 ms allows roughly 500 rounds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
		}
		// fail throws an AssertionError, so a condition that never holds ends the test here.
		fail("timed out");
	}

	/** The message of the latest dialog when it is a CancelableDialog, else null. */
	protected static String message() {
		// Only the latest dialog counts: once a newer dialog has shown, or the latest one has been
		// dismissed, this returns null even if an older message is still showing underneath.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CancelableDialog && dialog.isShowing()
				? ((TextView) dialog.findViewById(R.id.tvDiaTitle)).getText().toString() : null;
	}

	/** The latest dialog if it shows the given view. */
	protected static Dialog dialogWith(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// For example, once the success message opens over the change-password dialog,
		// dialogWith(R.id.edtChangePassUserId) returns null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
	}

	/**
	 * The text is set directly, without key events or a keyboard.
	 */
	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		// performClick runs the listener synchronously, and the idle that follows runs whatever
		// the listener posted, such as showing a dialog.
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the menu's list down: the gesture ends in the layout's refresh listener, which waits a second. */
	protected static void pullToRefresh(MenuChangeActivity menu) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) menu.findViewById(R.id.swipe_refresh_layout);
		// SwipeRefreshLayout has no public getter for its listener, so reflection reads the
		// private field; if the support library renames it, getDeclaredField throws
		// NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// idleFor moves the fake clock forward one second, so callbacks delayed by up to that long
		// run before this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The names in the menu's list of pickup locations. */
	protected static List<String> locationNames(MenuChangeActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.lvPickupLocations);
		List<String> names = new ArrayList<String>();
		// getView with a null convertView inflates a fresh row for each item, so the names read
		// are the ones the rows display, not the model's values.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvPickupLocationNameValue)).getText().toString());
		return names;
	}

	/** The texts of the shown views of an activity's window. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when the view or any of its ancestors is hidden, so a hidden parent
		// drops its whole subtree.
		if (!view.isShown())
			return;
		// Text wins over a hint; an empty field with a hint is listed as "[hint]", and an empty
		// field without one adds nothing. Buttons are TextViews, so their labels are listed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof TextView && ((TextView) view).getHint() != null)
			texts.add("[" + ((TextView) view).getHint() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The app's in-flight flags and mode start as in a fresh process (statics outlive a test here). */
	@Before
	public void clearInFlightFlags() {
		// JUnit 4 fixes no order among @Before methods, and this one does not depend on
		// startServer having run first.
		AppConfig.cafUploadRunning = false;
		AppConfig.locationPullRunning = false;
		AppConfig.SUBMIT_METHOD = "OAUTH";
	}
}
