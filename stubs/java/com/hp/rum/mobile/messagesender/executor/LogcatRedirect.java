// Stand-in for the monitoring SDK's logcat-to-file redirect (its source can't be had); only compiled:
// RMSettings.REDIRECT_LOGCAT_TO_FILE is off in this app.
package com.hp.rum.mobile.messagesender.executor;

import android.content.Context;

public class LogcatRedirect {

    public static void redirectLogcatToFile(Context context) {
    }
}
