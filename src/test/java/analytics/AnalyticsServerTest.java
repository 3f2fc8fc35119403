package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.PowerManager;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import analytics3.DbConfig.SessionState.Level;
import analyticsserver.AnalyticsServer;
import analyticsserver.AnalyticsServer.Received;
import app.analytics.AnalyticsSdk;
import app.config.ServerConfigStorage;
import app.task.TaskHandler;
import example.DartSide;
import monitor.ReportStats;
import storage.StorageManager;

/** The SDK's network jobs against the analytics server stand-in (manifest: lenovo:customReaperServer/ConfigServer). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServerTest {
    private static final String CONFIG2 = "[{\"EventNotSend\":\"scan\\u0001#Ignore#\\u0001#Ignore#\"},{\"SendType\":\"1\"},"
            + "{\"AnalysisSend\":\"true\"}]";
    private AnalyticsServer server;
    private DartSide dart;
    private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    @Before
    public void start() throws Exception {
        AnalyticsRows.freshStart();
        CountDownLatch idle = new CountDownLatch(1);        // report tasks of earlier tests (retry waits) run out first
        TaskHandler.getInstance().submit(2, idle::countDown);
        idle.await(90, TimeUnit.SECONDS);
        ReportStats.getInstance().reset();
        server = new AnalyticsServer(CONFIG2, "{\"theme\":\"dark\"}");
        server.start(new InetSocketAddress("127.0.0.1", 18643), new InetSocketAddress("127.0.0.1", 443));
        dart = new DartSide();
    }

    private void initialize() {
        dart.call("ludp_util", "initialize", null, 3000);
        ServerConfigStorage.getInstance().updateConfig(new JSONArray());   // default config, config2 not due till forced
    }

    @After
    public void stop() {
        server.stop();
        ServerConfigStorage.getInstance().setForceUpdate(false);
        ServerConfigStorage.getInstance().updateConfig(new JSONArray());
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static int rows() {
        return StorageManager.getInstance().getEventDatabase().countEvents();
    }

    private Received awaitOne(String path) throws InterruptedException {
        assertTrue(path + " " + server.received(), waitFor(() -> server.received(path).size() > 0));
        return server.received(path).get(0);
    }

    /** The __INITIAL__ row's report: sent at once, or by dispatchNow once stopEventReport ran in this JVM. */
    private void awaitInitialReport() throws Exception {
        Thread.sleep(1000);
        if (server.received().isEmpty()) {
            tracker.dispatchNow();
        }
        assertTrue(waitFor(() -> server.received().size() > 0));
    }

    private void initializeAndSendInitial() throws Exception {
        initialize();
        awaitInitialReport();
        assertTrue(waitFor(() -> rows() == 0));
        server.clear();
    }

    private void flushRows(int n) throws Exception {
        assertTrue(waitFor(() -> {
            tracker.forceFlush(true);
            return rows() >= n;
        }));
    }

    @Test
    public void eventsReachReport3AndPost3AndRowsGoAfter200() throws Exception {
        initializeAndSendInitial();
        tracker.trackEvent("scan", "capture");
        flushRows(1);
        tracker.dispatchNow();
        Received report = awaitOne("/report3");              // one event: uncompressed
        assertEquals(Boolean.TRUE, report.crcOk);
        assertEquals(3, report.lines());                     // header, group, one event
        assertTrue(waitFor(() -> rows() == 0));
        tracker.trackEvent("scan", "crop");
        tracker.trackEvent("scan", "rotate");
        flushRows(2);
        tracker.dispatchNow();
        Received post = awaitOne("/post3");                  // 2 events on 2G (Robolectric's EDGE): deflated
        assertEquals(Boolean.TRUE, post.crcOk);
        assertEquals("smartscanner", post.token);
        assertEquals(4, post.lines());
        assertTrue(waitFor(() -> rows() == 0));
    }

    @Test
    public void postToARandomHostOfTheConfigGoesOverHttps() throws Exception {
        initializeAndSendInitial();
        ServerConfigStorage.getInstance().updateConfig(
                new JSONArray("[{\"CanIp\":\"true\"},{\"ConnectionAddress\":\"http://localhost:18643\"}]"));
        tracker.trackEvent("scan", "capture");
        flushRows(1);
        tracker.dispatchNow();
        awaitOne("/report3");                                // the reporter reads CanIp after each send
        assertTrue(waitFor(() -> rows() == 0));
        tracker.trackEvent("scan", "crop");
        tracker.trackEvent("scan", "rotate");
        flushRows(2);
        tracker.dispatchNow();
        assertEquals(Boolean.TRUE, awaitOne("/post3").crcOk);
    }

    @Test
    public void errorReplyKeepsRowsAndRecordsTheFailure() throws Exception {
        server.setReplyCode(503);
        initialize();
        awaitInitialReport();
        assertTrue(waitFor(() -> ReportStats.getInstance().getRetryDelay() >= 1));
        assertTrue(rows() > 0);
        Thread.sleep(1500);                                  // the report task waits out its retry delay
    }

    @Test
    public void config2ChangesWhatTheSdkDoesNext() throws Exception {
        initializeAndSendInitial();           // the __INITIAL__ row's report is not in flight later
        ServerConfigStorage.getInstance().setForceUpdate(true);
        tracker.trackEvent("first", "event");
        assertTrue(waitFor(() -> ServerConfigStorage.getInstance().getSendType() == 1));
        awaitOne("/config2");
        // No more forced fetches: a config2 reply resets every item before it applies them again.
        ServerConfigStorage.getInstance().setForceUpdate(false);
        assertFalse(tracker.needReport("scan", "capture"));
        server.clear();
        tracker.trackEvent("scan", "capture");
        tracker.trackThrowable(new Exception("boom"));       // LV0, but send type 1 sends nothing
        assertTrue(waitFor(() -> AnalyticsRows.rows("__THROWABLE__").size() == 1));
        tracker.forceFlush(true);
        Thread.sleep(1000);
        assertTrue(AnalyticsRows.rows("scan").isEmpty());
        assertTrue(server.received("/report3").isEmpty() && server.received("/post3").isEmpty());
    }

    @Test
    public void sendTypeOneSendsStoredEventsAtTheNextStart() throws Exception {
        initializeAndSendInitial();
        ServerConfigStorage.getInstance().updateConfig(new JSONArray("[{\"SendType\":\"1\"}]"));  // kept as config2 keeps it
        tracker.trackThrowable(new Exception("boom"));       // LV0
        for (int i = 0; i < 11; i++) {                       // LV1: more than 10 make an app-start batch
            tracker.trackEvent("page", "view" + i);
        }
        flushRows(12);
        Thread.sleep(1000);
        assertTrue(server.received("/report3").isEmpty() && server.received("/post3").isEmpty());
        AnalyticsRows.freshStart();                          // the app's next start, preferences kept
        dart.call("ludp_util", "initialize", null, 3000);
        assertTrue(waitFor(() -> AnalyticsRows.rows("page").isEmpty() && AnalyticsRows.rows("__THROWABLE__").isEmpty()));
        assertEquals(Boolean.TRUE, awaitOne("/post3").crcOk);   // the LV1 events
    }

    @Test
    public void onlineConfigurationReadBack() throws Exception {
        initialize();
        ServerConfigStorage.getInstance().setForceUpdate(true);
        tracker.forceUpdateOnlineConfiguration();
        assertTrue(waitFor(() -> "dark".equals(tracker.getOnlineConfiguration("theme"))));
        assertTrue(awaitOne("/appparams").query.startsWith("appkey=smartscanner"));
        long time = tracker.getOnlineConfigurationUpdateTimeInMills();
        assertTrue(time > 0 && time <= System.currentTimeMillis());
    }

    @Test
    public void statisPostsAnalysisRowsAndDeletesThem() throws Exception {
        initialize();
        ServerConfigStorage.getInstance().setForceUpdate(true);
        tracker.trackEvent("first", "event");
        assertTrue(waitFor(ServerConfigStorage.getInstance()::isAnalysisSendEnabled));
        ServerConfigStorage.getInstance().setForceUpdate(false);
        EventDbStorage db = StorageManager.getInstance().getEventDatabase();
        for (int i = 0; db.countAnalyses() < 5 && i < 8; i++) {   // each report leaves an Analysis row
            tracker.trackEvent("scan" + i, "capture");
            flushRows(1);
            tracker.dispatchNow();
            int n = i;
            waitFor(() -> db.countAnalyses() > n);
        }
        int analyses = db.countAnalyses();
        assertTrue(analyses >= 5);
        StorageManager.getInstance().getTaskFactory().newUploadAnalysisTask().run();
        Received statis = awaitOne("/statis");
        assertEquals(Boolean.TRUE, statis.crcOk);
        assertEquals(analyses, statis.lines());
        assertEquals(0, db.countAnalyses());
    }

    /** An installed app whose stand-alone data folder under <external>/reaper/ holds the named file. */
    private File otherAppData(String pkg, String fileName) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo other = new PackageInfo();
        other.packageName = pkg;
        other.applicationInfo = new ApplicationInfo();
        shadowOf(context().getPackageManager()).installPackage(other);
        File dir = new File(Environment.getExternalStorageDirectory(), "reaper/Other__" + pkg + "__web__x");
        assertTrue(dir.mkdirs());
        File data = new File(dir, fileName);
        assertTrue(data.createNewFile());
        return data;
    }

    /** The app's data files moved into reaperfiles/ and not yet sent. */
    private static String[] moved(String pkg) {
        return Arrays.stream(new File(ServerConfigStorage.getInstance().getDataFilePath()).listFiles())
                .flatMap(d -> Arrays.stream(d.list())).filter(n -> n.contains(pkg)).toArray(String[]::new);
    }

    @Test
    public void otherAppsGreenDaoFileReachesTheCollector() throws Exception {
        initialize();
        File data = otherAppData("com.other.app", "lenovo_reaper.db");
        EventDbStorage file = new EventDbStorage(context(), data.getAbsolutePath());
        file.openDatabase();
        file.initSession();
        file.insertEvents(Arrays.asList(event("play"), event("win")));

        tracker.dispatchStandAloneAppData();
        Received game = awaitOne("/server/game");
        assertEquals(4, game.lines());                      // header, group, two events
        assertEquals(0, file.countEvents());                // the app's file is emptied, not deleted
        assertTrue(waitFor(() -> moved("com.other.app").length == 0));
    }

    @Test
    public void oldFormatDataFileIsKeptUnsent() throws Exception {
        initialize();
        File data = otherAppData("com.old.app", "lenovo_reaper.db6");
        tracker.dispatchStandAloneAppData();
        assertTrue(waitFor(() -> !data.exists()));
        Thread.sleep(500);
        String[] kept = moved("com.old.app");                // its record layout is unknown: it waits in reaperfiles
        assertEquals(1, kept.length);
        assertTrue(kept[0].startsWith("lenovo_reaper.db6__Other__com.old.app__web__x__"));
        assertTrue(server.received("/server/game").isEmpty());
    }

    private static Event event(String action) {
        return new Event("com.other.app", "other", "game", action, "", 1, null, null, Level.LV1, null);
    }

    @Test
    public void gatesHoldSendsBack() throws Exception {
        initializeAndSendInitial();
        tracker.trackEvent("scan", "capture");
        flushRows(1);
        tracker.dispatch();                                  // 1 LV1 row < Dispatch count, report interval not over
        tracker.disableReport();
        tracker.dispatchNow();
        tracker.enableReport();
        tracker.disableTransferOnly();
        tracker.dispatchNow();
        tracker.enableTransferOnly();
        AnalyticsSdk.getInstance().appConfig.screenOffNoTraffic = true;
        shadowOf(context().getSystemService(PowerManager.class)).setIsInteractive(false);
        tracker.dispatchNow();
        tracker.sendType(1);
        tracker.trackThrowable(new Exception("boom"));
        flushRows(2);
        Thread.sleep(1000);
        assertTrue(server.received("/report3").isEmpty() && server.received("/post3").isEmpty());
        shadowOf(context().getSystemService(PowerManager.class)).setIsInteractive(true);
        tracker.dispatchNow();
        assertTrue(waitFor(() -> rows() == 0));
    }

    private Context context() {
        return dart.activity.getApplicationContext();
    }
}
