/*
 * Drives the splash screen with Robolectric and checks both ways its delayed hand-off can end.
 * Left running, it finishes and starts the login screen, which shows its submit button and the
 * text "V1.0". Destroyed right after creation, it starts nothing, even after its wait has passed.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.content.Intent;

import com.zenlerio.jio.retailercafpickup.AppRun;
import com.zenlerio.jio.retailercafpickup.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppRun {

	@Test
	public void splashOpensTheLoginScreen() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash starts the next screen only after a delay, so this polls until it has called
		// finish.
		waitUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginOauthActivity.class.getName(), next.getComponent().getClassName());

		LoginOauthActivity login = Robolectric.buildActivity(LoginOauthActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.btnSubmit).isShown());
		assertTrue(visibleTexts(login).contains("V1.0"));
	}

	@Test
	public void splashClosedDuringTheDelayOpensNothing() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().destroy().get();
		// Waits 3.5 s of real time, so a start scheduled within that span would already have fired
		// before the check.
		Thread.sleep(3500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
