// Stand-in for the sign-in SDK's single-sign-on session: both ways out forget the kept credentials.
package com.ca.mas.core;

public class MobileSso {

	// the stand-in holds no tokens to revoke on the server
	public void logout(boolean contactServer) {
		MAGClient.credentials = null;
	}

	public void logoffApp() {
		MAGClient.credentials = null;
	}
}
