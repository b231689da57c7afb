// Stand-in for the sign-in SDK's logon screen base: sendCredentials(user, password) hands the
// credentials to the stand-in client, which keeps them for its requests.
package com.ca.mas.core.gui;

import android.app.Activity;

import com.ca.mas.core.MAGClient;

public abstract class AbstractLogonActivity extends Activity {

	protected void sendCredentials(String user, String password) {
		MAGClient.keepCredentials(user, password);
	}
}
