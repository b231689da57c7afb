// Stand-in for the monitoring SDK's feature status (its source can't be had). 1 and 0 mean on and off
// in RMSettings, so UNINITIALIZED is neither.
package com.hp.rum.mobile.utils;

public enum FeatureStatus {
    UNINITIALIZED(-1);

    private final int index;

    FeatureStatus(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
