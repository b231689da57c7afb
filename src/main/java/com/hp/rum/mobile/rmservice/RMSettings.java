/*
 * Global static configuration for the monitoring agent, nearly all of it mutable: product
 * selection, server endpoints, sending intervals, message count and size limits, timeouts, crash
 * and health reporting switches, and pattern analysis thresholds. Other classes read these fields
 * directly. For example, InfraFactory picks its implementation from PRODUCT, and RUMInfraFactory
 * chooses between a file executor and a server executor from IS_DATA. The single method,
 * classInSkipList, tests a class name against a fixed list of package strings.
 */
package com.hp.rum.mobile.rmservice;

import com.hp.rum.mobile.utils.FeatureStatus;

@SuppressWarnings("WeakerAccess")
public class RMSettings {

    public static final String ZMESSAGE_DELIMITER = ";;";
    public static boolean CAPTURE_MODE;
    public static boolean D3_CAPTURE_MODE;
    public static boolean IS_H_DEBUG;
    public static boolean REDIRECT_LOGCAT_TO_FILE;
    public static String APP_PACKAGE_NAME = "com.zenlerio.jio.retailercafpickup";
    /**
     * MIN_SENDING_INTERVAL, MAX_SENDING_INTERVAL and MAX_TRAFFIC_RATE_MESSAGES start with the same
     * values as the DEFAULT_ fields further down, which are separate fields.
     */
    public static int MIN_SENDING_INTERVAL = 30;
    public static int MAX_SENDING_INTERVAL = 120;
    public static int MAX_TRAFFIC_RATE_MESSAGES = 1024;
    public static String CM_URL = "https://monitor.example:2021/hpmobilemon/data";
    public static String APK_INFUSER_VERSION = "2.30.97";
    public static String CRASH_REPORT_URL;
    public static String APP_URL = null;

    public static String GUID = "YOUR_APP_KEY";

    public static boolean ENABLE_NETWORK_LOG = false;
    public static int NETWORK_LOG_UDP_PORT = 41234;

    /**
     * InfraFactory loads RUMInfraFactory for "RUM" and EUMInfraFactory for "EUM". It reads this
     * field only once, in its static initializer, so the field must be set before that class is
     * first used.
     */
    public static String PRODUCT = "RUM";
    public static int ENABLE_DYNAMIC_CONFIGURATION = 1;  // 1 = enable
    public static boolean ENABLE_TRACING = false;
    public static boolean IS_REPORTING_ENABLED_BY_DEFAULT = true;

    public static int MAX_STACK_TRACE_SIZE_LIMIT = 10240;

    public static int CONFIGURATION_SERVER_PORT = 9999;
    public static boolean ENABLE_CONFIGURATION_SERVER = false;

    public static int ENABLE_CRASH_REPORT = 1;
    public static int MAX_REPORTED_CRASHES_LIMIT = 5;

    /**
     * Holds the index of FeatureStatus.UNINITIALIZED, so this is an int state rather than a
     * boolean switch.
     */
    public static int HEALTH_REPORT_ENABLED = FeatureStatus.UNINITIALIZED.getIndex();
    public static boolean ALLOW_DEEP_ACTION_ANALYSIS = true;
    public static Integer DEEP_ANALYSIS_FACTOR_PERCENT = null;
    public static boolean ALWAYS_REPORT_THREADS = false;

    public static boolean OVERRIDE_ACRA = false;
    public static String SDK_SENSITIVE_DATA;

    public static String SENSITIVE_CRASH_DATA = "rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVz\r\naG9sZHhwP0AAAAAAAAx3CAAAABAAAAAEdACEKCgoKGh0dHBzP3xmdHBzP3xnb3BoZXJ8dGVsbmV0\r\nfG5udHApOi8vKXwobWFpbHRvOnxuZXdzOikpKCVbMC05QS1GYS1mXXsyfXxbLSgpXy4hfionOy8/\r\nOkAmPSskLEEtWmEtejAtOV0pKykoWykuISc7Lz86LF1bWzpibGFuazpdXSk/dAAEKioqKnQASlth\r\nLXpBLVowLTkrJiotXSsoPzpcLlthLXpBLVowLTlfKyYqLV0rKSpAKD86W2EtekEtWjAtOS1dK1wu\r\nKStbYS16QS1aXXsyLDd9dAAEKioqKnQAnigyNVswLTVdfDJbMC00XVswLTldfFswMV0/WzAtOV1b\r\nMC05XT8pXC4oMjVbMC01XXwyWzAtNF1bMC05XXxbMDFdP1swLTldWzAtOV0/KVwuKDI1WzAtNV18\r\nMlswLTRdWzAtOV18WzAxXT9bMC05XVswLTldPylcLigyNVswLTVdfDJbMC00XVswLTldfFswMV0/\r\nWzAtOV1bMC05XT8pdAAEKioqKnQAD1tcZFwtLFwuXXs0LDIwfXQABCoqKip4";
    public static String SENSITIVE_DATA = "rO0ABXNyABFqYXZhLnV0aWwuSGFzaE1hcAUH2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVz\r\naG9sZHhwP0AAAAAAAAx3CAAAABAAAAABdAAPW1xkXC0sXC5dezQsMjB9dAADKioqeA==";

