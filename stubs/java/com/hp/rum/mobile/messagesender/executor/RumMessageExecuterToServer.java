// Stand-in for the monitoring SDK's collector sender (its source can't be had): POSTs the device-status
// column line, the status line and the batch to RMSettings.CM_URL, trying RMSettings.NUM_RETRIES times.
package com.hp.rum.mobile.messagesender.executor;

import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.statuscollector.DeviceStatus;
import com.hp.rum.mobile.statuscollector.StatusCollector;
import com.hp.rum.mobile.utils.RLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RumMessageExecuterToServer extends MessageExecutor {

    private static final String TAG = RMSettings.LOG_TAG_PREFIX + ".RumMessageExecuterToServer";

    private final StatusCollector statusCollector;

    public RumMessageExecuterToServer(StatusCollector statusCollector) {
        this.statusCollector = statusCollector;
    }

    @Override
    public boolean send(List<Object> batch) {
        DeviceStatus status = statusCollector.toDeviceStatus();
        String body = status.getHeaders() + "\n" + status.serialize() + "\n" + toLines(batch);
        for (int attempt = 1; attempt <= RMSettings.NUM_RETRIES; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(RMSettings.CM_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", RMSettings.MSG_CONTENT_TYPE);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 == 2) {
                    return true;
                }
                RLog.logTag('w', TAG, "Collector answered %s (attempt %s)", code, attempt);
            } catch (IOException e) {
                RLog.logTagWithException('w', TAG, e, "Sending failed (attempt %s)", attempt);
            }
        }
        return false;
    }
}
