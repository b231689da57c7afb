/*
 * shouldExit ignores all state and returns true on every call.
 */
package com.zenlerio.jio.retailercafpickup.general;

public class ExitHelper {

	/**
	 * Back on the splash screen leaves the app.
	 */
	public static boolean shouldExit() {
		return true;
	}
}
