package analytics;

import static analytics.AnalyticsRows.await;
import static analytics.AnalyticsRows.one;
import static analytics.AnalyticsRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.lps.reaper.sdk.db.Event;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics3.LogHelper;
import app.analytics.AnalyticsSdk;
import app.telemetry.DeviceIdentify;
import example.DartSide;

/** The ludp_util channel's calls, from the Dart side through the registered plugin to the rows. */
@RunWith(RobolectricTestRunner.class)
public class LudpUtilPluginTest {
    private DartSide dart;

    @Before
    public void start() {
        AnalyticsRows.freshStart();
        dart = new DartSide();
    }

    private String call(String method, String args) throws Exception {
        return dart.call("ludp_util", method, args == null ? null : new JSONObject(args), 3000);
    }

    private static String param(int id, String name, String value) throws Exception {
        return new JSONObject().put("pId", id).put("pName", name).put("pValue", value).toString();
    }

    @Test
    public void initializeWithDeviceIdOpensStorageWithSessionAndInitialEvent() throws Exception {
        assertEquals("success true", call("initializeWithDeviceID", "{\"deviceID\":\"d-1\",\"deviceIDType\":\"custom\"}"));
        Event initial = await("__INITIAL__", 1).get(0);
        assertEquals("initial", initial.getAction());
        assertEquals(1, initial.getVisits());
        assertTrue(initial.getSessionTimeFirst() > 0);
        assertTrue(call("getDeviceInfo", null).contains("\"deviceId\":\"d-1\",\"deviceIdType\":\"custom\""));
    }

    @Test
    public void showLogAndUnInitialize() throws Exception {
        assertEquals("success true", call("showLog", "{\"isShowLog\":true}"));
        assertTrue(LogHelper.getEnabled());
        call("initialize", null);
        assertEquals("success true", call("unInitialize", "{\"isInitialize\":true}"));
        assertEquals("success true", call("showLog", "{\"isShowLog\":false}"));
        assertTrue(!LogHelper.getEnabled());
    }

    @Test
    public void trackEventKeepsCustomParamsAndMalformedParamTracksNothing() throws Exception {
        call("initialize", null);
        JSONObject args = new JSONObject().put("category", "scan").put("action", "capture")
                .put("params", new JSONArray().put(param(1, "mode", "document")).put(param(2, "pages", "3")));
        assertEquals("success true", dart.call("ludp_util", "trackEvent", args, 3000));
        Event event = one("scan", "capture");
        assertEquals("mode", event.getParamName(1));
        assertEquals("3", event.getParamValue(2));

        args.put("action", "bad").put("params", new JSONArray().put("{\"pId\":\"1\",\"pName\":\"a\",\"pValue\":\"b\"}"));
        assertTrue(dart.call("ludp_util", "trackEvent", args, 3000).startsWith("error -1 "));
        Thread.sleep(500);
        assertNull(one("scan", "bad"));
    }

    @Test
    public void pageCallsInEachBranchGivePageViews() throws Exception {
        call("initialize", null);
        call("trackPageResume", "{\"page\":\"Edit\",\"framePageName\":\"Home\"}");
        call("trackPageResume", "{\"page\":\"Crop\",\"extraParams\":{\"from\":\"camera\",\"count\":2}}");
        call("trackPagePause", "{\"page\":\"Crop\",\"extraParams\":{\"from\":\"camera\",\"count\":2}}");
        call("trackResume", null);
        await("__PAGEVIEW__", 4);
        assertEquals("Home", one("__PAGEVIEW__", "Edit").getParamValue(3));
        Event pause = null;
        for (Event event : rows("__PAGEVIEW__")) {
            if ("Crop".equals(event.getAction()) && event.getValue() == 3D) {
                pause = event;
            }
        }
        assertEquals("2", pause.getParamMap().getExtraParams().get("count"));
        assertTrue(Long.parseLong(pause.getParamValue(1)) >= 0);
        assertEquals(2D, one("__PAGEVIEW__", "Application").getValue(), 0);
    }

    @Test
    public void throwableAndDurations() throws Exception {
        call("initialize", null);
        call("trackThrowable", "{\"error\":\"scan failed\"}");
        call("trackEventBegin", "{\"eventBegin\":\"ocr\"}");
        call("trackEventEnd", "{\"eventEnd\":\"ocr\"}");
        call("trackEventDuration", "{\"action\":\"export\",\"duration\":1200}");
        Event thrown = one("__THROWABLE__", "java.lang.Exception");
        assertTrue(thrown.getLabel().startsWith("scan failed\n"));
        assertEquals(1D, thrown.getValue(), 0);
        assertTrue(Long.parseLong(one("__DURA__", "ocr").getLabel()) >= 0);
        assertEquals("1200", one("__DURA__", "export").getLabel());
        assertEquals(-1D, one("__DURA__", "export").getValue(), 0);
    }

    @Test
    public void olderPluginCopyTakesASmallIntegerDuration() throws Exception {
        call("initialize", null);
        new app.torretra.LudpUtilPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                dart.activity.getApplicationContext(), dart.activity.getFlutterEngine().getDartExecutor()));
        assertEquals("success true", call("trackEventDuration", "{\"action\":\"export\",\"duration\":1200}"));
        assertEquals("1200", one("__DURA__", "export").getLabel());
    }

    @Test
    public void installedAppsOncePerInterval() throws Exception {
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.launcher";
        system.versionName = "2.1";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(dart.activity.getPackageManager()).installPackage(system);
        call("initialize", null);
        call("trackInstalledApps", "{\"isInstalledApps\":true}");
        assertTrue(one("__APPINFO__", "user").getParamMap().getExtraParams().containsKey("com.lenovo.lfh.smartscanner"));
        assertEquals("2.1_0", one("__APPINFO__", "sys").getParamMap().getExtraParams().get("com.example.launcher"));
        int before = rows("__APPINFO__").size();
        call("trackInstalledApps", "{\"isInstalledApps\":true}");
        Thread.sleep(500);
        assertEquals(before, rows("__APPINFO__").size());
    }

    @Test
    public void deviceInfoBeforeInitialize() throws Exception {
        AnalyticsSdk.INSTANCE = new AnalyticsSdk();
        JSONObject info = new JSONObject(call("getDeviceInfo", null).substring("success ".length()));
        assertEquals("smartscanner", info.getString("applicationToken"));
        assertEquals("default", info.getString("channel"));
        assertEquals(DeviceIdentify.getInstance(RuntimeEnvironment.getApplication()).getImsi(), info.getString("imsi"));
        assertEquals(10, info.length());
    }
}
