/*
 * At app start, queues report tasks that drain stored events of priority levels 0 and 1, sizing
 * the number of tasks from the current event counts. setDatabase and setEventBuilder must be
 * called before run. Otherwise run throws NullPointerException once the network and
 * custom-dispatch checks pass.
 */
package app.task;

import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;
import app.telemetry.NetworkState;
import app.analytics.AnalyticsSdk;

import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

public class AppStartSendTask implements Runnable {

    private EventDbStorage database = null;
    private TaskFactory eventBuilder;

    public void setDatabase(EventDbStorage database) {
        this.database = database;
    }

    public void setEventBuilder(TaskFactory eventBuilder) {
        this.eventBuilder = eventBuilder;
    }

    @Override
    public void run() {
        LogHelper.verbose("AppStart Send Begin");

        if (!NetworkState.isConnected()) {
            return;
        }

        if (AnalyticsSdk.getInstance().isCustomDispatch()) {
            return;
        }
        int total0 = this.database.countEventsByPriority(Level.LV0);
        int total1 = this.database.countEventsByPriority(Level.LV1);
        // number of 300-event batches per level, capped at 2 for level 0 and 6 for level 1
        int count0 = total0 / 300;
        if (total0 % 300 > 0) {
            count0 += 1;
        }
        int realcount0 = Math.min(count0, 2);

        int count1 = total1 / 300;
        // Level 1 rounds up only when more than 10 events are left over: 610 events give 2
        // batches, while 620 give 3.
        if (total1 % 300 > 10) {
            count1 += 1;
        }
        int realcount1 = Math.min(count1, 6);
        // Level 0 always gets one extra task, so even 0 events queue one. For example, 650 events
        // give 3 batches, capped to 2, then 3 tasks.
        realcount0 += 1;
        // Level 1 is scaled by 1.3 and truncated: 6 becomes 7, while 2 stays 2.
        realcount1 = (int) (realcount1 * 1.3);
        for (int i = 0; i < realcount0; ++i) {
            TaskHandler.getInstance().submit(2,
                    eventBuilder.newReportTask(Level.LV0, false));
        }
        for (int i = 0; i < realcount1; ++i) {
            TaskHandler.getInstance().submit(2,
                    eventBuilder.newReportTask(Level.LV1, false));
        }

        LogHelper.verbose("AppStart Send level0 = " + realcount0 + " level1 = " + realcount1);
    }
}
