// Stand-in for the drawer toggle the app's action bar uses: support-v4's ActionBarDrawerToggle,
// with a() for syncState and a(Configuration) for onConfigurationChanged.
package com.c.a.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

public class a extends ActionBarDrawerToggle {

	public a(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes,
			int closeDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
	}

	public void a() {
		syncState();
	}

	public void a(Configuration newConfig) {
		onConfigurationChanged(newConfig);
	}
}
