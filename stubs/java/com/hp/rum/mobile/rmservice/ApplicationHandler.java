// Stand-in for the monitoring SDK's application handler (its source can't be had): what a product does
// at the application's and its activities' lifecycle points.
package com.hp.rum.mobile.rmservice;

import android.app.Activity;
import android.app.Application;

public interface ApplicationHandler {

    void startSession();

    void endSession();

    void onApplication_onCreate(Application app);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
