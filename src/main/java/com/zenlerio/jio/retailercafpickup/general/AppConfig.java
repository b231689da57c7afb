/*
 * Holds process-wide settings as static fields, and many of them can be reassigned by any code.
 * These are mutable flags such as cafUploadRunning, typefaces loaded once from the app's assets, a
 * primary and an alternate base URL per server environment, a service path, a submit method name
 * and integer codes. The static initializer needs the application context, so AppConfig must not
 * be touched before CAFApplicationData can supply it.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.graphics.Typeface;

import com.zenlerio.jio.retailercafpickup.database.CAFApplicationData;

public class AppConfig 
{
    public static boolean cafUploadRunning;
    public static boolean locationPullRunning;
    /**
     * Static fields initialise in textual order, so this line must stay above the fonts. A null
     * context here would make the first use of AppConfig fail with an initializer error.
     */
    private static Context appContext = CAFApplicationData.getAppContext();

    public static final Typeface regularFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/HelveticaWorld-Regular.ttf");
	public static final Typeface italicFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/HelveticaWorld-Italic.ttf");
	public static final Typeface boldFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/HelveticaWorld-Bold.ttf");
	public static final Typeface iconFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/fontawesome-webfont.ttf");
	
	public static String devUrl = "https://api-dev.corp.example:7443/";
	public static String stUrl = "https://api-st.corp.example:7443/";
	public static String sitUrl = "https://api-sit.corp.example:7443/";
	public static String jiolabsUrl = "https://api.sandbox.example:443/";
    public static String iotUrl = "https://api-iot.corp.example:8443/";
	public static String replicaUrl = "https://api-replica.corp.example:7443/";
	public static String prodUrl = "https://api.corp.example:443/";
	
	/**
	 * The Alt set mirrors the primary set per environment. For dev, st, sit and replica only the
	 * port differs, while the sandbox, iot and production entries are identical in both sets.
	 */
	public static String devAltUrl = "https://api-dev.corp.example:8443/";
	public static String stAltUrl = "https://api-st.corp.example:8443/";
	public static String sitAltUrl = "https://api-sit.corp.example:8443/";
	public static String jiolabsAltUrl = "https://api.sandbox.example:443/";
    public static String iotAltUrl = "https://api-iot.corp.example:8443/";
	public static String replicaAltUrl = "https://api-replica.corp.example:8443/";
	public static String prodAltUrl = "https://api.corp.example:443/";
	
	public static String servicePath = "v1/courier/sndecaf/";
	public static String SUBMIT_METHOD = "OAUTH";
	
	public static int scanCafsRequestCode = 8;
	public static int statusCodeB = 9;
	public static int confirmCafRequestCode = 10;
	public static boolean locationListShown = false;
	public static String serviceName = "CAFRetailerService";
}