    public static int ENABLE_DIAG_INTEGRATION = 1;
    public static final String DIAG_INTEGRATION_PARAM = "cm_h_HpCamColor";

    // SERVER Mode or DATA Mode
    public static String IS_DATA = "SERVER";
    public static String POST_PARAMS_TO_EXTRACT;

    public static String MASK_URLS;

    public static int HYBRID_ITEM_LIST_THRESHOLD = 7;

    /**
     * None and Trace are the two coloring modes; IS_TRACE_NETWORK_COLORING_ENABLED below is a
     * separate boolean switch.
     */
    public enum ColoringType {
        None,
        Trace
    }

    public static boolean IS_TRACE_NETWORK_COLORING_ENABLED = false;

    public static int CONFIGURATION_SERVER_PORT_SEARCH_MAX_RETRIES = 1000;

    public static int USER_ACTION_TIMEOUT = 120000;
    public static int OPERATION_TIMEOUT = 30000;

    /**
     * These are matched by substring, not by prefix: a class name counts as skipped if it contains
     * one of these strings anywhere.
     */
    public static final String[] ignoredFrameWorkPackages = {"com.google.analytics", "com.crashlytics.android",
            "com.bugsense", "com.AdX", "com.tapreason", "com.google.ads", "org.apache.http.client"};

    /**
     * Returns false for null. Example: "com.google.ads.AdView" contains "com.google.ads", so it
     * returns true; "com.example.Main" matches none of the entries, so it returns false.
     */
    public static boolean classInSkipList(String name) {
        if (name != null)
            for (String pkg : ignoredFrameWorkPackages)
                if (name.contains(pkg))
                    return true;

        return false;
    }

    public static int SUSPECT_PATTERN_UI_UPDATES_DIFF_FROM_UA_START_TIME = 20000;
    public static int PATTERN_STANDARD_DEVIATION_THRESHOLD = 100;
    public static int PATTERN_AVERAGE_DIFF_THRESHOLD = 1000;
    public static int STD_THRESHOLD = 1000;

    public static String LOG_TAG_PREFIX = "rmservice";
    public static int MAX_UA_MESSAGES = 500;
    public static int MAX_FLOW_MESSAGES = 500;
    public static int MAX_NET_MESSAGES = 500;
    public static int MAX_EVENT_MESSAGES = 500;
    public static int MAX_SDK_ERROR_MESSAGES = 500;
    public static String MSG_CONTENT_TYPE = "application/json";
    public static int NUM_RETRIES = 3;

    /**
     * Starts as ZMESSAGE_DELIMITER, ";;", but unlike that constant it can be reassigned.
     */
    public static String MESSAGE_DELIMITER = ZMESSAGE_DELIMITER;
    public static int SERVICE_UPDATE_MESSAGE_LENGTH = 200;

    public static int DEFAULT_MAX_TRAFFIC_RATE_MESSAGES = 1024;
    public static int DEFAULT_MIN_SENDING_INTERVAL = 30;
    public static int DEFAULT_MAX_SENDING_INTERVAL = 120;

    public static int ESTIMATED_SERIALIZED_MESSAGE_SIZE = 2048;

    public static int MAX_POST_DATA_SIZE = 200;

    public static int MAX_MESSAGE_SIZE_LIMIT = 1024;
    public static int MAX_URL_LENGTH = 120;

    /**
     * Fixed name segments, one for each server API: data, action analysis, connect, device health
     * and crash report.
     */
    public static final String DATA_API_PREFIX = "data";
    public static final String ANALYSIS_API_PREFIX = "actionsanalysis";
    public static final String CONNECT_API_PREFIX = "connect";
    public static final String HEALTH_REPORT_API_PREFIX = "devicehealth";
    public static final String CRASH_API_PREFIX = "crashreport";

    public static int USER_ACTION_MANAGER_AGENT_POLLING_INTERVAL = 30000;

    public static final long MIN_CRASH_RATE_INTERVAL = 5000L;

}
