/*
 * Shows a full-screen translucent "about" dialog with the app name, the installed version name and
 * a licenses link. Tapping the link builds a second dialog whose WebView loads a licenses HTML
 * file bundled in the app's assets. The version is read from PackageManager inside onCreate.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hp.rum.mobile.hooks.WebViewHooks;
import com.zenlerio.jio.retailercafpickup.R;

public class AboutDialog extends Dialog implements android.view.View.OnClickListener {

    // ----------------------------------------------------------------------------------------------------
    // --Common
    // ----------------------------------------------------------------------------------------------------
    private Context context;

    // ----------------------------------------------------------------------------------------------------
    // --Views
    // ----------------------------------------------------------------------------------------------------
    private TextView appNameView, versionView, licensesView;

    // ----------------------------------------------------------------------------------------------------
    // --Constructor
    // ----------------------------------------------------------------------------------------------------
    public AboutDialog(Context context) {
        // This theme removes the title bar and uses a translucent background, so the layout fills
        // the whole window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    // ----------------------------------------------------------------------------------------------------
    // --Lifecycle
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views below only exist after setContentView, so the lookups must follow it.
        setContentView(R.layout.dia_about_us);

        // Views
        appNameView = (TextView) findViewById(R.id.tvAppName);
        versionView = (TextView) findViewById(R.id.tvVersionName);
        licensesView = (TextView) findViewById(R.id.tvLicenses);

        appNameView.setText(context.getResources().getString(R.string.act_login_title));

        try {
            // getPackageInfo throws NameNotFoundException if the package is not found; the
            // exception is printed and the version view keeps its layout text.
            versionView.setText("Version "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the licenses view is wired, so onClick only needs to handle that one id.
        licensesView.setOnClickListener(this);
    }

    // ----------------------------------------------------------------------------------------------------
    // --Listener method
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLicenses:
                showLicenses();
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // --Diags & Dialogs
    // ----------------------------------------------------------------------------------------------------
    private Dialog licensesDialog;

    /**
     * Each tap builds a new dialog; the field only ever holds the most recent one.
     */
    public void showLicenses() {

        if (licensesDialog != null) {
            licensesDialog = null;
        }

        licensesDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        licensesDialog.setContentView(R.layout.webview_licenses);

        webView = (WebView) licensesDialog.findViewById(R.id.webview);
        WebViewHooks.WebView_loadUrl(webView,"file:///android_asset/data/open_source_licenses.html");
        webView.loadUrl("file:///android_asset/data/open_source_licenses.html");
        licensesDialog.show();

    }

    private WebView webView;
}
