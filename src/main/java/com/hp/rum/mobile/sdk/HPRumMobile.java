package com.hp.rum.mobile.sdk;

import com.hp.rum.mobile.crashanalysis.CrashReportSender;
import com.hp.rum.mobile.rmactions.RMErrorMsg;
import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.rmservice.ProductMonitorServiceAPI;
import com.hp.rum.mobile.utils.RLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * This is a simple static class whose responsible is only for 1 thing: report
 * errors. When a developer adds handling (try catch) for a certain exception
 * he/she may also want to report the error. In such case the developer could
 * make use of the functions that are added in this class.
 */
@RemoveMethodContent
public class HPRumMobile {
    /**
     * This function will report an JS error (!) to the RUM server.
     *
     * @param title - typically this will be the error message in short, can also be any string.
     * @param message - a detailed message for the error, can be a JSON in string format.
     */
    public static void ReportError(String title, String message){

        // If no error message can be generated, the failure is only logged and nothing is sent.
        // The method returns without throwing to the caller.
        RMErrorMsg errMsg = null;
        try {
            // Generating error message
            errMsg = InfraFactory.getCrashReportSender(null).generateErrorMessage();
        } catch (CrashReportSender.CrashMessageGenerationException e) {
            RLog.logErrorWithException("Failed to create a crash message to handle JS error", e);
            return;
        }

        // Setting the error type
        errMsg.setErrorType("CUSTOM");

        // Adding the title of the error
        errMsg.setExceptionMessage(title);

        // Adding a detailed message, it doesn't need to be JSON, can be simple text
        errMsg.setCustomProperty("details", message);

        // Sent only after type, title and details are all set, so the server gets them as one
        // message.
        ProductMonitorServiceAPI.sendCrashMessage(errMsg);
    }

    /**
     * This function will report a native error (!) to the RUM server.
     */
    public static void ReportError(Throwable e){

        RMErrorMsg errMsg = null;
        try{
            errMsg = InfraFactory.getCrashReportSender(null).generateErrorMessage();
        }
        catch (CrashReportSender.CrashMessageGenerationException exception) {
            RLog.logErrorWithException("Failed to create a crash message to handle JS error", exception);
            return;
        }

        // Setting the error type
        errMsg.setErrorType("CUSTOM");
        // getMessage() may be null for a throwable built without a message. The full trace below
        // still carries the type and causes.
        errMsg.setExceptionMessage(e.getMessage());
        // printStackTrace writes the trace and its cause chain into this in-memory buffer so it
        // can be stored as a single string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        errMsg.setStackTrace(baos.toString());

        ProductMonitorServiceAPI.sendCrashMessage(errMsg);
    }

    /**
     * This function will report an error to the RUM server.
     */
    public static void ReportError(String title){

        // Same flow as the two-argument variant but with no "details" property.
        RMErrorMsg errMsg = null;
        try {
            // Generating error message
            errMsg = InfraFactory.getCrashReportSender(null).generateErrorMessage();
        } catch (CrashReportSender.CrashMessageGenerationException e) {
            RLog.logErrorWithException("Failed to create a crash message to handle JS error", e);
            return;
        }

        // Setting the error type
        errMsg.setErrorType("CUSTOM");

        // Adding the title of the error
        errMsg.setExceptionMessage(title);

        ProductMonitorServiceAPI.sendCrashMessage(errMsg);
    }
}
