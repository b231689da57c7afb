package com.zenlerio.jio.retailercafpickup.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zenlerio.jio.retailercafpickup.AppRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScreenMonitoringTest extends AppRun {

	@Test
	public void screensFromSplashToMenuReachTheCollectorInOrder() throws Exception {
		final ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		waitUntil(() -> splash.get().isFinishing());
		Intent toLogin = shadowOf(splash.get()).getNextStartedActivity();
		// Pausing the old screen, setting up the new one and then stopping the old one gives the
		// interleaving the expected list depends on.
		splash.pause();
		final ActivityController<LoginOauthActivity> login = Robolectric.buildActivity(LoginOauthActivity.class, toLogin).setup();
		splash.stop();

		enterPassKey(logIn(login.get(), "Pickup@2024"), "1234");
		waitUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		login.pause();
		ActivityController<MenuChangeActivity> menu = Robolectric.buildActivity(MenuChangeActivity.class,
				shadowOf(login.get()).getNextStartedActivity()).setup();
		login.stop();

		// the courier leaves the app: its process drops out of the foreground
		menu.pause();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The process list is set before menu.stop, so that stop happens while the process reports
		// as cached.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		menu.stop();

		// The events are sent in the background, so the test waits for the last one before
		// comparing.
		waitUntil(() -> events().contains("MenuChangeActivity STOPPED"));
		// events that earlier tests' screens left queued in the monitor arrive first
		List<String> events = events();
		List<String> expected = Arrays.asList("SplashScreen RESUMED", "SplashScreen PAUSED", "LoginOauthActivity RESUMED",
				"SplashScreen STOPPED", "LoginOauthActivity PAUSED", "MenuChangeActivity RESUMED",
				"LoginOauthActivity STOPPED", "MenuChangeActivity PAUSED", "MenuChangeActivity STOPPED");
		// Only the tail is compared: with 12 events the sublist runs from 3 to 12. The start is
		// clamped at 0, so a short list fails the comparison instead of throwing.
		assertEquals(expected, events.subList(Math.max(0, events.size() - expected.size()), events.size()));
	}

	/** The screen events the collector received, as "Screen KIND". */
	private List<String> events() {
		List<String> events = new ArrayList<String>();
		// The screen's class name after its last dot and the event kind are captured; for example
		// "screen":"a.b.MenuChangeActivity","kind":"STOPPED" becomes "MenuChangeActivity STOPPED".
		// The pattern needs the keys exactly as written, with no spaces between them.
		Pattern event = Pattern.compile("\"screen\":\"[\\w.]*\\.(\\w+)\",\"kind\":\"(\\w+)\"");
		for (String body : server.collectorBodies())
			for (Matcher m = event.matcher(body); m.find();)
				events.add(m.group(1) + " " + m.group(2));
		return events;
	}
}
