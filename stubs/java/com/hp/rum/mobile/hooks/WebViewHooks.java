// Stand-in for the monitoring SDK's WebView hooks (its source can't be had): records a page load as an
// event for the collector. The caller loads the page itself.
package com.hp.rum.mobile.hooks;

import android.webkit.WebView;

import com.hp.rum.mobile.rmactions.RMEventMsg;
import com.hp.rum.mobile.rmservice.InfraFactory;
import com.hp.rum.mobile.utils.RLog;

public class WebViewHooks {

    public static void WebView_loadUrl(WebView webView, String url) {
        try {
            InfraFactory.getMonitorServiceApi().queue(new RMEventMsg(webView.getContext(), url, "LOAD_URL"));
        } catch (Throwable t) {
            RLog.logErrorWithException("WebView hook failed", t);
        }
    }
}
