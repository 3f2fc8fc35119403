/*
 * Scans the app's private files directory for leftover event database files of four older formats,
 * uploads their events, and deletes each file once nothing is left in it. UpgradeFileFilter
 * selects the files by name prefix, and run then picks a reporter by the same prefixes:
 * level-based reporters for db14 and db11, and count-based reporters for db6 and db3. App identity
 * for each upload is parsed from the file's name, whose parts are separated by double underscores.
 * A file that still holds events, or whose read or upload throws, is kept for a later run.
 */
package app.task;

import android.content.Context;
import android.os.Environment;

import app.db11.Db11Reporter;
import app.db14.DbFileSource;
import app.db14.LevelListener;
import app.db14.LevelReporter;
import app.db3.Db3Reporter;
import app.db6.Db6Reporter;
import app.db6.EventQueryLimit;
import app.info.AppInfo;
import app.report.LevelEventUploader;
import app.util.Logger;
import app.util.Priority;

import java.io.File;

/**
 * @FileName: app.task.UpgradeDispatchTask.java
 * @Description: Reaper升级和其他应用升级的任务
 */
public class UpgradeDispatchTask implements Runnable {

    private Context context;

    public UpgradeDispatchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Builds the path from the data directory, for example "/data" + "/data/" +
        // "com.example.app" + "/files/".
        String dbRoot = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/files/";
        File dir = new File(dbRoot);
        if (!dir.exists()) {
            return;
        }

        // listFiles returns null when the path cannot be listed.
        File[] dbFiles = dir.listFiles(new UpgradeFileFilter(this));
        if (dbFiles == null) {
            return;
        }

        for (File dbFile : dbFiles) {
            String path = dbFile.getAbsolutePath();

            String name = dbFile.getName();
            boolean result = false;
            // Skips entries that disappeared after listing, and directories.
            if (dbFile.exists() && !dbFile.isDirectory()) {
                if (name.startsWith("lenovo_reaper.db14") || name.startsWith("lenovo_game.db14")) {
                    LevelReporter r = new LevelReporter();
                    result = reportDataLevels(path, r);
                } else if (name.startsWith("lenovo_reaper.db11")) {
                    // Db11Reporter is used as a LevelReporter and Db3Reporter as a Db6Reporter, so
                    // each pair of formats shares one upload routine.
                    LevelReporter r = new Db11Reporter();
                    result = reportDataLevels(path, r);
                } else if (name.startsWith("lenovo_reaper.db6")) {
                    Db6Reporter r = new Db6Reporter();
                    result = reportEvents(path, r);
                } else if (name.startsWith("lenovo_reaper.db3")) {
                    Db6Reporter r = new Db3Reporter();
                    result = reportEvents(path, r);
                }

                // A file is deleted only after its reporter shows nothing remaining.
                if (result) {
                    // succeed to report, delete file
                    dbFile.delete();
                }
            }
        }
    }

    /**
     * Uploads level-0 events, then level-1 events. After each upload it removes only the count the
     * uploader returns. It returns true only when the remaining counts of both levels add up to
     * zero or less. Any exception leaves the result false, so the file is kept.
     */
    private boolean reportDataLevels(String path, LevelReporter r) {
        boolean result = false;
        try {
            DbFileSource ds = new DbFileSource(path);
            r.setListener(new LevelListener());
            r.setDataSource(ds);
            r.load();

            // report data of LV0
            LevelEventUploader uploader = new LevelEventUploader();
            // Is null when the name does not parse; it is passed to the uploader as it is.
            AppInfo info = parseFileName(path);
            int count = uploader.upload(r.fetchEvents(300, Priority.LV0), info);
            // Level 0 is uploaded and removed before level 1 is fetched.
            r.removeReported(count, Priority.LV0);
            Logger.d("UpgradeDispatchTask", "report data of lv0: " + count);

            // report data of LV1
            count = uploader.upload(r.fetchEvents(300, Priority.LV1), info);
            r.removeReported(count, Priority.LV1);
            Logger.d("UpgradeDispatchTask", "report data of lv1: " + count);

            int lv0 = r.getRemaining(Priority.LV0);
            int lv1 = r.getRemaining(Priority.LV1);
            if (lv0 + lv1 <= 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e("UpgradeDispatchTask", "", e);
        }
        return result;
    }

    private boolean reportEvents(String path, Db6Reporter r) {
        boolean result = false;
        try {
            // Same pattern as reportDataLevels, but with one flat event list instead of two
            // priority levels.
            DbFileSource ds = new DbFileSource(path);
            r.setQueryLimit(new EventQueryLimit(1000));
            r.setDataSource(ds);
            r.load();
            Logger.d("UpgradeDispatchTask", "events num: " + r.getEventCount());

            LevelEventUploader uploader = new LevelEventUploader();
            AppInfo info = parseFileName(path);
            int count = uploader.upload(r.fetchEvents(), info);
            Logger.d("UpgradeDispatchTask", "report events num: " + count);  
            // Only the uploaded count is removed. The file counts as drained once getEventCount
            // reaches zero.
            r.removeReported(count);

            if (r.getEventCount() <= 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e("UpgradeDispatchTask", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Expects the path to split on "__" into exactly nine parts; the limit of 9 keeps any further
     * "__" inside the last part. Part 1 is the package, 2 the app key, 3 the channel, 4 the
     * version name, 5 the device id, 6 the version code, 7 the revision and 8 the debug flag. Part
     * 0 is ignored. For example, "prefix__com.example__key__ch__1.0__dev__10__2__true" gives
     * version code 10, revision 2 and debug true.
     */
    private AppInfo parseFileName(String name) {
        String[] split = name.split("__", 9);
        if (split.length != 9) {
            Logger.w("UpgradeDispatchTask",
                    "invalid file name: " + name);
            return null;
        }

        int versionCode = 0;
        int revisionNumber = 0;
        try {
            // A non-numeric version code or revision returns null instead of partial info.
            versionCode = Integer.parseInt(split[6]);
            revisionNumber = Integer.parseInt(split[7]);
        } catch (Exception e) {
            Logger.w("UpgradeDispatchTask", "invalid file name: " + name);
            return null;
        }

        AppInfo appInfo = new AppInfo();
        appInfo.setChannel(split[3]);
        appInfo.setAppKey(split[2]);
        appInfo.setDeviceId(split[5]);
        appInfo.setVersionCode(versionCode);
        appInfo.setRevisionNumber(revisionNumber);
        appInfo.setVersionName(split[4]);
        appInfo.setPackageName(split[1]);
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        appInfo.setDebugMode(Boolean.valueOf(split[8]));
        Logger.d("UpgradeDispatchTask", "otherAppInfo: " + appInfo.toString());
        return appInfo;
    }
}
