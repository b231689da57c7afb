// Stand-in for the monitoring SDK's service front (its source can't be had): while a service is bound
// it flushes the monitor service's queue every RMSettings.MIN_SENDING_INTERVAL seconds.
package com.hp.rum.mobile.rmservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hp.rum.mobile.rmactions.RMCrashMsg;

public class ProductMonitorServiceAPI {

    private static Handler handler;
    private static Runnable flusher;
    private static int boundServices;

    public static synchronized void bindService(Context context) {
        if (boundServices++ == 0) {
            final Context applicationContext = context.getApplicationContext();
            handler = new Handler(Looper.getMainLooper());
            flusher = new Runnable() {
                @Override
                public void run() {
                    InfraFactory.getMonitorServiceApi().flush(applicationContext);
                    handler.postDelayed(this, RMSettings.MIN_SENDING_INTERVAL * 1000L);
                }
            };
            handler.postDelayed(flusher, RMSettings.MIN_SENDING_INTERVAL * 1000L);
        }
    }

    public static synchronized void unbindService(Context context) {
        if (--boundServices == 0) {
            handler.removeCallbacks(flusher);
        }
    }

    public static void sendCrashMessage(RMCrashMsg msg) {
        InfraFactory.getMonitorServiceApi().queue(msg);
    }
}
