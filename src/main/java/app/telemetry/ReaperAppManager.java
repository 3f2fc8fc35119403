package app.telemetry;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ServerConfigStorage;

import analytics3.LogHelper;

import traffic.SessionTimes;

/**
 * Application Manager
 */
public class ReaperAppManager {

    /**
     * Created eagerly, so getInstance never returns null. The lists and maps are not synchronized.
     */
    public static ReaperAppManager gReaperAppManager = new ReaperAppManager();

    public List<Activity> activities;
    public Activity currentActivity;
    public long sessionStartTime;
    public long pageStartTime;
    public int visits;
    public int pageVisits;
    public volatile boolean paused;
    public Map<String, Long> pageResumeTimes;
    public Map<String, Long> eventBeginTimes;
    public volatile boolean initialized;


    public ReaperAppManager() {
        this.activities = new ArrayList<Activity>();
        this.paused = false;
        this.pageResumeTimes = new HashMap<String, Long>();
        this.eventBeginTimes = new HashMap<String, Long>();
    }

    /**
     * Get a single instance
     *
     * @return single instance
     */
    public static ReaperAppManager getInstance() {
        return gReaperAppManager;
    }

    /**
     * Add an Activity to the list
     *
     * @param activity target Activity
     */
    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * Remove an Activity from the list
     *
     * @param activity target Activity
     * @return removal result
     */
    public boolean removeActivity(Activity activity) {
        return this.activities.remove(activity);
    }

    /**
     * Record a new visit
     */
    public void incrementVisits() {
        ++this.visits;
    }

    /**
     * Record a new page visit
     */
    public void incrementPageVisits() {
        ++this.pageVisits;
    }

    /**
     * Reset the all counters
     */
    public void resetCounters() {
        this.pageVisits = 0;
        this.visits = 0;
    }

    /**
     * Get the visits
     *
     * @return Visits number
     */
    public int getVisits() {
        return this.visits;
    }

