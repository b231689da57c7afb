// Stand-in for the monitoring SDK's application hooks (its source can't be had): starts the session
// when the application is created and records each activity's resume, pause and stop for the
// collector; a stop that leaves no activity active ends the session and flushes. Never throws.
package com.hp.rum.mobile.hooks.application;

import android.app.Activity;
import android.app.Application;

import com.hp.rum.mobile.rmactions.RMEventMsg;
import com.hp.rum.mobile.rmservice.ApplicationHandler;
import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.utils.RLog;
import com.hp.rum.mobile.utils.SystemHelpers;

public class RUMApplicationHook {

    private static Application app;
    private static ApplicationHandler handler;

    public static Application getApp() {
        return app;
    }

    public static void onApplication_onInit(Application application) {
        app = application;
    }

    public static void onApplication_onCreate(Application application) {
        try {
            handler = InfraFactory.getApplicationHandler(application);
            handler.onApplication_onCreate(application);
            handler.startSession();
        } catch (Throwable t) {
            RLog.logErrorWithException("Application hook failed", t);
        }
    }

    public static void onActivityResumed(Activity activity) {
        try {
            record(activity, "RESUMED");
            handler.onActivityResumed(activity);
        } catch (Throwable t) {
            RLog.logErrorWithException("Resume hook failed", t);
        }
    }

    public static void onActivityPaused(Activity activity) {
        try {
            record(activity, "PAUSED");
            handler.onActivityPaused(activity);
        } catch (Throwable t) {
            RLog.logErrorWithException("Pause hook failed", t);
        }
    }

    public static void onActivityStopped(Activity activity) {
        try {
            record(activity, "STOPPED");
            handler.onActivityStopped(activity);
            if (!SystemHelpers.isApplicationActive(activity)) {
                handler.endSession();
                InfraFactory.getMonitorServiceApi().flush(activity.getApplicationContext());
            }
        } catch (Throwable t) {
            RLog.logErrorWithException("Stop hook failed", t);
        }
    }

    private static void record(Activity activity, String kind) {
        InfraFactory.getMonitorServiceApi().queue(new RMEventMsg(activity, activity.getClass().getName(), kind));
    }
}
