// Stand-in for the monitoring SDK's message handler (its source can't be had); only compiled.
package com.hp.rum.mobile.messagesender;

import android.os.Handler;
import android.os.Looper;

import com.hp.rum.mobile.msglifecycle.RMMsgLifeCycle;
import com.hp.rum.mobile.rmservice.RumServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler extends Handler {

    private final List<RMMsgLifeCycle> queues = new ArrayList<RMMsgLifeCycle>();

    public MessageHandler(RumServiceUtils service) {
        super(Looper.getMainLooper());
    }

    public List<RMMsgLifeCycle> getQueues() {
        return queues;
    }
}
