/*
 * After the standard login, opens and closes the drawer through the action bar button and checks
 * the user name, the support message, the about dialog and its licence page, then checks that Back
 * asks to log out. It also checks that a recreated menu keeps the logout prompt and that the alert
 * broadcast starts the login screen exactly once. The drawer's slide is stepped frame by frame
 * with slid.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuChangeActivityTest extends AppRun {

	@Test
	public void drawerShowsTheUserSupportAboutAndBackAsksToLogOut() throws Exception {
		final MenuChangeActivity menu = logInAndSetPassKey(open());
		final DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
		final android.view.View content = menu.findViewById(R.id.left_drawer);
		// The menu button lives in the action bar's custom view, not in the activity's content.
		click(menu.getSupportActionBar().getCustomView(), R.id.action_bar_menu);
		// slid returns true, so inside this condition it only moves the drawer one frame each
		// round until the open or closed state is reached.
		waitUntil(() -> slid(drawer) && drawer.isDrawerOpen(content));
		assertEquals("Ravi Kumar", ((TextView) content.findViewById(R.id.tvUser)).getText().toString());
		click(menu.getSupportActionBar().getCustomView(), R.id.action_bar_menu);
		waitUntil(() -> slid(drawer) && !drawer.isDrawerOpen(content));

		click(content, R.id.tvCustSupport);
		// The support text is compared word for word, including its line breaks.
		assertEquals("Please mail your queries on below email id\n\npickup.support@mail.example", message());

		click(content, R.id.tvAboutCaf);
		Dialog about = dialogWith(R.id.tvLicenses);
		assertEquals("Retailer CAF Pickup", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
		click(about.getWindow().getDecorView(), R.id.tvLicenses);
		// The licence page opens in a new dialog, which is then the latest one.
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("file:///android_asset/data/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());

		// Both dialogs are closed first so the logout prompt becomes the latest dialog that
		// message() reads.
		ShadowDialog.getLatestDialog().dismiss();
		about.dismiss();
		menu.onBackPressed();
		assertEquals("Are you sure you want to logout?", message());
	}

	@Test
	public void recreatedMenuStillAsksToLogOutAndOnlyItAnswersTheAlert() throws Exception {
		LoginOauthActivity login = open();
		enterPassKey(logIn(login, "Pickup@2024"), "1234");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityController<MenuChangeActivity> controller = Robolectric.buildActivity(MenuChangeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		// recreate destroys the activity and builds a new instance of it, so the broadcast below
		// also tests whether the old instance answers.
		controller.recreate();
		controller.get().onBackPressed();
		assertEquals("Are you sure you want to logout?", message());

		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BROADCAST_ALERT"));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one start of the login screen is recorded; the second read being null shows that
		// no other instance started it again.
		assertEquals(LoginOauthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** One frame of the drawer's slide (a frame's time and the scroll step its drawing would take). */
	private static boolean slid(DrawerLayout drawer) {
		// 16 ms is about one frame at 60 Hz; computeScroll advances the slide, which stays still
		// otherwise because nothing is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		drawer.computeScroll();
		return true;
	}
}
