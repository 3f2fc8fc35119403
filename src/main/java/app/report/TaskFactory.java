/*
 * Creates tasks and wires each one with the shared event storage, report dispatcher and, for save
 * and app-start tasks, the factory itself, so those tasks can later create report and flush tasks
 * through it. Storage and dispatcher are read when a task is created, so the setters must be
 * called first and a later setter call does not change tasks already built.
 */
package app.report;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import analytics3.DbConfig;
import eventreport.ReportManager;

public class TaskFactory {
    public ReportManager dispatcher;
    public EventDbStorage eventStorage;

    public TaskFactory() {
    }

    public void setEventStorage(EventDbStorage storage) {
        this.eventStorage = storage;
    }

    public void setDispatcher(ReportManager dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Runnable createSaveTask(Event event, boolean bForce) {
        EventSaveTask task = new EventSaveTask(bForce);
        task.setEvent(event);
        task.setEventStorage(this.eventStorage);
        task.setTaskFactory(this);
        return task;
    }

    public Runnable createAppStartTask() {
        AppStartSendTask task = new AppStartSendTask();
        task.setEventStorage(this.eventStorage);
        task.setTaskFactory(this);
        return task;
    }

    public Runnable createInitialTask(Context ctx) {
        // Uses the no-arg constructor, so the initial event task is never forced.
        InitialEventSaveTask task = new InitialEventSaveTask();
        task.setContext(ctx);
        task.setEventStorage(this.eventStorage);
        task.setTaskFactory(this);
        return task;
    }

    public Runnable createReportTask(DbConfig.SessionState.Level level, boolean bForce) {
        EventReportTask task = new EventReportTask();
        task.setEventStorage(this.eventStorage);
        task.setPriority(level);
        task.setDispatcher(this.dispatcher);
        // bForce becomes reportImmediately, not the base force flag, so the permission gate in
        // run() still applies.
        task.setReportImmediately(bForce);
        return task;
    }

    public Runnable createFlushTask() {
        // Built with the argument true and given only the storage, not the dispatcher.
        AnalysisUploadTask appTask = new AnalysisUploadTask(true);
        appTask.setEventStorage(this.eventStorage);
        return appTask;
    }
}
