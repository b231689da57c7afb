// Stand-in for the monitoring SDK's RemoveMethodContent annotation (its source can't be had); only compiled.
package com.hp.rum.mobile.sdk;

public @interface RemoveMethodContent {
}
