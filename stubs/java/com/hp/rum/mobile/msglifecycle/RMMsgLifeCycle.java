// Stand-in for the monitoring SDK's message life cycle queue (its source can't be had); only compiled.
package com.hp.rum.mobile.msglifecycle;

public class RMMsgLifeCycle {
}
