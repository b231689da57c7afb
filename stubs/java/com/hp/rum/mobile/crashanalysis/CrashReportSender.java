// Stand-in for the monitoring SDK's crash report sender base (its source can't be had).
package com.hp.rum.mobile.crashanalysis;

import com.hp.rum.mobile.rmactions.RMCrashMsg;
import com.hp.rum.mobile.rmactions.RMErrorMsg;

public abstract class CrashReportSender {

    public static class CrashMessageGenerationException extends Exception {
        public CrashMessageGenerationException(String message) {
            super(message);
        }
    }

    public abstract void populateCrashFields(RMCrashMsg msg) throws CrashMessageGenerationException;

    public RMErrorMsg generateErrorMessage() throws CrashMessageGenerationException {
        RMErrorMsg msg = new RMErrorMsg();
        populateCrashFields(msg);
        return msg;
    }
}
