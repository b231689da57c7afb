// Stand-in for the monitoring SDK's network message type (its source can't be had); only compiled.
package com.hp.rum.mobile.rmactions;

public interface IRMNetworkMsg {
}
