// Stand-in for the monitoring SDK's RUM network message (its source can't be had); only compiled.
package com.hp.rum.mobile.rmactions;

public class RumNetMessage implements IRMNetworkMsg {
}
