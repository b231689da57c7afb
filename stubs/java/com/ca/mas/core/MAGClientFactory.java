// Stand-in for the sign-in SDK's entry point: getInstance(Context) gives the client.
package com.ca.mas.core;

import android.content.Context;

public class MAGClientFactory {

	// callers may pass a null context; the stand-in client needs none
	public static MAGClient getInstance(Context context) {
		return new MAGClient();
	}
}
