package app.task;

import app.common.Logger;
import app.common.Priority;
import app.device.NetworkInfoHelper;
import app.settings.AppSettings;

import com.lenovo.lps.reaper.sdk.db.f.c_2;

public class AppStartSendTask implements Runnable {

    private c_2 counter = null;
    private TaskFactory sender;

    public void setCounter(c_2 counter) {
        this.counter = counter;
    }

    public void setSender(TaskFactory sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        Logger.verbose("AppStart Send Begin");

        if (!NetworkInfoHelper.isNetworkAvailable()) {
            return;
        }

        if (AppSettings.getInstance().isAppStartSent()) {
            return;
        }
        int total0 = this.counter.a(Priority.LV0);
        int total1 = this.counter.a(Priority.LV1);
        // number of 300-event batches per level, capped at 2 for level 0 and 6 for level 1
        int count0 = total0 / 300;
        if (total0 % 300 > 0) {
            count0 += 1;
        }
        int realcount0 = Math.min(count0, 2);

        int count1 = total1 / 300;
        if (total1 % 300 > 10) {
            count1 += 1;
        }
        int realcount1 = Math.min(count1, 6);
        realcount0 += 1;
        realcount1 = (int) (realcount1 * 1.3);
        for (int i = 0; i < realcount0; ++i) {
            TaskHandler.getInstance().submit(2,
                    sender.newReportTask(Priority.LV0, false));
        }
        for (int i = 0; i < realcount1; ++i) {
            TaskHandler.getInstance().submit(2,
                    sender.newReportTask(Priority.LV1, false));
        }

        Logger.verbose("AppStart Send level0 = " + realcount0 + " level1 = " + realcount1);
    }
}
