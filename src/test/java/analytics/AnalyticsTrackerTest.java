package analytics;

import static analytics.AnalyticsRows.await;
import static analytics.AnalyticsRows.one;
import static analytics.AnalyticsRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics2.EventParams;
import analytics3.DbConfig.SessionState.Level;
import app.config.ServerConfigStorage;
import app.telemetry.ReaperAppManager;

/** The facade's public calls, as the app's own code makes them after initialize. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    private Application app;

    @Before
    public void start() {
        AnalyticsRows.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void countEventIsMinusOneBeforeInitialize() {
        assertEquals(-1, tracker.countEvent());
        assertFalse(tracker.isTrackerInitialized());
    }

    @Test
    public void appUsageGoesThroughPermissionAndIntervalToUsageStatistics() throws Exception {
        tracker.initialize(app);
        tracker.trackAppUsageData();
        shadowOf(app).grantPermissions("android.permission.PACKAGE_USAGE_STATS");
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000)
                .setTotalTimeInForeground(90000).build());
        tracker.trackAppUsageData();
        assertEquals("90000", await("__APPUSAGE__", 1).get(0).getParamMap().getExtraParams().get("com.example.notes"));
        tracker.trackAppUsageData();
        Thread.sleep(500);
        assertEquals(1, rows("__APPUSAGE__").size());
    }

    @Test
    public void eventOverloadsSyncFeedbackActivityUserActionAndGlobalParams() throws Exception {
        tracker.initialize(app, "token2", "store");
        assertEquals("token2", tracker.getApplicationToken());
        assertEquals("store", tracker.getChannel());
        tracker.trackEvent("menu", "open", "top", 7, 0, null);
        tracker.trackEvent("menu", "close", "top", 8, -3, null);
        tracker.trackEventBySync("menu", "sync", null, 1, null);
        assertEquals(Level.LV1, one("menu", "sync").getPrio());
        tracker.trackFeedback("fb-1");
        tracker.trackActivity("Viewer");
        tracker.trackUserAction("crop", "Editor");
        tracker.setParam(1, "source", "widget");
        tracker.trackEvent("menu", "global");
        assertEquals(Level.LV0, one("menu", "open").getPrio());
        assertEquals(Level.LV1, one("menu", "close").getPrio());
        assertEquals(1D, one("__FEEDBACK__", "fb-1").getValue(), 0);
        assertEquals(1D, one("__PAGEVIEW__", "Viewer").getValue(), 0);
        Event action = one("__NEWUA__", "crop");
        assertEquals("Editor", action.getLabel());
        assertEquals(4D, action.getValue(), 0);
        assertEquals("widget", one("menu", "global").getParamValue(1));
        tracker.forceFlush(true);
        assertEquals(AnalyticsRows.all(), tracker.countEvent());
    }

    @Test
    public void settersReachTheNextRows() throws Exception {
        tracker.initialize(app);
        tracker.setUserId(12345L);
        tracker.setAppVersion("3.2", 32);
        tracker.setInterOsVersion(true);
        tracker.trackEvent("menu", "versioned");
        tracker.setInterOsVersion(false);
        Event event = one("menu", "versioned");
        assertEquals("12345 BellaLin 3.2 32", event.getUserId() + " " + event.getUserIdClass() + " "
                + event.getAppVersionName() + " " + event.getAppVersionCode());
        assertTrue(event.getParamMap().getExtraParams().containsKey("extOsVersion"));
    }

    @Test
    public void switchesAndDetectEvents() throws Exception {
        tracker.initialize(app);
        tracker.disableReport();
        tracker.disableTransferOnly();
        tracker.stopEventReport();
        assertFalse(tracker.isPermitReportData() || tracker.isPremitTransferOnly());
        assertTrue(tracker.isStopReportData() && tracker.needReport("menu", "open"));
        tracker.trackEvent("menu", "offline");
        assertTrue(one("menu", "offline") != null);
        tracker.enableReport();
        tracker.enableTransferOnly();
        tracker.trackDomainDetectEvent("localhost", "");
        tracker.trackHttpDetectEvent("http://127.0.0.1:9/", "");
        Event domain = one("__DETECT__", "Domain");
        assertEquals("localhost", domain.getParamName(3));
        assertTrue(domain.getParamValue(3).contains("127.0.0.1"));
        assertEquals("-1", one("__DETECT__", "Http").getParamValue(1));
    }

    @Test
    public void eventNotSendRuleWithAWholeNumberValueStopsThatEvent() throws Exception {
        tracker.initialize(app);
        ServerConfigStorage.getInstance().updateConfig(new JSONArray("[{\"EventNotSend\":\"share\\u0001pdf\\u00010\"}]"));
        boolean allowed = tracker.needReport("share", "pdf");
        ServerConfigStorage.getInstance().updateConfig(new JSONArray());
        assertFalse(allowed);
    }

    /** smartInitialize's page resumes start a new session when the last page began over the interval (30 s) ago. */
    @Test
    public void pageViewsCloserThanTheSessionIntervalKeepTheSession() {
        ReaperAppManager pages = new ReaperAppManager();
        pages.startSession();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(25));
        pages.trackPageView("Scan");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertFalse(pages.isTimeToAddSessionVisits());
    }

    @Test
    public void uncaughtExceptionIsStoredWithValueZeroBeforeThePreviousHandler() throws Exception {
        List<Event> storedAtHandoff = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> storedAtHandoff.addAll(rows("__THROWABLE__")));
        tracker.initialize(app);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("outer", new ArithmeticException("inner"));
        });
        thread.start();
        thread.join();
        assertEquals(1, storedAtHandoff.size());
        Event thrown = storedAtHandoff.get(0);
        assertEquals("java.lang.ArithmeticException", thrown.getAction());
        assertEquals(0D, thrown.getValue(), 0);
        assertTrue(thrown.getLabel().startsWith("inner\n"));
    }

    @Test
    public void invalidEventsLeaveNoRows() throws Exception {
        tracker.initialize(app);
        tracker.trackEvent("", "empty");
        tracker.trackEventDuration("neg", -5L);
        tracker.trackEvent("menu", "after", new EventParams());
        assertEquals("after", one("menu", "after").getAction());
        assertTrue(rows("").isEmpty() && rows("__DURA__").isEmpty());
    }
}
