/*
 * Monitor service API variant that creates RumNetMessage network messages and logs each network
 * message update at debug level before passing it on to the inherited updateServiceMsg.
 */
package com.hp.rum.mobile.rmservice;

import com.hp.rum.mobile.rmactions.IRMNetworkMsg;
import com.hp.rum.mobile.rmactions.RumNetMessage;
import com.hp.rum.mobile.utils.RLog;

@SuppressWarnings("unused")
public class RUMMonitorServiceAPI extends MonitorServiceAPI {

    private static final String TAG = RMSettings.LOG_TAG_PREFIX + ".RUMMonitorServiceAPI@(" + RMSettings.APP_PACKAGE_NAME + ")";

    public RUMMonitorServiceAPI() {
        super();
    }

    @Override
    public IRMNetworkMsg newNetworkMessage() {
        return new RumNetMessage();
    }


    public void updateNetworkMsg(long msgId, IRMNetworkMsg msg) {
        RLog.logTag('d', TAG, "in updateNetworkMsg %s", msgId);
        updateServiceMsg(msgId, msg);
    }
}