    /**
     * Get the Page Visits
     *
     * @return Page Visits number
     */
    public int getPageVisits() {
        return this.pageVisits;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Get the current session elapsed
     *
     * @return current session elapsed
     */
    public final long getSessionElapsed() {
        // Uses elapsedRealtime, so wall-clock changes do not affect it. Before startSession it
        // returns the time since boot.
        return SystemClock.elapsedRealtime() - this.sessionStartTime;
    }

    /**
     * Get the current page elapsed
     *
     * @return current page elapsed
     */
    public final long getPageElapsed() {
        return SystemClock.elapsedRealtime() - this.pageStartTime;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Both the page and the session must have run longer than the configured interval. A long page
     * in a new session does not qualify.
     */
    public boolean isTimeToAddSessionVisits() {
        final long SESSION_INTERVAL = ServerConfigStorage.getInstance().getSessionInterval();

        boolean addVisitFlag = this.getPageElapsed() > SESSION_INTERVAL
                && this.getSessionElapsed() > SESSION_INTERVAL;

        if (addVisitFlag) {
            LogHelper.debug("ReaperAppManager", "is Time For Add Session Visits");
        }

        return addVisitFlag;
    }

    /**
     * Counters are reset before the new start time is taken.
     */
    public void startSession() {

        this.resetCounters();

        // restart counters
        this.sessionStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Save page begin time
     * 记录页面起始时间
     * @param pageId 页面Id
     */
    public final void recordPageBegin(String pageId) {
        // Null or empty ids are logged and ignored, so no begin time is stored.
        if (pageId == null || pageId.length() == 0) {
            LogHelper.error("ReaperAppManager", "invalid page name");
            return;
        }
        pageResumeTimes.put(pageId, SystemClock.elapsedRealtime());
    }

    /**
     * Get page interval
     * 获取页面访问间隔时间
     * @param pageId 页面Id
     * @return elapsed time since the page began, or -1
     */
    public long getPageDuration(String pageId) {
        long result = -1;
        if (pageId == null || pageId.length() == 0) {
            LogHelper.error("ReaperAppManager", "invalid page name");
            return result;
        }
        Long begin = pageResumeTimes.get(pageId);
        if (begin == null) {
            LogHelper.error("ReaperAppManager", "not found resume event of this page: " + pageId);
            return result;
        }
        // Clearing the entry makes the duration one-shot: a second call without a new begin finds
        // null and returns -1.
        pageResumeTimes.put(pageId, null);
        long end = SystemClock.elapsedRealtime();
        return end - begin;
    }

    /**
     * Record PageView
     */
    public void trackPageView(String pageId) {
        // record begin time of this page
        this.recordPageBegin(pageId);
        this.pageStartTime = SystemClock.elapsedRealtime();

        // statistics logic
        this.incrementVisits();
        this.incrementPageVisits();
    }

    /**
     * Save event begin time
     * 记录事件起始时间
     * @param eventAction 事件标识
     */
    public void recordEventBegin(String eventAction) {
        if (eventAction == null || eventAction.length() == 0) {
            LogHelper.error("ReaperAppManager", "invalid eventAction");
            return;
        }
        eventBeginTimes.put(eventAction, SystemClock.elapsedRealtime());
    }

    /**
     * Get event duration
     * 获取事件持续时间
     * @param eventAction 事件标识
     * @return elapsed time since the event began, or -1
     */
    public long getEventDuration(String eventAction) {
        long result = -1;
        if (eventAction == null || eventAction.length() == 0) {
            LogHelper.error("ReaperAppManager", "invalid eventAction");
            return result;
        }
        Long begin = eventBeginTimes.get(eventAction);
        if (begin == null) {
            LogHelper.error("ReaperAppManager", "not found this begin event of this event action: " + eventAction);
            return result;
        }
        // Cleared like page entries, so each begin yields at most one duration.
        eventBeginTimes.put(eventAction, null);
        long end = SystemClock.elapsedRealtime();
        return end - begin;
    }

    /**
     * Pause Application
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * Get the traffic of this application since the last stored values
     * @param con context
     * @return traffic difference, or null if it cannot be read
     */
    public SessionTimes collectTrafficStats(Context con) {
        SharedPreferences prefs = con.getSharedPreferences("traffic", Context.MODE_PRIVATE);
        long lastRxTrafficNumber = prefs.getLong("traffic_rx", 0);
        long lastTxTrafficNumber = prefs.getLong("traffic_tx", 0);
        LogHelper.info("ReaperAppManager", "lastRxTrafficNumber: " + lastRxTrafficNumber);
        LogHelper.info("ReaperAppManager", "lastTxTrafficNumber: " + lastTxTrafficNumber);

        SessionTimes current = readTrafficSnapshot(con);
        if (current == null) {
            return null;
        }
        LogHelper.info("ReaperAppManager", "curRxTrafficNumber: " + current.getRxBytes());
        LogHelper.info("ReaperAppManager", "curTxTrafficNumber: " + current.getTxBytes());

        SessionTimes res = new SessionTimes(0L, 0L);
        // The counters start again from zero at boot: a value below the stored one counts from zero.
        if (current.getRxBytes() < lastRxTrafficNumber) {
            lastRxTrafficNumber = 0;
        }
        if (current.getTxBytes() < lastTxTrafficNumber) {
            lastTxTrafficNumber = 0;
        }
        if (current.getRxBytes() > lastRxTrafficNumber) {
            // The delta is reported only when the new baseline was saved, so the same bytes are
            // not counted twice on the next call.
            if (prefs.edit().putLong("traffic_rx", current.getRxBytes()).commit()) {
                res.setRxBytes(current.getRxBytes() - lastRxTrafficNumber);
            } else {
                LogHelper.info("ReaperAppManager", "put rx traffic data error");
            }
        }

        if (current.getTxBytes() > lastTxTrafficNumber) {
            if (prefs.edit().putLong("traffic_tx", current.getTxBytes()).commit()) {
                res.setTxBytes(current.getTxBytes() - lastTxTrafficNumber);
            } else {
                LogHelper.info("ReaperAppManager", "put tx traffic data error");
            }
        }

        return res;
    }

    /**
     * Uses the uid of the first running process whose name contains the package name. Returns null
     * when no such process is listed.
     */
    public final SessionTimes readTrafficSnapshot(Context con) {
        int uid = -1;
        ActivityManager mActivityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos= mActivityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for(ActivityManager.RunningAppProcessInfo procInfo : processInfos) {
                if (procInfo.processName.contains(con.getPackageName())) {
                    uid = procInfo.uid;
                    break;
                }
            }
        }

        if (uid == -1) {
            LogHelper.warn("ReaperAppManager", "not found this process.");
            return null;
        }

        LogHelper.info("ReaperAppManager", "uid: " + uid);

        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        // Fails only when both values are unsupported. If just one is unsupported,
        // TrafficStats.UNSUPPORTED is passed through, and that counter then shows no growth in
        // collectTrafficStats.
        if (rx == TrafficStats.UNSUPPORTED && tx == TrafficStats.UNSUPPORTED) {
            LogHelper.warn("ReaperAppManager", "get traffic stats error.");
            return null;
        }

        return new SessionTimes(rx, tx);
    }

}
