/*
 * Uploads one batch of stored events of a single priority level. sendRequest sends when the task
 * is marked immediate, or otherwise when ConfigStorage considers the level dispatchable and either
 * enough events are stored or the report interval has elapsed. dispatchEvents fetches a batch,
 * hands it to the ReportManager, and on a positive result records the report time and deletes the
 * fetched events. After any result other than -1 the worker thread waits for the time ReportStats
 * gives. Storage, priority and dispatcher are set by TaskFactory before the task is queued.
 */
package app.report;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import analytics3.AnalyticsLog;
import analytics3.DbConfig;
import analytics3.LogHelper;
import app.analytics.AnalysisSdk;
import app.settings.ConfigStorage;
import control.ReportStats;
import eventreport.ReportManager;

public class EventReportTask extends AbstractReaperHttpRequestTask {
    public EventDbStorage eventStorage;
    public DbConfig.SessionState.Level priority;
    /**
     * When true, both the dispatchability check and the count-or-interval check are skipped, but
     * the gates in the inherited run() still apply.
     */
    public boolean reportImmediately;
    public ReportManager dispatcher;

    public EventReportTask() {
        this.reportImmediately = false;
    }

    public void setEventStorage(EventDbStorage storage) {
        this.eventStorage = storage;
    }

    public void setPriority(DbConfig.SessionState.Level level) {
        this.priority = level;
    }

    public void setReportImmediately(boolean report) {
        this.reportImmediately = report;
    }

    public void setDispatcher(ReportManager dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override // app.report.AbstractReaperHttpRequestTask
    public void sendRequest() {
        LogHelper.info("EventReportTask", "EventReportTask::processHttpRequest");
        LogHelper.info("EventReportTask", "isReportImmediately = " + this.reportImmediately);
        // These log lines call isDispatchable, isEventEnough and isOverReportInterval in addition
        // to the decision below, so each check, including a storage count, runs twice per call.
        LogHelper.info("EventReportTask", "ServerConfigManager.getInstance().readyForReport(priority) = " + ConfigStorage.getInstance().isDispatchable(this.priority));
        LogHelper.info("EventReportTask", "isEventEnough(priority) = " + isEventEnough(this.priority));
        LogHelper.info("EventReportTask", "isOverReportInterval = " + isOverReportInterval());
        if (this.reportImmediately || ConfigStorage.getInstance().isDispatchable(this.priority)) {
            if (this.reportImmediately || isEventEnough(this.priority) || isOverReportInterval()) {
                int reported = dispatchEvents(this.priority);
                // -1 means the dispatch failed or threw; only then is the wait skipped, so a
                // result of 0 still waits.
                if (reported != -1) {
                    sleepBeforeReport();
                }
            } else {
                LogHelper.info("EventReportTask", "current number of events is not enough.");
                AnalyticsLog.logStatus("no need send log: current storage number of events is not enough.");
            }
        } else {
            LogHelper.info("EventReportTask", "not ready for reporting.");
            AnalyticsLog.logStatus("no need send log: the priority of current network is traffic off.");
        }
    }

    public final void sleepBeforeReport() {
        // Zero disables the wait; 5 gives Thread.sleep(5000). Tasks submitted to queue 2 share a
        // single thread, so this wait delays every task queued behind it.
        int sleepTime = ReportStats.getInstance().getSleepSeconds();
        if (sleepTime != 0) {
            try {
                Thread.sleep(((long) sleepTime) * 1000);
            } catch (InterruptedException e) {
                // An interrupt is reported to ReportStats and the task then returns normally.
                ReportStats.getInstance().onSleepInterrupted();
                e.printStackTrace();
            }
        }
    }

    public final boolean isEventEnough(DbConfig.SessionState.Level level) {
        // Compares the stored count with the threshold ConfigStorage returns for the level; 20
        // stored against a threshold of 20 gives true.
        return this.eventStorage.countEvent(level) >= ConfigStorage.getInstance().getPriority(level);
    }

    public final boolean isOverReportInterval() {
        // True once the milliseconds since the last recorded report time reach the interval; an
        // interval of 60000 with the last report 70000 ms ago gives true.
        return AnalysisSdk.getInstance().getReportInterval() <= System.currentTimeMillis() - AnalysisSdk.getInstance().getReportTime();
    }

    public final int dispatchEvents(DbConfig.SessionState.Level level) {
        int reported = -1;
        try {
            Event[] events = this.eventStorage.fetchEvents(level);
            reported = this.dispatcher.report(events);
            // Any value other than 0 and -1 counts as success: the report time is marked and the
            // whole fetched array is deleted, not just the reported count.
            if (reported == 0 || reported == -1) {
                LogHelper.info("EventReportTask", "no reported event.");
            } else {
                AnalysisSdk.getInstance().markReportTime();
                this.eventStorage.deleteEvents(events);
            }
        } catch (Exception e) {
            LogHelper.error("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
        return reported;
    }
}
