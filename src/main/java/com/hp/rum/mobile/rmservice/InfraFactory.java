/*
 * Static facade that forwards every call to one InfraFactoryInterface implementation. The
 * implementation is chosen once, when this class is first initialized, from RMSettings.PRODUCT:
 * "RUM" loads RUMInfraFactory and "EUM" loads EUMInfraFactory, both by reflection. Callers use it
 * to get status collectors, message executors, crash senders, handlers and message queues, and to
 * report health events at a level given as a single character.
 */
package com.hp.rum.mobile.rmservice;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.hp.rum.mobile.ParameterExtraction.RMParametersExtractor;
import com.hp.rum.mobile.crashanalysis.CrashReportSender;
import com.hp.rum.mobile.messagesender.executor.MessageExecutor;
import com.hp.rum.mobile.msglifecycle.RMMsgLifeCycle;
import com.hp.rum.mobile.rmactions.Debuggable;
import com.hp.rum.mobile.rmactions.RMCrashMsg;
import com.hp.rum.mobile.statuscollector.StatusCollector;
import com.hp.rum.mobile.utils.RLog;

import java.util.List;

public class InfraFactory {

    private static InfraFactoryInterface factory;

    static {
        // The class is looked up by name at runtime. Any Throwable, such as a missing class, is
        // logged rather than rethrown, so the static initializer itself never fails.
        try {
            if (RMSettings.PRODUCT.equals("RUM")) {
                factory = (InfraFactoryInterface) Class.forName("com.hp.rum.mobile.rmservice.RUMInfraFactory").newInstance();
            } else if (RMSettings.PRODUCT.equals("EUM")) {
                factory = (InfraFactoryInterface) Class.forName("com.hp.rum.mobile.rmservice.EUMInfraFactory").newInstance();
            }
        } catch (Throwable t) {
            RLog.logErrorWithException("error while creating the infrastructure factory", t);
        }
    }

    /**
     * The three report methods differ only in the level character they pass: 'e' for error, 'd'
     * for debug, 'w' for warning.
     */
    public static void reportHealthError(Throwable throwable, Debuggable debuggable, String additionalInternalJson, String freeText) {
        factory.report('e', throwable, debuggable, additionalInternalJson, freeText);
    }

    public static void reportHealthDebug(Throwable throwable, Debuggable debuggable, String additionalInternalJson, String freeText) {
        factory.report('d', throwable, debuggable, additionalInternalJson, freeText);
    }

    public static void reportHealthWarn(Throwable throwable, Debuggable debuggable, String additionalInternalJson, String freeText) {
        factory.report('w', throwable, debuggable, additionalInternalJson, freeText);
    }

    public static StatusCollector getStatusCollector(Context applicationContext) {
        return factory.getStatusCollector(applicationContext);
    }

    public static MessageExecutor getMessageExecutor(Context applicationContext) {
        // Post parameters are initialized again on every call, before the factory builds the
        // executor.
        RMParametersExtractor.initPostParams();
        return factory.getMessageExecutor(applicationContext);
    }

    public static CrashReportSender getCrashReportSender(Application app) {
        return factory.getCrashReportSender(app);
    }

    public static ApplicationHandler getApplicationHandler(Application app) {
        return factory.getApplicationHandler(app);
    }

    public static HybridAppHandler getHybridHandler() {
        return factory.getHybridHandler();
    }

    public static Handler getMessageHandler(RumServiceUtils service) {
        return factory.getMessageHandler(service);
    }

    /**
     * In the RUM implementation, the handler given here replaces the cached one that
     * getMessageHandler returns and that getMessageQueues reads from.
     */
    public static void setMessageHandler(Handler handler) {
        factory.setMessageHandler(handler);
    }

    public static List<RMMsgLifeCycle> getMessageQueues(RumServiceUtils service) {
        return factory.getMessageQueues(service);
    }

    public static RMCrashMsg newCrashMsg() {
        return factory.newCrashMsg();
    }

    public static MonitorServiceAPI getMonitorServiceApi() {
        return factory.getMonitorServiceApi();
    }
}
