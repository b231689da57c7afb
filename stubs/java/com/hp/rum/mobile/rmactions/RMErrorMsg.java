// Stand-in for the monitoring SDK's error message (its source can't be had): a crash message that the
// app reports itself.
package com.hp.rum.mobile.rmactions;

public class RMErrorMsg extends RMCrashMsg {
}
