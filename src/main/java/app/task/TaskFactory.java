/*
 * Builds the Runnables for each kind of task, wiring each one to the shared event database and,
 * for report tasks, to the reporter. setDatabase and setReporter must be called before the
 * builders, or the tasks get null. The detect, event-save and init tasks and the cache task
 * receive this factory as their event builder.
 */
package app.task;

import android.content.Context;

import eventreport.ReportManager;
import app.util.DetectType;
import analytics3.DbConfig.SessionState.Level;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

/**
 * @FileName: app.task.TaskFactory.java
 * @Description: TaskFactory, 产生各种的任务
 */
public class TaskFactory {
	/**
	 * Reporter handed to every report task; it is set through setReporter.
	 */
	private ReportManager reporter;
	/**
	 * One database shared by every task this factory builds.
	 */
	private EventDbStorage database;

	public Runnable newUploadAnalysisTask() {
		// The constructor flag is true, which UploadAnalysisTask names ignoreTrafficPermission.
		UploadAnalysisTask  analysisTask = new UploadAnalysisTask(true);
		analysisTask.setDatabase(database);
		return analysisTask;
	}

	public Runnable newCacheTask() {
		AppStartSendTask task = new AppStartSendTask();
		// DB
		task.setDatabase(database);
		task.setEventBuilder(this);
		return task;
	}

	public Runnable newInitTask(Context context) {
		InitialEventSaveTask task = new InitialEventSaveTask(false);

		task.setContext(context);
		// DB
		task.attachDatabase(database);
		task.setEventBuilder(this);

		return task;
	}
	
	/**
	 * The event is fixed at build time; toDb is passed straight to EventSaveTask.
	 */
	public Runnable newEventTask(Event event, boolean toDb) {

		// EventSaveTask
		EventSaveTask task = new EventSaveTask(toDb);
		// Event
		task.setEvent(event);
		// DB
		task.attachDatabase(database);
		task.setEventBuilder(this);

		return task;
	}
	
	public Runnable newDetectTask(String target, String port, DetectType type) {

		// NetworkDetectTask
		NetworkDetectTask task = new NetworkDetectTask(false);
		task.setType(type);
		task.setTarget(target, port);
		// DB
		task.attachDatabase(database);
		task.setEventBuilder(this);
		
		return task;
	}
	
	/**
	 * The priority level is set on the task, and reportAll becomes its report-immediately flag.
	 */
	public Runnable newReportTask(Level lv, boolean reportAll) {
		// EventReportTask
		EventReportTask task = new EventReportTask();
		// DB
		task.setDatabase(database);
		task.setPriority(lv);
		task.setReporter(reporter);
		task.setReportImmediately(reportAll);
		return task;
	}

	public void setDatabase(EventDbStorage database) {
		this.database = database;
	}

	public void setReporter(ReportManager reporter) {
		this.reporter = reporter;
	}
}
