// Stand-in for the sign-in SDK's session factory.
package com.ca.mas.core;

import android.content.Context;

public class MobileSsoFactory {

	public static MobileSso getInstance(Context context) {
		return new MobileSso();
	}
}
