// Stand-in for the monitoring SDK's POST parameter extractor (its source can't be had). This app sets
// no RMSettings.POST_PARAMS_TO_EXTRACT, so there is nothing to extract.
package com.hp.rum.mobile.ParameterExtraction;

public class RMParametersExtractor {

    public static void initPostParams() {
    }
}
