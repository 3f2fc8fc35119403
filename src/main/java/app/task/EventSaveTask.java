package app.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventCache;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import app.config.ServerConfigStorage;
import app.telemetry.NetworkState;
import monitor.ReportMonitor;
import app.schedule.ScheduleHelper;
import app.analytics.AnalyticsSdk;
import app.telemetry.ScreenState;
import app.telemetry.ReaperAppManager;
import analytics3.DbConfig;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

/**
 * 事件写入存储调用
 */
public class EventSaveTask implements Runnable {

	private boolean forceSave;// 用于强制写入到本地

	/**
	 * 事件缓存
	 */
	private EventCache eventCache = EventCache.getInstance();

	/**
	 * 数据库访问
	 */
	private EventDbStorage database = null;

	/**
	 * 任务工厂，提供了创建各种任务实例的方法
	 */
	private TaskFactory eventBuilder;

	/**
	 * 当前待写入的事件
	 */
	private Event event;

	protected Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * 数据库连接
	 * 
	 * @param database
	 */
	public synchronized void attachDatabase(EventDbStorage database) {
		this.database = database;
		eventCache.setStorage(database);
	}

	public void setEventBuilder(TaskFactory eventBuilder) {
		this.eventBuilder = eventBuilder;
	}

	public EventSaveTask(boolean forceSave) {
		this.forceSave = forceSave;
	}

	/**
	 * 发送间歇多次的算法
	 */
	private synchronized void sendIntervalEvents() {
		boolean isReady = false;
		if (NetworkState.isConnected()
				&& !AnalyticsSdk.getInstance().isCustomDispatch()) {
			isReady = true;
		}

		boolean sendFlag = true;
		if (!ScreenState.isScreenOn(AnalyticsSdk.getInstance()
				.getContext())
				&& (ScreenState.isScreenOn(AnalyticsSdk.getInstance()
						.getContext()) || AnalyticsSdk.getInstance()
						.isScreenOffNoTraffic())) {
			sendFlag = false;
		}

		boolean scheduleReady = ScheduleHelper.getInstance().isReady() && sendFlag;

		if (isReady && !forceSave && scheduleReady) {
			ScheduleHelper.getInstance().schedule();
			int countEvent0 = database.countEventsByPriority(Level.LV0);
			int countEvent1 = database.countEventsByPriority(Level.LV1);

			long sessionTime = ReaperAppManager.getInstance().getSessionElapsed();
			int[] sendNum = { 1, 1 };

			if (sessionTime / (60 * 1000) >= 1
					&& sessionTime / (60 * 1000) <= 30) {
				sendNum[0] = DbConfig.BatchLimits.sizeFactors[0];
				sendNum[1] = DbConfig.BatchLimits.countFactors[0];
			} else if (sessionTime / (60 * 1000) > 30
					&& sessionTime / (60 * 1000) <= 240) {
				sendNum[0] = DbConfig.BatchLimits.sizeFactors[1];
				sendNum[1] = DbConfig.BatchLimits.countFactors[1];
			} else if (sessionTime / (60 * 1000) > 240
					&& sessionTime / (60 * 1000) <= 960) {
				sendNum[0] = DbConfig.BatchLimits.sizeFactors[2];
				sendNum[1] = DbConfig.BatchLimits.countFactors[2];
			} else {
				sendNum[0] = DbConfig.BatchLimits.sizeFactors[3];
				sendNum[1] = DbConfig.BatchLimits.countFactors[3];
			}

			/** 每300个事件为一次上报，据此计算需要发送的次数 */
			int countEvent00 = (countEvent0 % 300 > 0 ? countEvent0 / 300 + 1
					: countEvent0 / 300);
			int countEvent11 = (countEvent1 % 300 > 10 ? countEvent1 / 300 + 1
					: countEvent1 / 300);

			sendNum[0] = Math.min(countEvent00, sendNum[0]);
			sendNum[1] = Math.min(countEvent11, sendNum[1]);

			sendNum[0] = sendNum[0] + 1;
			sendNum[1] = (int) (sendNum[1] * 1.3);

			for (int i = 0; i < sendNum[0]; i++) {
				TaskHandler.getInstance().submit(
						2,
						eventBuilder.newReportTask(Level.LV0, false));
			}
			for (int i = 0; i < sendNum[1]; i++) {
				TaskHandler.getInstance().submit(
						2,
						eventBuilder.newReportTask(Level.LV1, false));
			}
			LogHelper.info("InterVal Send level0 = " + sendNum[0] + " level1 = "
					+ sendNum[1]);
		}
	}

