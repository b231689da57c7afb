package com.zenlerio.jio.retailercafpickup.general;

public class ExitHelper {

	/**
	 * Back on the splash screen leaves the app: the splash timer would otherwise still open the
	 * login screen once its delay has passed.
	 */
	public static boolean shouldExit() {
		return true;
	}
}
