// Stand-in for the monitoring SDK's logger (its source can't be had): formats and writes to
// android.util.Log. Each public method calls SystemHelpers.getLogTag() itself, the one frame between
// the caller and getLogTag that its fixed stack depth assumes.
package com.hp.rum.mobile.utils;

import android.util.Log;

public class RLog {

    public static void log(char level, String format, Object... args) {
        write(level, SystemHelpers.getLogTag(), null, format, args);
    }

    public static void logTag(char level, String tag, String format, Object... args) {
        write(level, tag, null, format, args);
    }

    public static void logWithException(char level, Throwable t, String format, Object... args) {
        write(level, SystemHelpers.getLogTag(), t, format, args);
    }

    public static void logTagWithException(char level, String tag, Throwable t, String format, Object... args) {
        write(level, tag, t, format, args);
    }

    public static void logErrorWithException(String message, Throwable t) {
        write('e', SystemHelpers.getLogTag(), t, message);
    }

    public static void logErrorWithException(Throwable t, String format, Object... args) {
        write('e', SystemHelpers.getLogTag(), t, format, args);
    }

    private static void write(char level, String tag, Throwable t, String format, Object... args) {
        String message = args.length == 0 ? format : String.format(format, args);
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        int priority;
        switch (level) {
            case 'v': priority = Log.VERBOSE; break;
            case 'd': priority = Log.DEBUG; break;
            case 'i': priority = Log.INFO; break;
            case 'w': priority = Log.WARN; break;
            default: priority = Log.ERROR;
        }
        Log.println(priority, tag, message);
    }
}
