// Stand-in for the monitoring SDK's hybrid app handler type (its source can't be had); only compiled.
package com.hp.rum.mobile.rmservice;

public interface HybridAppHandler {
}
