// Stand-in for the monitoring SDK's message executor (its source can't be had): sends one batch of
// messages, each as a line of JSON.
package com.hp.rum.mobile.messagesender.executor;

import com.google.gson.Gson;

import java.util.List;

public abstract class MessageExecutor {

    /**
     * @return whether the batch was sent
     */
    public abstract boolean send(List<Object> batch);

    protected String toLines(List<Object> batch) {
        Gson gson = new Gson();
        StringBuilder lines = new StringBuilder();
        for (Object msg : batch) {
            lines.append(gson.toJson(msg)).append("\n");
        }
        return lines.toString();
    }
}
