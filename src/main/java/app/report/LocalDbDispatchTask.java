/*
 * Drains analytics databases left in the app's private files directory. run lists the files whose
 * names start with one of five known prefixes, and dispatchFile routes each one to a reader
 * matching its prefix. processDb drives an EventDispatcher through loading, flushing and posting
 * two levels of events, while processEvents drives an EventReporter through one batch. Both attach
 * metadata parsed from the file name and report success only when nothing is left. Only then is
 * the file deleted, so partly sent files are retried on a later run.
 */
package app.report;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

import analytics3.DbConfig.Event.Level;
import analytics3.LogHelper;
import analytics2.EventDispatcher;
import eventreport.KLogReporter;
import appinfo.OtherAppInfo;
import reaper.DbCheckStrategy;
import reaper.FileStorage;
import reaper.ReaperHeader;
import levelreport.LevelReporter;
import legacyreport.LegacyReporter;
import events.EventBatch;
import events.EventReporter;

public class LocalDbDispatchTask implements Runnable {

    public Context context;

    public LocalDbDispatchTask(Context context) {
        this.context = context;
    }

    /**
     * Accepts files by name prefix only and logs each candidate path; listFiles returns null when
     * the directory cannot be read, which run checks.
     */
    public final File[] listDbFiles(File dir) {
        return dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                LogHelper.info("UpgradeDispatchTask", "file under other app dir: " + pathname.getAbsolutePath());

                if (pathname.getName().startsWith("lenovo_reaper.db14")
                        || pathname.getName().startsWith("lenovo_game.db14")) {
                    return true;
                }
                if (pathname.getName().startsWith("lenovo_reaper.db3")) {
                    return true;
                }
                if (pathname.getName().startsWith("lenovo_reaper.db6")) {
                    return true;
                }
                if (pathname.getName().startsWith("lenovo_reaper.db11")) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Expects nine fields separated by double underscores, and the limit of 9 keeps any further
     * separators inside the last field. For "p__ok__id7__2.1__wifi__t0__12__345__true", status is
     * ok, app id id7, version 2.1, network wifi, session t0, count 12, bytes 345 and active true.
     * A wrong field count, or a non-numeric count or bytes field, returns null. Boolean.valueOf
     * makes any last field other than true, ignoring case, false.
     */
    public final OtherAppInfo parseOtherAppInfo(String dbName) {
        String[] parts = dbName.split("__", 9);
        if (parts.length != 9) {
            LogHelper.warn("UpgradeDispatchTask", "invalid file name: " + dbName);
            return null;
        }
        int count = 0;
        int bytes = 0;
        try {
            count = Integer.parseInt(parts[6]);
            bytes = Integer.parseInt(parts[7]);
        } catch (Exception e) {
            LogHelper.warn("UpgradeDispatchTask", "invalid file name: " + dbName);
            return null;
        }


        OtherAppInfo otherAppInfo = new OtherAppInfo();
        otherAppInfo.setAppVersion(parts[3]);
        otherAppInfo.setAppId(parts[2]);
        otherAppInfo.setSessionTime(parts[5]);
        otherAppInfo.setCount(count);
        otherAppInfo.setBytes(bytes);
        otherAppInfo.setNetworkType(parts[4]);
        otherAppInfo.setStatus(parts[1]);
        otherAppInfo.setActive(Boolean.valueOf(parts[8]));

        LogHelper.info("UpgradeDispatchTask", "otherAppInfo: " + otherAppInfo.toString());
        return otherAppInfo;
    }

    /**
     * @return true if report success
     */
    public final boolean processDb(String dbPath, EventDispatcher dispatcher) {
        // Loads the file's events into the dispatcher under a fresh ReaperHeader and flushes them
        // before reading them back by level.
        try {
            FileStorage fileStorage = new FileStorage(dbPath);
            dispatcher.setSessionConfig(new ReaperHeader());
            dispatcher.saveEvent(fileStorage);
            dispatcher.flush();

            KLogReporter reporter = new KLogReporter();
            // The full path is passed, so the directory ends up in the unused first field; a null
            // result is passed on to postEvents unchanged.
            OtherAppInfo otherAppInfo = parseOtherAppInfo(dbPath);

            Level level0 = Level.LV0;
            int count0 = reporter.postEvents(dispatcher.loadEvents(level0), otherAppInfo);
            // Only as many events as postEvents reports posted are removed, so an unsent remainder
            // survives for the next run.
            dispatcher.removeEvent(count0, level0);
            LogHelper.info("UpgradeDispatchTask", "report data of lv0: " + count0);

            Level level1 = Level.LV1;
            int count1 = reporter.postEvents(dispatcher.loadEvents(level1), otherAppInfo);
            dispatcher.removeEvent(count1, level1);
            LogHelper.info("UpgradeDispatchTask", "report data of lv1: " + count1);

            // True only when both levels are empty; any leftover event or exception returns false,
            // and the file is kept.
            if ((dispatcher.countEvents(level0) + dispatcher.countEvents(level1)) <= 0) {
                return true;
            }
        } catch (Exception e) {
            LogHelper.exception("UpgradeDispatchTask", "", e);
        }
        return false;
    }

    public final boolean processEvents(String dbPath, EventReporter eventReporter) {
        try {
            FileStorage fileStorage = new FileStorage(dbPath);
            // The reporter gets a new EventBatch sized 1000 and the file storage before report is
            // called, and report runs once per call.
            eventReporter.setBatch(new EventBatch(1000));
            eventReporter.setStorage(fileStorage);

            eventReporter.report();
            LogHelper.info("UpgradeDispatchTask", "events num: " + eventReporter.getCount());

            KLogReporter kLogReporter = new KLogReporter();
            OtherAppInfo otherAppInfo = parseOtherAppInfo(dbPath);
            int count = kLogReporter.postEvents(eventReporter.getEvents(), otherAppInfo);
            LogHelper.info("UpgradeDispatchTask", "report events num: " + count);

            // Marks only the posted count as sent; success needs getCount to reach zero
            // afterwards.
            eventReporter.markSent(count);

            if (eventReporter.getCount() <= 0) {
                return true;
            }

        } catch (Exception e) {
            LogHelper.exception("UpgradeDispatchTask", e.getMessage(), e);
        }
        return false;
    }

    @Override
    public void run() {
        // Environment.getDataDirectory is usually /data, giving the app's own
        // /data/data/<package>/files/ directory.
        String path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/files/";

        File dbDir = new File(path);
        if (dbDir.exists()) {
            File[] dbFiles = listDbFiles(dbDir);
            if (dbFiles != null) {
                for (File f : dbFiles) {
                    dispatchFile(f);
                }
            }
        }
    }

    public final void dispatchFile(File f) {
        String dbPath = f.getAbsolutePath();
        String dbName = f.getName();
        // Missing files and directories are skipped, and a name that matches no branch leaves
        // isReported false, so the file stays.
        if (f.exists() && !f.isDirectory()) {
            boolean isReported = false;
            // Names with db14 and db11 use processDb with different dispatchers, while db6 and db3
            // use processEvents with different reporters.
            if (dbName.startsWith("lenovo_reaper.db14")
                    || dbName.startsWith("lenovo_game.db14")) {
                DbCheckStrategy dbCheckStrategy = new DbCheckStrategy();
                isReported = processDb(dbPath, dbCheckStrategy);
            } else if (dbName.startsWith("lenovo_reaper.db6")) {
                EventReporter reporter = new EventReporter();
                isReported = processEvents(dbPath, reporter);
            } else if (dbName.startsWith("lenovo_reaper.db11")) {
                LevelReporter reporter = new LevelReporter();
                isReported = processDb(dbPath, reporter);
            } else if (dbName.startsWith("lenovo_reaper.db3")) {
                LegacyReporter reporter = new LegacyReporter();
                isReported = processEvents(dbPath, reporter);
            }

            if (isReported) {
                // The delete result is ignored; if the delete fails, the file is picked up again
                // on the next run.
                f.delete();
            }
        }
    }
}
