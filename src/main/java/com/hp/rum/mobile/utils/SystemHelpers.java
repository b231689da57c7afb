/*
 * Gathers static helpers used across the agent: log tags and stack strings gated by the debug flag
 * in RMSettings, feature switches read from RMSettings, process and foreground checks through
 * ActivityManager or /proc, reflective reads of fields such as a toolbar title, and string
 * utilities including SHA-256 hex hashing. Except for getCallingMethod, the stack helpers return a
 * fixed placeholder, an empty string or null when the debug flag is off. The process name is
 * resolved once, from the hooked application's running-process list with /proc as fallback, and
 * then kept in a static field for later calls.
 */
package com.hp.rum.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.hp.rum.mobile.rmapplication.RUMApplicationSharedPreferences;
import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.rmservice.RMSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SystemHelpers {
    /**
     * Tag returned for every log call when debug is off, so release logs carry no class or method
     * names.
     */
    private static final String HP_release_log_tag = "HP_RELEASE_LOG__TAG";
    private static final String classPrefix = "com.hp.rum.mobile.";
    /**
     * Cache filled by the first getProcessName call and reused afterwards.
     */
    private static String processName = null;

    public static String getLogTag() {
        // Use specific level in stack for get log tag because this call is from multiple point.
        int level = 5;
        return getLogTagFromStack(level);
    }

    /**
     * Walks from the runtime class up through each superclass and returns the first field with
     * this name, so a field hidden in a subclass wins over the parent's. Null means either no such
     * field anywhere or a field whose value is null.
     */
    public static Object getReflectedField(Object src, String fieldName) {
        Class<?> aClass = src.getClass();
        while (true) {
            try {
                Field field = aClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(src);
            } catch (Exception e) {
                RLog.log('d', "couldn't get field %s of object %s", fieldName, src.getClass().getName());
            }
            aClass = aClass.getSuperclass();
            if (aClass == null) {
                break;
            }
        }

        return null;
    }

    /**
     * level indexes the array from Thread.getStackTrace, so the frame it reaches depends on how
     * many helper and logger frames sit above the caller.
     */
    public static String getLogTagFromStack(int level) {
        String stackClassName,logTag;
        if (isDebug()) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Strips the agent package prefix: "com.hp.rum.mobile.net.Foo" becomes "net.Foo",
            // while classes outside the agent keep their full name.
            stackClassName = stackTraceElements[level].getClassName().startsWith(classPrefix) ? stackTraceElements[level].getClassName().substring(classPrefix.length()) : stackTraceElements[level].getClassName();
            // Gives tags like LOG_TAG_PREFIX + ".net.Foo.send".
            logTag = RMSettings.LOG_TAG_PREFIX +"."+ stackClassName + "."+ stackTraceElements[level].getMethodName();
        } else
            return HP_release_log_tag;
        return logTag;
    }

    public static void printStack() {

        if (!isDebug())
            return;

    }

    //The default level is 4
    public static String getCallingMethod() {
        // Index 4 is fixed and is not gated by the debug flag, unlike the other stack helpers.
        return Thread.currentThread().getStackTrace()[4].toString();
    }

    public static String getStackTraceString() {
        return stackToString(Thread.currentThread().getStackTrace());
    }

    /**
     * Each frame goes on its own line, with a trailing newline after the last.
     */
    public static String stackToString(StackTraceElement[] stack) {
        if (isDebug()) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement elem : stack)
                sb.append(elem.toString() + "\n");
            return sb.toString();
        } else
            return "HP_RELEASE_MOCK";
    }

    /**
     * Returns the fully qualified name of the method that called RLog.log, or an empty string in
     * release or when no RLog.log frame is found.
     */
    public static String getLogCallingFunctionFullName() {
        if (isDebug()) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String stringTofind = "com.hp.rum.mobile.utils.RLog.log";

            // Scanning from the end of the array finds the outermost frame containing the search
            // string. The string is a prefix, so RLog methods such as logErrorWithException also
            // match.
            for (int i = elements.length - 1; i >= 0; i--) {
                String element = elements[i].toString();
                if (element.contains(stringTofind)) {
                    // The frame after the RLog one is its caller. Cutting at "(" turns
                    // "com.x.Foo.bar(Foo.java:12)" into "com.x.Foo.bar".
                    element = elements[i + 1].toString();
                    int index = element.indexOf('(');
                    return element.substring(0, index);
                }
            }
        }

        return "";
    }

    public static String convertToUTF8(String value) {
        String result = null;
        try {
            // Encodes as UTF-8 and decodes the bytes as ISO-8859-1, so each UTF-8 byte becomes one
            // char: "é" becomes two chars. A null value throws here. An
            // UnsupportedEncodingException leaves the result null.
            result = new String(value.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    public static String getProcessName() {
        // Both resolvers return a non-null string, so after the first call the lookup never runs
        // again, even if the result is empty.
        if (processName == null) {
            if (RUMApplicationHook.getApp()!=null && RUMApplicationHook.getApp().getBaseContext() != null){
                processName = getProcessNameUsingAppContext(RUMApplicationHook.getApp());
            }
            else{
                processName = getProcessNameWithoutAppContext();
            }
            RLog.log('i', android.os.Process.myPid() + " ProcessName is %s", processName);
        }
        return processName;
    }

    public static boolean isHPRumServiceProcess() {
        // Matches a process declared with a colon-prefixed name, which Android runs as
        // "<package>:HPRumService".
        return getProcessName().endsWith(":HPRumService");
    }

    /**
     * True only when the process named exactly like the package has foreground importance, so
     * other processes of the app, such as the service process, never count.
     */
    public static boolean isApplicationActive(Context context) {
        RLog.log('i', "Checking if app in foreground");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            String packageName = context.getPackageName();
            RLog.log('d', "Selected package name for check : " + packageName);
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if ((process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMainThread(Thread currentThread) {
        // Treats the thread whose id is 1 as the main thread.
        return currentThread.getId() == 1;
    }

    public static StackTraceElement[] getStackTrace() {
        if (isDebug())
            return Thread.currentThread().getStackTrace();
        // In release, callers get null rather than an empty array.
        return null;
    }

    public static boolean isValidString(String s) {
        return (s != null && s.length() != 0);
    }

    public static boolean isDebug() {
        return RMSettings.IS_H_DEBUG;
    }

    public static boolean isTraceNetworkColoringEnabled() {
        boolean traceEnabled = false;
        // The static flag wins when set. Otherwise the coloring type saved in shared preferences
        // for the hooked application decides, and only Trace enables it.
        if (RMSettings.IS_TRACE_NETWORK_COLORING_ENABLED) {
            traceEnabled = RMSettings.IS_TRACE_NETWORK_COLORING_ENABLED;
        } else {
            RMSettings.ColoringType networkColoringState = RUMApplicationSharedPreferences.getNetworkColoringType(RUMApplicationHook.getApp());
            if (networkColoringState == RMSettings.ColoringType.Trace) {
                traceEnabled = true;
            }
        }

        return traceEnabled;
    }

    public static boolean isNetworkLogEnabled() {
        // Network logging needs both the debug flag and its own switch.
        return RMSettings.IS_H_DEBUG && RMSettings.ENABLE_NETWORK_LOG;
    }

    public static boolean isHttpConfigServerEnabled() {
        return RMSettings.ENABLE_CONFIGURATION_SERVER;
    }

    public static boolean isOverrideAcraEnabled() {
        return RMSettings.OVERRIDE_ACRA;
    }

    public static String removeSpecialCharacters(String str) {
        if (str == null || str.length() <= 0)
            return str;
        // Removes colon, backslash, slash, parentheses, whitespace, %, $, ^, &, *, comma, double
        // quote, ? and |. For example, "a b/c(1)?" becomes "abc1". Null and empty input are
        // returned unchanged.
        return str.replaceAll(":|\\\\|/|\\)|\\(| |%|\\$|\\^|&|\\*|/|\\s|,|\"|\\?|\\|", "");
    }

    public static boolean isActionBarAvailable(Activity activity) {
        // The SDK check comes first so that getActionBar is not called below Honeycomb, where
        // Activity has no such method.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getActionBar() != null;
    }

    public static String getToolBarTitle(View toolbar) {
        if (toolbar != null) {
            Field titleTextField = null;
            try {
                // getDeclaredField looks only at the view's own runtime class, so a view class
                // that does not itself declare mTitleText ends in NoSuchFieldException and a null
                // result.
                titleTextField = toolbar.getClass().getDeclaredField("mTitleText");

                if (titleTextField != null) {
                    titleTextField.setAccessible(true);
                    try {
                        Object obj = titleTextField.get(toolbar);
                        if (obj != null) {
                            return obj.toString();
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String[] getAppRequestedPermissions(Context context) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. Any failure is
            // logged as a warning and gives null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                return packageInfo.requestedPermissions;
            }
        } catch (Exception e) {
            RLog.logWithException('w', e, "Failed to fetch app permission list");
        }
        return null;
    }

    public static String signMessage(String msg)  {
        try {
            // Produces the lowercase hex SHA-256 of the message bytes in the platform default
            // charset, 64 characters long. On NoSuchAlgorithmException the failure is reported and
            // an empty string is returned.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(msg.getBytes());
            byte byteData[] = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one so
                // each byte keeps exactly two: byte 0x0a gives 10 + 256 = 266, which is "10a" and
                // becomes "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        }catch(NoSuchAlgorithmException e){
            RLog.logWithException('e', e, "failed to hash");
            InfraFactory.reportHealthError(e, null, null, "Failed to hash message signature");
        }
        return "";
    }

    /**
     * Looks up this process's pid in the ActivityManager list of running processes through the
     * application's base context.
     */
    private static String getProcessNameUsingAppContext(Application app){

        String processName = null;
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) app.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        // When no running process has this pid, the name comes from /proc.
        return processName != null ? processName : getProcessNameWithoutAppContext();
    }

    /**
     * Reads /proc/<pid>/cmdline, whose arguments are separated by NUL bytes, so the first entry is
     * the process name. On any error the result is the characters read so far, possibly an empty
     * string.
     */
    private static String getProcessNameWithoutAppContext() {



        StringBuilder processName = new StringBuilder();

        BufferedReader cmdlineReader = null;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so the loop sees each raw byte value.
            cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            // Stops at the first NUL (0), which ends the name, or at end of stream (-1).
            while ((c = cmdlineReader.read()) > 0) {
                processName.append((char) c);
            }
        } catch (Exception e) {
            RLog.logErrorWithException("Couldn't fetch process name", e);
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    RLog.logErrorWithException("Couldn't fetch process name", e);
                }
            }
        }


        return processName.toString();
    }

}