	private boolean flushCache() {
		boolean state = false;

		if (eventCache.isStorageFull()) {// 如果储存空间不足 则清理本地日志缓存
			eventCache.clearEvents();
			state = true;
		} else {
			state = eventCache.flush();
		}
		return state;
	}

	/**
	 * 1)把当前事件添加到缓存事件集合中，满足写入条件时把所有的缓存事件存到本地
	 * 2）禁止上传日志且SDK未启动时，就不存储事件 3）根据不同的监控上传时机，选择不同的上传途径 4）通过网络调度，提交事件数据上传任务
	 */
	@Override
	public void run() {
		boolean sdkStarted = AnalyticsSdk.getInstance().isSaveEventsDisabled();
		if (!AnalyticsTracker.getInstance().isPermitReportData() && !sdkStarted) {// 禁止上传日志且SDK未启动时，就不存储事件
			LogHelper.verbose("event not save when sdk disabled");
			return;
		}
		boolean illegal = false;// 标记该事件是否不合法
		Event event = getEvent();
		this.event = event;
		if (event != null) {
			illegal = !Event.check(event.getCategory(), event.getAction(),
					event.getValue());
		} else {
			illegal = true;
		}
		// 非强制写入且该事件不合法
		if (!forceSave && illegal) {
			LogHelper.warn("EventSaveTask", "generate event fail.");
			return;
		}

		if (!illegal) {// 把事件添加到缓存事件集合中
			eventCache.addEvent(event);
		}

		if (LogHelper.isDebugEnabled()) {
			boolean isShouldFlush = eventCache.shouldFlushByCount();
			LogHelper.info("EventCache is Full: " + isShouldFlush);
			boolean TimeToFlush = eventCache.isTimeToFlush();
			LogHelper.info("Event flush interval is Over 1 minute: "
					+ TimeToFlush);
		}
		// 强制写入或者是当前事件属于精度最高的
		// 或缓存数据已满
		// 或已到flush的时间间隔
		if (forceSave || eventCache.isHighestPriority(event)
				|| eventCache.shouldFlushByCount() || eventCache.isTimeToFlush()) {

			if (flushCache()) {
				LogHelper.info("flush event success!");
				if (AnalyticsTracker.getInstance().isStopReportData()) {
					return;//如果不上传数据 则中断
				}
				// 重置flush计时
				eventCache.resetFlushTimer();
				int sendType = AnalyticsSdk.getInstance().getSendType();
				int serverType = ServerConfigStorage.getInstance().getSendType();
				if (serverType == 1 || (serverType == -1 && sendType == 1)) {
					LogHelper.info("App Start Send, Now not send");
				} else if (serverType == 2
						|| (serverType == -1 && sendType == 2)) {
					sendIntervalEvents();
				} else {
					if (NetworkState.isConnected()
							&& !AnalyticsSdk.getInstance().isCustomDispatch()
							&& !forceSave) {
						TaskHandler.getInstance().submit(
								2,
								eventBuilder.newReportTask(event
										.getPriority(), false));
						LogHelper.info("In time send");
					}
				}

				if (ReportMonitor.getInstance().shouldSchedule()) {
					AnalyticsSdk.getInstance().markAnalysisTime();
					TaskHandler.getInstance().submit(
							2,
							eventBuilder.newUploadAnalysisTask());
				}
			} else {
				LogHelper.info("flush event error!");
			}
		} else {
			LogHelper.info("no need send log: current cache number of events is not enough.");
			return;
		}
	}
}
