/*
 * Builds the splash screen and waits until it finishes, letting waitUntil's looper idling run its
 * delayed hand-off. It then loads the activity class named in the intent the splash started,
 * builds it from that same intent, and prints each visible text, with hints shown in brackets.
 */
package com.zenlerio.jio.retailercafpickup;

import android.app.Activity;
import android.content.Intent;

import com.zenlerio.jio.retailercafpickup.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's Start: the app from its launcher activity against the stand-in server; prints the
 * screen that shows once the splash delay has passed. Run with -Dtest=AppStart (not in the suite).
 */
public class AppStart extends AppRun {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server at " + server.baseUrl());
		final Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash finishes once it has started the next screen, so the intent is there to read
		// afterwards.
		waitUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("Screen: " + screen.getName());
		for (String text : visibleTexts(shown))
			System.out.println("  " + text);
	}
}
