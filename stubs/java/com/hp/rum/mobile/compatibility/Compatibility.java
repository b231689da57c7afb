// Stand-in for the monitoring SDK's compatibility helper (its source can't be had); only compiled: it
// is reached only where android.util.Base64 is a stub, never in the app.
package com.hp.rum.mobile.compatibility;

public class Compatibility {

    public static byte[] decode() {
        return new byte[0];
    }
}
