// Stand-in for the sign-in SDK's logon screen base: a(user, password) hands the credentials to the
// stand-in client, which keeps them for its requests.
package com.ca.mas.core.gui;

import android.app.Activity;

import com.ca.mas.core.c_2;

public abstract class AbstractLogonActivity extends Activity {

	protected void a(String user, String password) {
		c_2.keepCredentials(user, password);
	}
}
