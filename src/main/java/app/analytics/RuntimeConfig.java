/*
 * Persists the last run times of four recurring jobs (flush, report, task and analysis) as epoch
 * milliseconds in a private SharedPreferences file, so intervals survive process restarts. Each
 * mark method stores the current time, and each getter returns the stored value, or 0 if it was
 * never marked.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class RuntimeConfig {

    private static final String SP_NAME = "runtime_config";
    private static final String KEY_FLUSH_TIME = "flush_time";
    private static final String KEY_REPORT_TIME = "report_time";
    private static final String KEY_TASK_TIME = "task_time";
    private static final String KEY_TASK_ANALYSIS_TIME = "analysis_time_pre";


    public SharedPreferences prefs;
    /**
     * In-memory copy of the flush time. A value of 0 means not loaded, so getFlushTime keeps
     * reading preferences while the stored value is also 0.
     */
    public long lastFlushTime;


    public long getLastAnalysisTime() {
        return prefs.getLong(KEY_TASK_ANALYSIS_TIME, 0);
    }
    public void markAnalysisTime() {
        // commit writes synchronously, so the time is stored before this returns. markFlushTime
        // uses asynchronous apply instead and serves reads in this process from lastFlushTime.
        prefs.edit().putLong(KEY_TASK_ANALYSIS_TIME, System.currentTimeMillis()).commit();
    }


    public long getFlushTime() {
        if(lastFlushTime==0) {
            lastFlushTime = prefs.getLong(KEY_FLUSH_TIME, 0);
        }
        return lastFlushTime;
    }

    public void markFlushTime() {
        lastFlushTime = System.currentTimeMillis();
        prefs.edit().putLong(KEY_FLUSH_TIME, lastFlushTime).apply();
    }

    public long getReportTime() {
        return  prefs.getLong(KEY_REPORT_TIME, 0);
    }

    public void markReportTime() {
        prefs.edit().putLong(KEY_REPORT_TIME, System.currentTimeMillis()).commit();
    }

    public long getTaskTime() {
        return  prefs.getLong(KEY_TASK_TIME, 0);
    }

    public void markTaskTime() {
        prefs.edit().putLong(KEY_TASK_TIME, System.currentTimeMillis()).commit();
    }

    public void init(Context app) {
        // This must run before any getter, or prefs is null.
        prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

}
