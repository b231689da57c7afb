/*
 * Shows the splash layout, waits three seconds on a background thread, then opens the login
 * activity and finishes. Leaving early interrupts the wait, so no navigation happens.
 */
package com.zenlerio.jio.retailercafpickup.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.zenlerio.jio.retailercafpickup.R;
import com.zenlerio.jio.retailercafpickup.general.ExitHelper;

public class SplashScreen extends SherlockActivity {

	private Thread splashThread;
	/**
	 * Milliseconds that the background thread waits before navigating.
	 */
	private int splashDelayMs = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splashscreen);
		startSplashTimer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed finishes the activity first. ExitHelper then decides whether the
		// whole process ends with System.exit(0).
		if (ExitHelper.shouldExit()) {
			System.exit(0);
		}
	}

	private void startSplashTimer() {

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// wait needs the monitor of the object it is called on, here the thread
					// itself; without this block it would throw IllegalMonitorStateException.
					synchronized (this) {
						wait(splashDelayMs);
						final Intent intent;

						// OAUTH matches neither fixed string, so the OAuth login activity is the
						// one opened.
						if ("OAUTH".equalsIgnoreCase("RIL_LOGIKART")) {
							intent = new Intent(SplashScreen.this, LoginLogikartActivity.class);
						} else if ("OAUTH".equalsIgnoreCase("MAG3.0")) {
							intent = new Intent(SplashScreen.this, LoginMagActivity.class);
						} else {
							intent = new Intent(SplashScreen.this, LoginOauthActivity.class);
						}

						startActivity(intent);
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		splashThread.start();
	}

	@Override
	protected void onDestroy() {
		// Back or a finish during the delay ends the wait, and the catch then skips navigation.
		splashThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		RUMApplicationHook.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		RUMApplicationHook.onActivityResumed(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		RUMApplicationHook.onActivityStopped(this);
		super.onStop();
	}

}
