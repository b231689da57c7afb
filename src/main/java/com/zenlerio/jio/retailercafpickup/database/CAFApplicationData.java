/*
 * Keeps the application context in a static field, for code that has no Context of its own.
 */
package com.zenlerio.jio.retailercafpickup.database;

import android.app.Application;
import android.content.Context;

/**
 * The app's own application state. RUMApplication, the manifest's application, extends it and calls
 * HP_init() from its constructor and HP_onCreate() from onCreate(), before any activity runs.
 */
public class CAFApplicationData extends Application {

	/**
	 * Null until HP_onCreate runs, so getAppContext returns null if it is called earlier.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	protected void HP_init() {
	}

	protected void HP_onCreate() {
		appContext = getApplicationContext();
	}
}
