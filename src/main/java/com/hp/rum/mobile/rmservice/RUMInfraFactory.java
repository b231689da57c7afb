/*
 * InfraFactoryInterface implementation that InfraFactory loads when RMSettings.PRODUCT is "RUM".
 * The status collector, crash report sender, message handler and monitor service API are created
 * lazily and cached in static fields, so every instance shares them; message executors are built
 * anew on each call. getMessageQueues and newCrashMsg depend on these caches: the first builds the
 * message handler if needed, and the second reuses whichever crash sender already exists.
 */
package com.hp.rum.mobile.rmservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.hp.rum.mobile.crashanalysis.CrashReportSender;
import com.hp.rum.mobile.crashanalysis.RMCrashReportSender;
import com.hp.rum.mobile.hooks.HybridHandler;
import com.hp.rum.mobile.messagesender.MessageHandler;
import com.hp.rum.mobile.messagesender.executor.MessageExecutor;
import com.hp.rum.mobile.messagesender.executor.MessageExecutorToFile;
import com.hp.rum.mobile.messagesender.executor.RumMessageExecuterToServer;
import com.hp.rum.mobile.msglifecycle.RMMsgLifeCycle;
import com.hp.rum.mobile.rmactions.Debuggable;
import com.hp.rum.mobile.rmactions.RMCrashMsg;
import com.hp.rum.mobile.statuscollector.StatusCollector;
import com.hp.rum.mobile.statuscollector.StatusCollectorRum;

import java.util.List;

public class RUMInfraFactory implements InfraFactoryInterface {

    private static MessageHandler messageHandler;
    private static StatusCollectorRum statusCollector;
    private static RMCrashReportSender crashReportSender;
    private static MonitorServiceAPI monitorServiceAPI;

    public void report(char logLevel, Throwable throwable, Debuggable debuggable, String additionalInternalJson, String freeText) {

    }

    public StatusCollector getStatusCollector(Context applicationContext) {
        // Only the context passed on the first call reaches the collector; later calls return the
        // cached instance and ignore their argument.
        if (statusCollector == null) {
            statusCollector = new StatusCollectorRum(applicationContext);
        }
        return statusCollector;
    }

    public MessageExecutor getMessageExecutor(Context applicationContext) {
        // "DATA" selects MessageExecutorToFile. Any other IS_DATA value, including the default
        // "SERVER", selects RumMessageExecuterToServer, built on the cached status collector.
        return RMSettings.IS_DATA.equals("DATA") ? new MessageExecutorToFile(applicationContext) : new RumMessageExecuterToServer(getStatusCollector(applicationContext));
    }

    public CrashReportSender getCrashReportSender(Application app) {
        if (crashReportSender == null) {
            crashReportSender = new RMCrashReportSender(app);
        }

        return crashReportSender;
    }

    public ApplicationHandler getApplicationHandler(Application app) {
        return new ApplicationHandler() {
            @Override
            public void startSession() {

            }

            @Override
            public void endSession() {

            }

            @Override
            public void onApplication_onCreate(Application app) {
                // Creating the crash report sender here, with the real Application, fills the
                // cache, so the later newCrashMsg call that passes null receives this instance.
                getCrashReportSender(app);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        };
    }


    public HybridAppHandler getHybridHandler() {
        return HybridHandler.instance();
    }

    public Handler getMessageHandler(RumServiceUtils service) {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(service);
        }

        return messageHandler;
    }

    public List<RMMsgLifeCycle> getMessageQueues(RumServiceUtils service) {
        // Makes sure the handler exists before its queues are read; a handler already set through
        // setMessageHandler is used instead.
        getMessageHandler(service);
        return messageHandler.getQueues();
    }

    public void setMessageHandler(Handler handler) {
        // The cast requires a MessageHandler; any other Handler type causes a ClassCastException.
        messageHandler = (MessageHandler) handler;
    }

    public RMCrashMsg newCrashMsg() {
        RMCrashMsg msg = new RMCrashMsg();

        try {
            // Passes null and relies on the sender already cached by onApplication_onCreate. If
            // populating the fields fails, the method returns null rather than a partly filled
            // message.
            getCrashReportSender(null).populateCrashFields(msg);
        } catch (CrashReportSender.CrashMessageGenerationException e) {
            msg = null;
        }

        return msg;
    }

    public MonitorServiceAPI getMonitorServiceApi() {
        if (monitorServiceAPI == null) {
            monitorServiceAPI = new RUMMonitorServiceAPI();
        }

        return monitorServiceAPI;
    }
}
