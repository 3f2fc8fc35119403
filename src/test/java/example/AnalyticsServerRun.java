/*
 * Drives the analytics tracker end to end against a local AnalyticsServer and prints what happens
 * after each step. It sends single and batched events, a 500 reply, a forced config, a throwable,
 * an online-configuration refresh, analysis reports, and data from other apps. Tracking is
 * asynchronous, so flush() waits for rows to reach the event database before dispatching. step()
 * prints only the server messages not yet shown, using the seen cursor, and then the current rows.
 * The server is stopped in a finally block.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics3.DbConfig.SessionState.Level;
import analyticsserver.AnalyticsServer;
import app.config.ServerConfigStorage;
import storage.StorageManager;

/**
 * The README's analytics run: starts the server stand-in with example/analytics-config2.json and
 * example/analytics-appparams.json, drives the SDK's public calls and prints what the server
 * received and which rows the app's database keeps after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServerRun {
    /**
     * Set at the start of run() and read by step(), so step() must not be called before the server
     * exists.
     */
    private AnalyticsServer server;
    /**
     * Index of the first message in server.received() that has not been printed yet. It only
     * grows, so each message is printed once.
     */
    private int seen;
    private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    @Test
    public void run() throws Exception {
        // The paths are relative, so the test must run with the project root as its working
        // directory.
        server = new AnalyticsServer(read("example/analytics-config2.json"), read("example/analytics-appparams.json"));
        server.start(new InetSocketAddress("127.0.0.1", 18643), new InetSocketAddress("127.0.0.1", 443));
        // The finally block stops the server even when a step throws.
        try {
            DartSide dart = new DartSide();
            step("ludp_util.initialize: " + dart.call("ludp_util", "initialize", null, 3000));
            tracker.trackEvent("scan", "capture");
            // trackEvent returns before the row is stored, so dispatching right away could send
            // nothing. flush(1) waits for the one row first.
            flush(1);
            tracker.dispatchNow();
            step("one event, dispatchNow");
            tracker.trackEvent("scan", "crop");
            tracker.trackEvent("share", "pdf");
            flush(2);
            tracker.dispatchNow();
            step("two events, dispatchNow");
            // The server answers 500 for the next dispatch, and the rows printed afterwards show
            // what the tracker keeps after a failed send.
            server.setReplyCode(500);
            tracker.trackEvent("scan", "rotate");
            flush(1);
            tracker.dispatchNow();
            step("server answers 500, dispatchNow");
            // The reply code is restored to 200 before the configuration steps, so later sends are
            // not affected by the error case.
            server.setReplyCode(200);
            ServerConfigStorage.getInstance().setForceUpdate(true);
            tracker.trackEvent("ads", "shown");
            step("config2 forced (as lenovo:forceUpdateConfig): SendType=" + ServerConfigStorage.getInstance().getSendType()
                    + ", needReport(ads)=" + tracker.needReport("ads", "shown"));
            ServerConfigStorage.getInstance().setForceUpdate(false);
            tracker.trackEvent("ads", "clicked");
            tracker.trackThrowable(new Exception("scan failed"));
            tracker.forceFlush(true);
            step("after config2: ads event dropped, __THROWABLE__ kept (send type 1 sends nothing at once)");
            tracker.dispatchNow();
            step("dispatchNow");
            // The force flag is held only around the online-configuration refresh. The one-second
            // sleep gives the refresh time to finish before the flag is cleared and the theme is
            // read.
            ServerConfigStorage.getInstance().setForceUpdate(true);
            tracker.forceUpdateOnlineConfiguration();
            Thread.sleep(1000);
            ServerConfigStorage.getInstance().setForceUpdate(false);
            step("forceUpdateOnlineConfiguration: theme=" + tracker.getOnlineConfiguration("theme") + ", updated at "
                    + tracker.getOnlineConfigurationUpdateTimeInMills());
            EventDbStorage db = StorageManager.getInstance().getEventDatabase();
            // The loop stops once five Analysis rows exist or after eight rounds, so it sleeps at
            // most 8 × 300 ms = 2.4 s. Each round tracks, flushes and dispatches one page event.
            for (int i = 0; db.countAnalyses() < 5 && i < 8; i++) {
                tracker.trackEvent("page", "view" + i);
                tracker.forceFlush(true);
                tracker.dispatchNow();
                Thread.sleep(300);
            }
            step("reports with AnalysisSend on: " + db.countAnalyses() + " Analysis rows");
            // The upload task is run directly on this thread, so the count printed next reflects
            // its result.
            StorageManager.getInstance().getTaskFactory().newUploadAnalysisTask().run();
            step("UploadAnalysisTask: Analysis rows left " + db.countAnalyses());
            Context context = dart.activity.getApplicationContext();
            // A null data folder selects the stand-alone path under external storage; the empty
            // version name and code -1 are what that package reports.
            step("dispatchStandAloneAppData: " + otherAppFile(context, "com.other.game", "", -1, null));
            step("dispatchOtherAppData (server OtherAPPInfo): " + otherAppFile(context, "com.other.reader", "1.2", 12,
                    new File(context.getCacheDir(), "reader")));
        } finally {
            server.stop();
        }
    }

    /**
     * Another app (installed) with a greenDAO data file: under <external>/reaper/ for the stand-alone
     * call, else in its data folder's files/ for the apps the server's OtherAPPInfo names.
     */
    private String otherAppFile(Context context, String pkg, String versionName, int versionCode, File dataDir)
            throws Exception {
        // Marks external storage as mounted so the external storage directory can hold the
        // stand-alone data file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo other = new PackageInfo();
        other.packageName = pkg;
        other.versionName = versionName;
        other.versionCode = versionCode;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.dataDir = dataDir == null ? null : dataDir.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(other);
        File data = dataDir == null
                ? new File(Environment.getExternalStorageDirectory(), "reaper/App__" + pkg + "__store__x/lenovo_reaper.db")
                : new File(dataDir, "files/lenovo_reaper.db");
        // The folders and the empty file are created before EventDbStorage opens the path.
        data.getParentFile().mkdirs();
        data.createNewFile();
        EventDbStorage file = new EventDbStorage(context, data.getAbsolutePath());
        file.openDatabase();
        file.initSession();
        file.insertEvents(Arrays.asList(new Event(pkg, "other", "level", "start", "", 1, null, null, Level.LV1, null),
                new Event(pkg, "other", "level", "win", "", 1, null, null, Level.LV1, null)));
        // The count is taken before dispatching; with the two events inserted above it is 2.
        int before = file.countEvents();
        if (dataDir == null) {
            tracker.dispatchStandAloneAppData();
        } else {
            tracker.dispatchOtherAppData();
        }
        // Both dispatch calls return before their work is done, so the result is read after a
        // fixed wait of 1.5 s.
        Thread.sleep(1500);
        // A file that is gone is reported as "moved"; otherwise the remaining count is shown, for
        // example "2 events in …, left there: 0".
        return before + " events in " + data + (data.exists() ? ", left there: " + file.countEvents() : ", moved");
    }

    /** Flushes the cache until the database holds n rows (tracking runs on the SDK's pool). */
    private static void flush(int n) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. The method returns quietly even if n rows never
        // appear.
        for (int i = 0; i < 100 && StorageManager.getInstance().getEventDatabase().countEvents() < n; i++) {
            AnalyticsTracker.getInstance().forceFlush(true);
            Thread.sleep(50);
        }
    }

    private void step(String what) throws InterruptedException {
        // The one-second pause lets background sends and database writes finish before anything is
        // printed.
        Thread.sleep(1000);
        System.out.println(what);
        List<AnalyticsServer.Received> received = server.received();
        for (; seen < received.size(); seen++) {
            System.out.println("  server got: " + received.get(seen));
        }
        List<String> rows = new ArrayList<>();
        for (Event event : StorageManager.getInstance().getEventDatabase().loadEvents()) {
            rows.add(event.getCategory() + "/" + event.getAction());
        }
        System.out.println("  rows: " + rows);
    }

    /**
     * Reads the whole file as UTF-8; ExampleRun reuses this method for the same JSON files.
     */
    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
