// Stand-in for the monitoring SDK's monitor service (its source can't be had): queues messages and
// sends them as one batch through the executor InfraFactory chooses, on a background thread.
package com.hp.rum.mobile.rmservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.hp.rum.mobile.rmactions.IRMNetworkMsg;
import com.hp.rum.mobile.utils.RLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MonitorServiceAPI {

    private static final String TAG = RMSettings.LOG_TAG_PREFIX + ".MonitorServiceAPI";

    private final List<Object> queue = new ArrayList<Object>();
    private Handler sender;

    public abstract IRMNetworkMsg newNetworkMessage();

    public void updateServiceMsg(long msgId, IRMNetworkMsg msg) {
        queue(msg);
    }

    public synchronized void queue(Object msg) {
        queue.add(msg);
    }

    /**
     * Sends what is queued on the sender thread.
     */
    public synchronized void flush(final Context context) {
        if (sender == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            sender = new Handler(thread.getLooper());
        }
        sender.post(new Runnable() {
            @Override
            public void run() {
                sendQueued(context);
            }
        });
    }

    /**
     * Sends what is queued on this thread. A batch the executor could not send is dropped.
     */
    public void sendQueued(Context context) {
        List<Object> batch;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<Object>(queue);
            queue.clear();
        }
        if (!InfraFactory.getMessageExecutor(context).send(batch)) {
            RLog.logTag('w', TAG, "Dropped %s messages", batch.size());
        }
    }
}
