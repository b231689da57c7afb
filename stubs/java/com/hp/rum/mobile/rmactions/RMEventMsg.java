// Stand-in for the monitoring SDK's screen event message (its source can't be had): which screen, what
// happened, when, in which session; sent as JSON.
package com.hp.rum.mobile.rmactions;

import android.content.Context;

import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.statuscollector.StatusCollectorRum;

public class RMEventMsg {

    private String screen;
    private String kind;
    private long time;
    private String sessionId;

    public RMEventMsg(Context context, String screen, String kind) {
        this.screen = screen;
        this.kind = kind;
        this.time = System.currentTimeMillis();
        this.sessionId = ((StatusCollectorRum) InfraFactory.getStatusCollector(context.getApplicationContext())).getSessionId();
    }
}
