/*
 * Schedules report uploads for events already stored when the app starts. run() counts stored LV0
 * and LV1 events, asks RetryPolicy.computeLimits how many report tasks each level needs, and
 * submits that many tasks from the factory to TaskHandler queue 2. Both setters must be called
 * before run, since run dereferences the storage and the factory.
 */
package app.report;

import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import analytics3.AnalyticsLog;
import analytics3.DbConfig;
import analytics3.RetryPolicy;
import app.analytics.AnalysisSdk;
import app.telemetry.NetworkState;

public class AppStartSendTask implements Runnable {
    public TaskFactory taskFactory;
    public EventDbStorage eventStorage = null;

    public AppStartSendTask() {
    }

    public void setEventStorage(EventDbStorage storage) {
        this.eventStorage = storage;
    }

    public void setTaskFactory(TaskFactory factory) {
        this.taskFactory = factory;
    }

    @Override // java.lang.Runnable
    public void run() {
        AnalyticsLog.logStatus("AppStart Send Begin");
        // Nothing is scheduled when offline or when the SDK uses custom dispatch, and this task
        // does not retry later.
        if (NetworkState.isConnected() && !AnalysisSdk.getInstance().isCustomDispatch()) {
            // counts[0] is the task count for LV0 and counts[1] for LV1; a result of {3, 1}
            // submits four tasks, each created unforced so it still applies its own dispatch and
            // event-count checks.
            int[] counts = RetryPolicy.computeLimits(this.eventStorage.countEvent(DbConfig.SessionState.Level.LV0), this.eventStorage.countEvent(DbConfig.SessionState.Level.LV1));
            for (int i = 0; i < counts[0]; i++) {
                TaskHandler.getInstance().submit(2, this.taskFactory.createReportTask(DbConfig.SessionState.Level.LV0, false));
            }
            for (int i = 0; i < counts[1]; i++) {
                TaskHandler.getInstance().submit(2, this.taskFactory.createReportTask(DbConfig.SessionState.Level.LV1, false));
            }
            AnalyticsLog.logStatus("AppStart Send level0 = " + counts[0] + " level1 = " + counts[1]);
        }
    }
}
