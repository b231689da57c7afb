// Stand-in for the monitoring SDK's Debuggable (its source can't be had); only compiled, nothing in the app reaches it.
package com.hp.rum.mobile.rmactions;

public interface Debuggable {
}
