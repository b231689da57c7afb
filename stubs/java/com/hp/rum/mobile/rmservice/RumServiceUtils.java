// Stand-in for the monitoring SDK's service utilities type (its source can't be had); only compiled.
package com.hp.rum.mobile.rmservice;

public interface RumServiceUtils {
}
