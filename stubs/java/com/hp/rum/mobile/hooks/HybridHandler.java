// Stand-in for the monitoring SDK's hybrid (web content) handler (its source can't be had); only compiled.
package com.hp.rum.mobile.hooks;

import com.hp.rum.mobile.rmservice.HybridAppHandler;

public class HybridHandler implements HybridAppHandler {

    private static final HybridHandler instance = new HybridHandler();

    public static HybridHandler instance() {
        return instance;
    }
}
