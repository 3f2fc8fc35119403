/*
 * One shared instance gates interval sends: isReady is true once the time since AnalyticsSdk's
 * last mark reaches the task interval, and schedule marks now so the wait starts over.
 */
package app.schedule;

import app.analytics.AnalyticsSdk;

/**
 * Spaces the interval sends (send type 2) by the manifest's lenovo:taskInterval.
 */
public class ScheduleHelper {

    private static final ScheduleHelper instance = new ScheduleHelper();

    public static ScheduleHelper getInstance() {
        return instance;
    }

    public boolean isReady() {
        AnalyticsSdk sdk = AnalyticsSdk.getInstance();
        return System.currentTimeMillis() - sdk.getTaskTime() >= sdk.getTaskInterval();
    }

    public void schedule() {
        AnalyticsSdk.getInstance().markTaskTime();
    }
}
