// Stand-in for the monitoring SDK's data-mode executor (its source can't be had): appends the device
// status and the batch to a file in the app's files dir instead of sending them.
package com.hp.rum.mobile.messagesender.executor;

import android.content.Context;

import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.utils.RLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MessageExecutorToFile extends MessageExecutor {

    private static final String TAG = RMSettings.LOG_TAG_PREFIX + ".MessageExecutorToFile";

    private final Context context;

    public MessageExecutorToFile(Context context) {
        this.context = context;
    }

    @Override
    public boolean send(List<Object> batch) {
        String data = InfraFactory.getStatusCollector(context).toDeviceStatus().toDataFormat() + toLines(batch);
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "rum_data.txt"), true);
            out.write(data.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException e) {
            RLog.logTagWithException('e', TAG, e, "Writing the data file failed");
            return false;
        }
    }
}
