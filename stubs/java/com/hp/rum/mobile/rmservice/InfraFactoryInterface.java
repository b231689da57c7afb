// Stand-in for the monitoring SDK's infrastructure factory interface (its source can't be had): the
// methods RUMInfraFactory implements.
package com.hp.rum.mobile.rmservice;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.hp.rum.mobile.crashanalysis.CrashReportSender;
import com.hp.rum.mobile.messagesender.executor.MessageExecutor;
import com.hp.rum.mobile.msglifecycle.RMMsgLifeCycle;
import com.hp.rum.mobile.rmactions.Debuggable;
import com.hp.rum.mobile.rmactions.RMCrashMsg;
import com.hp.rum.mobile.statuscollector.StatusCollector;

import java.util.List;

public interface InfraFactoryInterface {

    void report(char logLevel, Throwable throwable, Debuggable debuggable, String additionalInternalJson, String freeText);

    StatusCollector getStatusCollector(Context applicationContext);

    MessageExecutor getMessageExecutor(Context applicationContext);

    CrashReportSender getCrashReportSender(Application app);

    ApplicationHandler getApplicationHandler(Application app);

    HybridAppHandler getHybridHandler();

    Handler getMessageHandler(RumServiceUtils service);

    List<RMMsgLifeCycle> getMessageQueues(RumServiceUtils service);

    void setMessageHandler(Handler handler);

    RMCrashMsg newCrashMsg();

    MonitorServiceAPI getMonitorServiceApi();
}
