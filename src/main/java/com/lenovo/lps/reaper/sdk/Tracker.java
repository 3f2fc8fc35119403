/*
 * Records analytics events through a single shared instance that holds the context, the event
 * storage and the SDK's on/off flags. init or initWithDeviceId must run first: they initialize
 * storage and the task factory, install a chained uncaught-exception handler, start a session and
 * queue startup tasks. Every event method builds its parameters and a fixed category, then calls
 * track. track checks initialization and server config, merges explicit or one-shot global
 * parameters, resolves a priority, truncates fields and saves the event. The save runs inline or
 * is queued on TaskHandler at priority 1. Until initialization succeeds, track only logs an error
 * and drops the pending global parameters.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import storage.StorageManager;

import analytics2.EventParams;

import app.analytics.AnalyticsSdk;

import sync.SyncManager;

import app.config.ServerConfigStorage;

import java.util.Map;

import app.telemetry.ReaperAppManager;
import app.device.AppUsageStatistics;
import app.telemetry.DeviceIdentify;
import app.telemetry.NetworkState;

import app.task.AppOnlineConfigurationUpdateTask;
import app.task.ConfigurationUpdateTask;
import app.task.EventSaveTask;
import app.task.OtherAppDataTask;
import app.task.TaskFactory;
import app.task.TaskHandler;

import app.util.DetectType;
import analytics3.BuildInfo;
import app.util.FileUtil;
import analytics3.StringUtils;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;
import analytics3.SystemPropertyReader;

public final class Tracker {
	/**
	 * Created eagerly, so getInstance always returns the same object without locking.
	 */
	private static Tracker instance = new Tracker();
	/**
	 * Holds the application context set by init or initWithDeviceId; track reads the package name
	 * from it.
	 */
	Context context;
	/**
	 * Null until initialize assigns it from storage; scheduleTasks and getEventCount depend on
	 * that having happened.
	 */
	EventDbStorage database;
	AppUsageStatistics usageStatistics;

	private ReaperAppManager stateManager = ReaperAppManager.getInstance();
	private ServerConfigStorage preferences = ServerConfigStorage.getInstance();
	private TaskFactory taskFactory;

	/**
	 * Set to 1 here and to 0 only by init(). initWithDeviceId does its work only while this is 1, and
	 * trackPageResume refreshes expired sessions only once it is 0.
	 */
	private int initStage = 1;
	/**
	 * Cleared by initialize when the SDK does not permit traffic; enable and disable toggle it,
	 * and here it is only read by isEnabled.
	 */
	private boolean enabled = true;
	private boolean eventReportStopped = false;
	private boolean transferEnabled = true;
	/**
	 * Set while init or initWithDeviceId runs and cleared in finally, so an overlapping call returns at
	 * once. unInitialize also clears it.
	 */
	private volatile boolean running = false;
	/**
	 * One-shot parameters from addGlobalParam; the next track call without its own parameters
	 * copies and clears them. A call that passes explicit parameters leaves them for a later
	 * event.
	 */
	private EventParams globalParams = new EventParams();

	private final StorageManager storage = StorageManager.getInstance();

	private Tracker() {
	}

	/**
	 * Resets the session-ready state, queues a QueueDrainer at priority 3 and starts a new
	 * session; the init paths and trackPageResume call it.
	 */
	private void scheduleTasks() {
		database.resetSessionReady();
		TaskHandler.getInstance().submit(3, new QueueDrainer(this));
		stateManager.startSession();
	}

	//按照发送方式提交上传分析任务
	private void scheduleInitialTask() {
		int sendMode = AnalyticsSdk.getInstance().getSendType();
		int sendType = preferences.getSendType();
		// A server sendType of 1 forces the analysis upload and the app-start send of the stored
		// events. A sendType of -1 leaves the decision to the local send mode.
		if (sendType == 1 || (sendType == -1 && sendMode == 1)) {
			TaskHandler.getInstance().submit(3,
					taskFactory.newUploadAnalysisTask());
			TaskHandler.getInstance().submit(3, taskFactory.newCacheTask());
		}
	}

	//Tracker的单例实现
	static Tracker getInstance() {
		return instance;
	}

	//初始化存储、任务工厂和全局异常处理
	private synchronized void initialize() {
		try {
			if (stateManager.isInitialized()) {
				return;
			}
			LogHelper.status("analytics sdk is initializing");
			LogHelper.divider("----########################----");
			LogHelper.title("[sdk instruction]");
			LogHelper.info("thanks for using Avatar analytics sdk!");
			LogHelper.title("[log instruction]");
			LogHelper.info("[call] means you called the api");
			LogHelper.info("[status] report the analytics sdk status");
			LogHelper.info("[info] some useful info, for instance, the manifest config");
			LogHelper.info("[warning] attention please, which may cause the unexpected result");
			LogHelper.info("[error] something error happened, fix it");
			LogHelper.title("[debug instraction]");
			LogHelper.info("call api: showLog(true) , then you can watch the \"AnalyticsTrackerLog\" Tag for debug infomation.");
			LogHelper.divider("----########################----");
			storage.init(context);
			database = storage.getEventDatabase();
			taskFactory = storage.getTaskFactory();
			if (!AnalyticsSdk.getInstance().isPermitTraffic()) {
				this.enabled = false;
			}
			if (!this.stateManager.isInitialized()) {
				Thread.UncaughtExceptionHandler handler = Thread
						.getDefaultUncaughtExceptionHandler();
				// The previous default handler is passed on, so it can still be reached after the
				// tracker's own handling.
				Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler(
						this, handler));
			}
			LogHelper.status("initialize finished");
			// Reached only if nothing above threw; after a failure the state stays uninitialized,
			// so a later init tries again.
			stateManager.markInitialized();
		} catch (Exception e) {
			LogHelper.error("error occured when initital. check configuration please.");
			Log.e("AnalyticsTrackerLog", "[error]");
			// A null exception message is logged as an empty string.
			String message = e.getMessage() == null ? "" : e.getMessage();
			if (LogHelper.isDebug())
				Log.e("AnalyticsTrackerLog", message, e);
			else
				Log.e("AnalyticsTrackerLog", message);
			LogHelper.exception("AnalyticsTracker", e.getMessage(), e);
		}
	}

	//提交初始事件
	private void trackInitialEvent() {
		if (!AnalyticsSdk.getInstance().isInitialEvent()) {
			return;
		}
		// The init task is queued only when initialized and enabled by server config; otherwise
		// the log names the reason.
		if ((stateManager.isInitialized()) && (preferences.isSdkEnabled())) {
			LogHelper.status("trackInitialEvent: category=__INITIAL__");
			TaskHandler.getInstance().submit(1,
					taskFactory.newInitTask(this.context));
		} else if (!preferences.isSdkEnabled()) {
			LogHelper.warning("server config analytics sdk disabled");
		} else {
			LogHelper.error("analytics sdk need initialize first");
		}
	}

	//字符串超过length个字符时，只取前length个字符，忽略异常
	private String truncate(String value, int length) {
		try {
			if ((value != null) && (value.length() > length)) {
				Log.e("AnalyticsTracker",
						"Each length of parameters value should less than 128 character, or will be CUT");
				value = value.substring(0, length);
			}
		} catch (Exception e) {
		}
		return value;
	}

	//跟踪异常数据，生成事件
	final void trackThrowable(Throwable throwable, int piriority) {
		// Only priorities 0 and 1 are accepted; any other value is dropped without a log.
		if ((throwable == null) || ((piriority != 0) && (piriority != 1))) {
			if (throwable == null) {
				LogHelper.error("throwable is null");
			}
			return;
		}
		// Walks to the innermost cause, so a RuntimeException wrapping an IOException is recorded
		// under "java.io.IOException".
		while ((throwable != null) && (throwable.getCause() != null)) {
			throwable = throwable.getCause();
		}
		if (throwable == null)
			return;
		String category = throwable.getClass().getName();
		String action = throwable.getMessage();
		if (category.length() == 0) {
			return;
		}
		StringBuilder buffer = new StringBuilder(4096);
		// A null throwable message is written as the text "null" by StringBuilder.
		buffer.append(action).append("\n");
		for (StackTraceElement element : throwable.getStackTrace()) {
			buffer.append(element.getClassName()).append(".")
					.append(element.getMethodName()).append("() ")
					.append(element.getFileName()).append(":")
					.append(element.getLineNumber()).append("\n");
		}
		// The message plus one line per stack frame is cut to at most 4096 characters.
		if (buffer.length() >= 4096) {
			buffer.setLength(4096);
		}

		// The priority number travels as the event value; the event itself is always stored at
		// LV0. An uncaught throwable (0) is saved on the crashing thread, before the previous
		// handler ends the process.
		track("__THROWABLE__", category, buffer.toString(), piriority,
				Level.LV0, null, piriority == 0);
	}

	void enable() {
		this.enabled = true;
	}

	/**
	 * Clears the running guard, flushes the pending events (on this thread when sync is true) and
	 * refreshes the sync manager.
	 */
	void unInitialize(boolean sync) {
		this.running = false;
		flush(sync);
		SyncManager.getInstance(this.context).refresh();
	}

	//开启上报事件
	void enableTransfer() {
		this.transferEnabled = true;
	}

	/**
	 * Queued at priority 0 only when the network is connected; otherwise it is only logged.
	 */
	void updateOnlineConfiguration(boolean force) {
		if (NetworkState.isConnected())
			TaskHandler.getInstance().submit(0,
					new AppOnlineConfigurationUpdateTask(force));
		else
			LogHelper.warning("network is offline");
	}

	boolean isEnabled() {
		return this.enabled;
	}

	boolean isTransferEnabled() {
		return this.transferEnabled;
	}

	boolean isEventReportStopped() {
		return this.eventReportStopped;
	}

	void stopEventReport() {
		this.eventReportStopped = true;
	}

	//判断是否拥有权限，是否超过12小时，提交AppUsageTask，记录本次跟踪时间
	void trackAppUsage() {
		boolean hasPermission = FileUtil.hasPermission(this.context,
				"android.permission.PACKAGE_USAGE_STATS");
		if (!hasPermission) {
			LogHelper.error("has no permission of tracking usage data.");
			return;
		}
		if (!preferences.isTrackAppUsageDue()) {
			LogHelper.error("trackAppUsageData only can be invoked once per 12 hours.");
			return;
		}

		TaskHandler.getInstance().submit(0, new UploadTask(this));
		preferences.saveTrackAppUsageTime();
	}

	/**
	 * Returns -1 before initialization; otherwise it returns the sum of the LV0 and LV1 event
	 * counts.
	 */
	int getEventCount() {
		if (!this.stateManager.isInitialized()) {
			LogHelper.error("analytics sdk need initialize first");
			return -1;
		}
		int count1 = this.database.countEventsByPriority(Level.LV0);
		int count2 = this.database.countEventsByPriority(Level.LV1);
		LogHelper.debug("AnalyticsTracker", "num1: " + count1);
		LogHelper.debug("AnalyticsTracker", "num2: " + count2);
		return count1 + count2;
	}

	/**
	 * Ignored before initialization.
	 */
	void setSendType(int sendType) {
		if (!this.stateManager.isInitialized()) {
			return;
		}
		AnalyticsSdk.getInstance().setSendType(sendType);
	}

	void addGlobalParam(int position, String key, String value) {
		this.globalParams.putCustom(position, key, value);
	}

	/**
	 * The running flag makes an overlapping call return at once. initialize must come before
	 * scheduleTasks and trackInitialEvent, because they use the database and task factory it
	 * assigns. Exceptions are logged at info level and swallowed.
	 */
	void init(Context context) {
		if (running) {
			return;
		}
		running = true;
		try {
			this.context = context.getApplicationContext();
			// Setting the stage to 0 blocks initWithDeviceId from then on and lets trackPageResume
			// refresh sessions.
			this.initStage = 0;
			initialize();
			scheduleTasks();
			trackInitialEvent();
			scheduleInitialTask();
			SyncManager.getInstance(this.context).start();
		} catch (Exception e) {
			LogHelper.info(e.toString());
		} finally {
			running = false;
		}
	}

	/**
	 * Does its work only while initStage is 1, that is before init has run. It leaves the stage at
	 * 1, so a repeat call runs scheduleTasks and the startup submissions again, while initialize
	 * itself returns early.
	 */
	void initWithDeviceId(Context context, String deviceId, String deviceIdType) {
		if (running) {
			return;
		}
		running = true;
		try {
			Context appContext = context.getApplicationContext();
			this.context = appContext;
			if (initStage == 1) {
				DeviceIdentify identify = null;
				// When both device id and id type are given, the device identity is built without
				// preferences.
				if (deviceId != null && deviceIdType != null) {
					identify = DeviceIdentify.getInstanceWithFlag(appContext);
				} else {
					identify = DeviceIdentify.getInstance(appContext);
				}
				// The supplied id and type are set in both branches, even when one of them is
				// null.
				identify.setAppDeviceId(deviceId, deviceIdType);
				initialize();
				scheduleTasks();
				trackInitialEvent();
				scheduleInitialTask();
				SyncManager.getInstance(this.context).start();
			}
		} catch (Exception e) {
			LogHelper.info(e.toString());
		} finally {
			running = false;
		}
	}

	/**
	 * Only records the start; trackDuration and trackElapsed later read the elapsed time for the
	 * same action.
	 */
	void trackEventBegin(String action) {
		if ((action == null) || (action.length() == 0)) {
			LogHelper.error("eventAction is empty");
			return;
		}
		this.stateManager.recordEventBegin(action);
	}

	/**
	 * Negative values are rejected; the label carries the duration the state manager measured for
	 * this action.
	 */
	void trackDuration(String action, double value) {
		if ((action == null) || (action.length() == 0)) {
			LogHelper.error("eventAction is empty");
			return;
		}
		if (value < 0D) {
			LogHelper.error("dataLength < 0");
			return;
		}
		track("__DURA__", action, String.valueOf(this.stateManager.getEventDuration(action)), value, null, null, false);
	}

	/**
	 * immediately selects the synchronous path, which the crash handling uses through
	 * trackThrowable.
	 */
	void track(String category, String action, String label, double value, Level priorityValue, EventParams paramMap, boolean immediately) {
		if (stateManager.isInitialized()) {
			// Synchronous saves skip the config-update checks, so no network tasks are queued from
			// that path.
			if (!immediately) {
				if (NetworkState.isConnected()) {
					if (preferences.isConfigUpdateDue()) {
						TaskHandler.getInstance().submit(2, new ConfigurationUpdateTask());
					}
					if (preferences.isAppUpdateDue()) {
						TaskHandler.getInstance().submit(0, new AppOnlineConfigurationUpdateTask(false));
					}
				}
			}
			// Each rejected event also discards the pending global parameters, so they never leak
			// into a later event.
			if (!preferences.isSdkEnabled()) {
				globalParams.clear();
				LogHelper.warning("server config analytics sdk disabled");
			} else if (!Event.check(category, action, value)) {
				globalParams.clear();
			} else {
				EventParams paramMapNew = null;
				// Explicit parameters are copied, so later changes by the caller do not affect the
				// stored event.
				if (paramMap == null) {
					if (!globalParams.isEmpty()) {
						paramMapNew = globalParams.copy();
						globalParams.clear();
					}
				} else {
					paramMapNew = paramMap.copy();
				}
				// A priority from StringUtils wins; otherwise the server config's per-category/action
				// priority applies.
				priorityValue = StringUtils.resolveEventLevel(category, priorityValue);
				if (priorityValue == null) {
					priorityValue = preferences.getEventPriority(category, action);
				}
				// Debug builds add OS version details, and create a parameter map if the event had
				// none.
				if (BuildInfo.getDebugEnabled()) {
					if (paramMapNew == null) {
						paramMapNew = new EventParams();
					}
					paramMapNew.putExtra("interOsVersion", BuildInfo.getInternalVersion());
					paramMapNew.putExtra("extOsVersion", SystemPropertyReader.getSystemProperty("ro.build.display.id", "none"));
				}
				AnalyticsSdk manager = AnalyticsSdk.getInstance();
				// Category and action are limited to 128 characters and the label to 5120.
				category = truncate(category, 128);
				action = truncate(action, 128);
				label = truncate(label, 5120);
				Event event = new Event(context.getPackageName(), manager.getApplicationToken(), category, action, label,
						value, manager.getSessionId(), manager.getSessionKey(), priorityValue, paramMapNew);
				if (LogHelper.isVerbose()) {
					LogHelper.verbose("AnalyticsTracker", "category = " + category + " action = " + action);
				}
				Runnable task = taskFactory.newEventTask(event, false);
				// A synchronous save runs the task on this thread; otherwise it is queued at
				// priority 1.
				if (immediately) {
					((EventSaveTask) task).run();
				} else {
					TaskHandler.getInstance().submit(1, task);
				}
			}
		} else {
			LogHelper.error("analytics sdk need initialize first");
			globalParams.clear();
		}
	}

	/**
	 * Slot 1 maps the view name to its measured page duration, and value 3 marks a pause, against
	 * 2 for a resume.
	 */
	void trackPagePause(String viewName, String refer, Map params) {
		EventParams paramMap = new EventParams();
		if (params != null) {
			paramMap.putAllExtras(params);
		}
		paramMap.putCustom(1, viewName, String.valueOf(stateManager.getPageDuration(viewName)));
		paramMap.putCustom(2, "PAGE_QUEUE_NO", String.valueOf(stateManager.getVisits()));
		if (refer != null) {
			paramMap.putCustom(3, "FRAME_PAGE", refer);
		}
		track("__PAGEVIEW__", viewName, null, 3D, null, paramMap, false);
	}

	void trackUrl(String urlString, String distribution, DetectType detectType) {
		if ((this.stateManager.isInitialized()) && (this.preferences.isSdkEnabled())) {
			if ((urlString == null) || (urlString.length() == 0)) {
				LogHelper.error("detectUrl is empty");
				return;
			}
			TaskHandler.getInstance().submit(
					1,
					this.taskFactory
							.newDetectTask(urlString, distribution, detectType));
			return;
		}
		if (!this.preferences.isSdkEnabled()) {
			LogHelper.warning("server config analytics sdk disabled");
		} else
			LogHelper.error("analytics sdk need initialize first");
	}

	void trackError(Throwable throwable) {
		trackThrowable(throwable, 1);
	}

	/**
	 * Queues two report tasks at priority 2, first LV0 and then LV1.
	 */
	void dispatch(boolean immediately) {
		if (!this.stateManager.isInitialized()) {
			LogHelper.error("analytics sdk need initialize first");
			return;
		}
		TaskHandler.getInstance().submit(
				2, this.taskFactory.newReportTask(Level.LV0, immediately));
		TaskHandler.getInstance().submit(
				2, this.taskFactory.newReportTask(Level.LV1, immediately));
	}

	void disable() {
		this.enabled = false;
	}

	/**
	 * Uses value -1, which trackDuration would reject, to record an elapsed time with no caller
	 * value.
	 */
	void trackElapsed(String name) {
		if ((name == null) || (name.length() == 0)) {
			LogHelper.error("eventAction is empty");
			return;
		}
		track("__DURA__", name, String.valueOf(this.stateManager.getEventDuration(name)), -1D,
				null, null, false);
	}

	void trackPageResume(String name, String refer, Map params) {
		// Sessions are refreshed only after init(); after initWithDeviceId the stage stays 1, so
		// this never runs.
		if ((this.initStage == 0) && (this.stateManager.isTimeToAddSessionVisits())) {
			scheduleTasks();
		}
		this.stateManager.trackPageView(name);

		EventParams paramMap = new EventParams();
		if (params != null) {
			paramMap.putAllExtras(params);
		}
		paramMap.putCustom(2, "PAGE_QUEUE_NO", String.valueOf(this.stateManager.getVisits()));
		if (refer != null) {
			paramMap.putCustom(3, "FRAME_PAGE", refer);
		}
		paramMap.putCustom(4, "USER_ACTION_QUEUE_NO",
				String.valueOf(this.stateManager.getPageVisits()));

		track("__PAGEVIEW__", name, null, 2D, null, paramMap, false);
	}

	void startUpload(boolean standAlone) {
		boolean isNetworkAvailable = NetworkState.isConnected();
		if (isNetworkAvailable) {
			Thread thread;
			if (standAlone) {
				// A stand-alone upload always runs. The other-app upload runs only when stored app
				// infos exist. Both run on a new thread, not on TaskHandler.
				thread = new Thread(new OtherAppDataTask(context, true));

			} else {
				if (preferences.getAppInfos() != null
						&& preferences.getAppInfos().size() > 0) {
					thread = new Thread(new OtherAppDataTask(context, false));
				} else {
					return;
				}
			}
			thread.start();
		} else {
			LogHelper.status("network is offline");
		}
	}
	
	
	//禁用上报事件
	void disableTransfer() {
		this.transferEnabled = false;
	}

	/**
	 * Bumps the page-visit counter before reading it into slot 4. The caller's category becomes
	 * the event action and its action becomes the label, under the fixed category "__NEWUA__".
	 */
	void trackUserAction(String category, String action, Map paramMap) {
		this.stateManager.incrementPageVisits();
		EventParams param = new EventParams();
		if (paramMap != null) {
			param.putAllExtras(paramMap);
		}
		param.putCustom(4, "USER_ACTION_QUEUE_NO",
				String.valueOf(this.stateManager.getPageVisits()));
		track("__NEWUA__", category, action, 4D, null, param, false);
	}

	//直接执行任务，或提交到队列中执行
	void flush(boolean sync) {
		// Unlike track, the save task here is built without an event.
		Runnable task = taskFactory.newEventTask(null, true);
		// A sync flush runs on the caller's thread; otherwise it is queued at priority 1.
		if (sync)
			((EventSaveTask) task).run();
		else
			TaskHandler.getInstance().submit(1, task);
	}
}
