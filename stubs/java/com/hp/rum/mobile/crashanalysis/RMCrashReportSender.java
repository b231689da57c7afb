// Stand-in for the monitoring SDK's crash report sender (its source can't be had): the process's
// uncaught exception handler; sends the crash to the collector, then hands it to the handler before it
// (or prints it when there was none, as the JVM would).
package com.hp.rum.mobile.crashanalysis;

import android.app.Application;
import android.util.Log;

import com.hp.rum.mobile.rmactions.RMCrashMsg;
import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.rmservice.ProductMonitorServiceAPI;
import com.hp.rum.mobile.statuscollector.StatusCollectorRum;
import com.hp.rum.mobile.utils.RLog;

public class RMCrashReportSender extends CrashReportSender implements Thread.UncaughtExceptionHandler {

    private final Application app;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private Throwable crash;

    public RMCrashReportSender(Application app) {
        this.app = app;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void populateCrashFields(RMCrashMsg msg) throws CrashMessageGenerationException {
        if (app == null) {
            throw new CrashMessageGenerationException("The application has not started");
        }
        msg.setTime(System.currentTimeMillis());
        msg.setSessionId(((StatusCollectorRum) InfraFactory.getStatusCollector(app)).getSessionId());
        if (crash != null) {
            msg.setErrorType("CRASH");
            msg.setExceptionMessage(crash.getMessage());
            msg.setStackTrace(Log.getStackTraceString(crash));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            crash = throwable;
            RMCrashMsg msg = InfraFactory.newCrashMsg();
            if (msg != null) {
                ProductMonitorServiceAPI.sendCrashMessage(msg);
                InfraFactory.getMonitorServiceApi().sendQueued(app);
            }
        } catch (Throwable t) {
            RLog.logErrorWithException("Failed to send the crash", t);
        } finally {
            crash = null;
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                throwable.printStackTrace();
            }
        }
    }
}
