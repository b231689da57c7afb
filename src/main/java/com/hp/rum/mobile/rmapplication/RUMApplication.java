/*
 * Application subclass that adds monitoring hooks to the app's lifecycle, but only outside the
 * process that SystemHelpers.isHPRumServiceProcess identifies; inside that process every override
 * just calls its superclass method. The constructor calls RUMApplicationHook.onApplication_onInit.
 * onCreate optionally redirects logcat to a file and then calls
 * RUMApplicationHook.onApplication_onCreate. Each hook is followed by the matching HP_ method of
 * CAFApplicationData, unless directApplicationSubClass is true.
 */
package com.hp.rum.mobile.rmapplication;

import android.content.Context;
import android.content.res.Configuration;

import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.hp.rum.mobile.messagesender.executor.LogcatRedirect;
import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.utils.SystemHelpers;
import com.zenlerio.jio.retailercafpickup.database.CAFApplicationData;

import org.acra.annotation.ReportsCrashes;

/**
 * ACRA crash reporting annotation, given an empty form key.
 */
@ReportsCrashes(formKey = "")
public class RUMApplication extends CAFApplicationData {
	/**
	 * Instance initializers run before the constructor body, so this flag is already set when the
	 * constructor tests it. super.getClass() returns the runtime class, so the test compares that
	 * class's canonical name with android.app.Application.
	 */
	private boolean directApplicationSubClass = super.getClass()
			.getCanonicalName().equals("android.app.Application");

	public RUMApplication() {
		if (!SystemHelpers.isHPRumServiceProcess()) {
			RUMApplicationHook.onApplication_onInit(this);

			if (!directApplicationSubClass)
				super.HP_init();
		}
	}

	// Intentionally unused placeholder method.
	private void HP_REPLACE_ME() {

	}

	@Override
	public void onCreate() {
		// The superclass onCreate runs before the logcat redirect and the hook, so both see a
		// fully created application.
		super.onCreate();
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (RMSettings.REDIRECT_LOGCAT_TO_FILE) {
				LogcatRedirect.redirectLogcatToFile(this);
			}

			RUMApplicationHook.onApplication_onCreate(this);

			if (!directApplicationSubClass)
				super.HP_onCreate();

		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (!directApplicationSubClass) {
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (!directApplicationSubClass) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (!directApplicationSubClass) {
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (!directApplicationSubClass) {
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (!SystemHelpers.isHPRumServiceProcess()) {
			if (!directApplicationSubClass) {
			}
		}
	}
}
