// Stand-in for the monitoring SDK's crash message (its source can't be had): the fields the collector
// gets for a crash, sent as JSON.
package com.hp.rum.mobile.rmactions;

import java.util.LinkedHashMap;
import java.util.Map;

public class RMCrashMsg {

    private long time;
    private String sessionId;
    private String errorType;
    private String exceptionMessage;
    private String stackTrace;
    private Map<String, String> customProperties;

    public void setTime(long time) { this.time = time; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public void setErrorType(String errorType) { this.errorType = errorType; }

    public void setExceptionMessage(String exceptionMessage) { this.exceptionMessage = exceptionMessage; }

    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }

    public void setCustomProperty(String name, String value) {
        if (customProperties == null) {
            customProperties = new LinkedHashMap<String, String>();
        }
        customProperties.put(name, value);
    }
}
