/*
 * Takes one event into the shared EventCache and, when the cache should be written, flushes it to
 * database storage and schedules uploads. run() validates the event from getEvent, which
 * subclasses may override, adds it to the cache, and flushes only when forced, when the event is
 * high level, when the cache is full, or when the flush interval has passed. After a successful
 * flush, sendByPolicy chooses between deferring to app start, batch scheduling by level, or one
 * report for the event's own level, and sendSessionEvent may queue an analysis upload. The force
 * flag makes saving and flushing happen, but it suppresses the report tasks that sendEventsByLevel
 * and sendEvent would schedule.
 */
package app.report;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storge.EventCache;
import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import analytics3.AnalyticsLog;
import analytics3.DbConfig;
import analytics3.LogHelper;
import analytics3.RetryPolicy;
import app.analytics.AnalysisSdk;
import app.settings.ConfigStorage;
import app.telemetry.NetworkState;
import app.telemetry.ScreenState;
import control.FlushController;
import control.ReportMonitor;

public class EventSaveTask implements Runnable {
    public Event event;
    public EventCache eventCache;
    public EventDbStorage eventStorage;
    public boolean force;
    public TaskFactory taskFactory;

    public EventSaveTask(boolean bForce) {
        // The cache is a singleton shared by every save task, so state set on it here is seen by
        // all of them.
        this.eventCache = EventCache.getInstance();
        this.eventStorage = null;
        this.force = bForce;
    }

    public Event getEvent() {
        return this.event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Passes the storage to the shared cache as well, so the cache writes to whichever storage was
     * set last by any task.
     */
    public synchronized void setEventStorage(EventDbStorage storage) {
        this.eventStorage = storage;
        this.eventCache.setEventStorage(this.eventStorage);
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    public final boolean flushCache() {
        boolean insertSuc;
        // When the database is full, the cache is cleared and this counts as success, so the
        // cached events are dropped and the send steps still run.
        if (this.eventCache.isDbStorageFull()) {
            this.eventCache.clearEventCache();
            insertSuc = true;
        } else {
            insertSuc = this.eventCache.flush();
        }
        return insertSuc;
    }

    public final void sendByPolicy() {
        // The flush time is recorded in the cache before any send decision is made.
        this.eventCache.setPreEventFlushTime();
        int sendWhen = AnalysisSdk.getInstance().getSendType();
        int sType = ConfigStorage.getInstance().getSendTypeValue();
        // The server send type takes precedence, and -1 defers to the SDK's own type: server 1
        // sends nothing now, server -1 with SDK 2 schedules by level, and server 3 reports this
        // event's level.
        if (sType == 1 || (sType == -1 && sendWhen == 1)) {
            AnalyticsLog.logStatus("App Start Send, Now not send");
        } else if (sType == 2 || (sType == -1 && sendWhen == 2)) {
            sendEventsByLevel();
        } else {
            sendEvent(this.event);
        }
    }

    public final void sendSessionEvent() {
        if (ReportMonitor.getInstance().isUploadDue()) {
            AnalysisSdk.getInstance().markAnalysisTime();
            // The analysis time is marked before the upload task is queued on queue 2, behind any
            // report tasks already waiting there.
            TaskHandler.getInstance().submit(2, this.taskFactory.createFlushTask());
        }
    }

    public final synchronized void sendEventsByLevel() {
        // Custom dispatch is handled the same as having no connection: nothing is scheduled.
        boolean notConnect = !NetworkState.isConnected() || AnalysisSdk.getInstance().isCustomDispatch();
        // screen is off and traffic with the screen off is not allowed
        boolean restrict = false;
        if (!ScreenState.isScreenOn(AnalysisSdk.getInstance().getContext()) && (ScreenState.isScreenOn(AnalysisSdk.getInstance().getContext()) || AnalysisSdk.getInstance().isScreenOffNoTraffic())) {
            restrict = true;
        }
        // markSent is called only when tasks are about to be scheduled, after canSend and the
        // screen rule have both allowed it.
        boolean canFlush = FlushController.getInstance().canSend() && !restrict;
        if (!notConnect && !this.force && canFlush) {
            FlushController.getInstance().markSent();
            // The limits depend on both level counts and on the SDK send duration; eventNum[0]
            // tasks go to LV0 and eventNum[1] to LV1.
            int[] eventNum = RetryPolicy.computeLimitsForDuration(this.eventStorage.countEvent(DbConfig.SessionState.Level.LV0), this.eventStorage.countEvent(DbConfig.SessionState.Level.LV1), AnalysisSdk.getInstance().getSendDuration());
            for (int i = 0; i < eventNum[0]; i++) {
                TaskHandler.getInstance().submit(2, this.taskFactory.createReportTask(DbConfig.SessionState.Level.LV0, false));
            }
            for (int i = 0; i < eventNum[1]; i++) {
                TaskHandler.getInstance().submit(2, this.taskFactory.createReportTask(DbConfig.SessionState.Level.LV1, false));
            }
            AnalyticsLog.logStatus("InterVal Send level0 = " + eventNum[0] + " level1 = " + eventNum[1]);
        }
    }

    public final void sendEvent(Event event) {
        if (NetworkState.isConnected() && !AnalysisSdk.getInstance().isCustomDispatch() && !this.force) {
            // One unforced report task at this event's level, so that task still checks
            // dispatchability and thresholds before sending.
            TaskHandler.getInstance().submit(2, this.taskFactory.createReportTask(event.getPriority(), false));
            AnalyticsLog.logStatus("In time send");
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean isInvalid = false;
        // When reporting is not permitted, the event is still saved only if isSaveEventsDisabled
        // returns true.
        boolean isLoadFinish = AnalysisSdk.getInstance().isSaveEventsDisabled();
        if (!AnalyticsTracker.getInstance().isPermitReportData()) {
            if (!isLoadFinish) {
                AnalyticsLog.logWarning("event not save when sdk disabled");
                return;
            }
        }
        this.event = getEvent();
        // A null event or one failing Event.check on category, action and value is marked invalid.
        if (this.event == null || !Event.check(this.event.getCategory(), this.event.getAction(), this.event.getValue())) {
            isInvalid = true;
        }
        // A forced task with an invalid event adds nothing but still flushes the cache and runs
        // the send steps.
        if (this.force || !isInvalid) {
            if (!isInvalid) {
                this.eventCache.addEvent(this.event);
            }
            if (AnalyticsLog.isEnabled()) {
                AnalyticsLog.logStatus("EventCache is Full: " + this.eventCache.isFull());
                AnalyticsLog.logStatus("Event flush interval is Over 1 minute: " + this.eventCache.isOverFlushInterval());
            }
            if (!this.force && !this.eventCache.isHighLevelEvent(this.event) && !this.eventCache.isFull() && !this.eventCache.isOverFlushInterval()) {
                AnalyticsLog.logStatus("no need send log: current cache number of events is not enough.");
            } else if (flushCache()) {
                AnalyticsLog.logStatus("flush event success!");
                // When the stop flag is set, the cache has already been flushed but no uploads are
                // scheduled.
                if (!AnalyticsTracker.getInstance().isStopReportData()) {
                    sendByPolicy();
                    sendSessionEvent();
                }
            } else {
                AnalyticsLog.logStatus("flush event error!");
            }
        } else {
            LogHelper.warn("EventSaveTask", "generate event fail.");
        }
    }
}
