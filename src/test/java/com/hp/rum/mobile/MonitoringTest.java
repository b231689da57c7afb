/*
 * Robolectric tests of the monitoring library as the app wires it in. Lifecycle hooks called from
 * an activity must reach the collector server in order, or a local file in DATA mode. Masking,
 * reflection, process detection and configuration loading must each cope with an edge input. Tests
 * change static settings and cached fields directly, and resetSettings puts the settings back
 * after each test.
 */
package com.hp.rum.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.hp.rum.mobile.hooks.application.RUMApplicationHook;
import com.hp.rum.mobile.rmapplication.RUMApplication;
import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.sensitivedata.SensitiveDataMgr;
import com.hp.rum.mobile.utils.ReflectionHelper;
import com.hp.rum.mobile.utils.SystemHelpers;
import com.hp.rum.mobile.utils.configuration.ConfigurationManager;
import com.zenlerio.jio.retailercafpickup.database.CAFApplicationData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Pattern;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /** Calls the hooks the way the app's activities do. */
    public static class HookedActivity extends Activity {
        @Override
        protected void onResume() {
            // Each hook runs before the super call, so the event is recorded before the platform
            // lifecycle step.
            RUMApplicationHook.onActivityResumed(this);
            super.onResume();
        }

        @Override
        protected void onPause() {
            RUMApplicationHook.onActivityPaused(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            RUMApplicationHook.onActivityStopped(this);
            super.onStop();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSettings() {
        RMSettings.IS_DATA = "SERVER";
        RMSettings.IS_H_DEBUG = false;
        RMSettings.ENABLE_CONFIGURATION_SERVER = false;
    }

    @Test
    public void activityEventsReachTheCollectorInOrder() throws Exception {
        // Robolectric builds the manifest's application, so these checks confirm the monitoring
        // application is in use and that HP_onCreate stored it as the app context.
        assertTrue(app instanceof RUMApplication);
        assertSame(app, CAFApplicationData.getAppContext());
        StandInServer server = StandInServer.start(0, "stubs/server/data.json");
        try {
            RMSettings.CM_URL = server.collectorUrl();
            runActivityIntoBackground();
            String body = null;
            // Polls up to 100 times at 100 ms, about ten seconds. The sleep sits in the update
            // clause, so it runs between checks.
            for (int i = 0; i < 100 && body == null; i++, Thread.sleep(100)) {
                body = server.collectorBodies().isEmpty() ? null : server.collectorBodies().get(0);
            }
            // lines[0] is a header and lines[1] is not checked; lines[2] to lines[4] must be this
            // activity's resume, pause and stop events, in that order.
            String[] lines = body.split("\n");
            assertTrue(lines[0].startsWith("app_key;;cm_ses_id"));
            String screen = "\"screen\":\"" + HookedActivity.class.getName() + "\"";
            assertTrue(lines[2], lines[2].contains(screen) && lines[2].contains("\"kind\":\"RESUMED\""));
            assertTrue(lines[3], lines[3].contains(screen) && lines[3].contains("\"kind\":\"PAUSED\""));
            assertTrue(lines[4], lines[4].contains(screen) && lines[4].contains("\"kind\":\"STOPPED\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dataModeAppendsToTheFile() throws Exception {
        // In DATA mode events are expected in rum_data.txt in the files directory; resetSettings
        // restores SERVER afterwards.
        RMSettings.IS_DATA = "DATA";
        runActivityIntoBackground();
        File file = new File(app.getFilesDir(), "rum_data.txt");
        String data = "";
        // Waits until a STOPPED event has been written, again for up to about ten seconds.
        for (int i = 0; i < 100 && !data.contains("STOPPED"); i++, Thread.sleep(100)) {
            data = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(data, data.startsWith("General Info:") && data.contains("\"kind\":\"STOPPED\""));
    }

    @Test
    public void maskingLogsNoUnmaskedValue() {
        // ShadowLog collects every log call, so no message logged while masking may contain the
        // card digits.
        SensitiveDataMgr.obfuscate("card 4111-1111-1111-1111");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4111"));
        }
    }

    @Test
    public void urlMaskSkipsAGroupThatDidNotMatch() {
        // Two alternatives, two groups. For id=42, group 1 does not match and is null, group 2 is
        // 42, and only that span becomes *.
        ReflectionHelpers.setStaticField(SensitiveDataMgr.class, "maskUrls", Collections.singletonList(Pattern.compile("user=(\\w+)|id=(\\d+)")));
        assertEquals("a?id=*&z=1", SensitiveDataMgr.obfuscateUrl("a?id=42&z=1"));
    }

    @Test
    public void reflectionPicksTheOverloadByArgumentTypes() {
        // An Integer argument must select indexOf(int) and a String one indexOf(String); "c" sits
        // at index 2 of "abc".
        assertEquals(1, ReflectionHelper.runMethodReflection("indexOf", "abc", 98));
        assertEquals(2, ReflectionHelper.runMethodReflection("indexOf", "abc", "c"));
    }

    @Test
    public void processMissingFromTheListIsNoServiceProcess() {
        // With no running processes and no cached processName, the name lookup finds nothing, and
        // the check must answer false rather than throw.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        ReflectionHelpers.setStaticField(SystemHelpers.class, "processName", null);
        assertFalse(SystemHelpers.isHPRumServiceProcess());
    }

    @Test
    public void emptyConfigFileGivesTheDefaultConfig() throws Exception {
        RMSettings.IS_H_DEBUG = true;
        RMSettings.ENABLE_CONFIGURATION_SERVER = true;
        // A zero-byte config file in external storage. Clearing the singleton makes getConfig
        // build a new configuration from that file, and the result must still not be null.
        Files.write(new File(Environment.getExternalStorageDirectory(), "apppulse.log.config").toPath(), new byte[0]);
        ReflectionHelpers.setStaticField(ConfigurationManager.class, "instance", null);
        assertNotNull(ConfigurationManager.getConfig());
    }

    private void runActivityIntoBackground() {
        // setup() runs create, start and resume, then pause; stop comes later.
        ActivityController<HookedActivity> controller = Robolectric.buildActivity(HookedActivity.class).setup().pause();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process is marked cached before stop(), so the hook called from onStop already sees
        // the app out of the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        controller.stop();
    }
}
