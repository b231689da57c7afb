// Stand-in for the sign-in SDK's entry point: a(Context) gives the client.
package com.ca.mas.core;

import android.content.Context;

public class d_2 {

	// callers may pass a null context; the stand-in client needs none
	public static c_2 a(Context context) {
		return new c_2();
	}
}
