package app.task;

import android.util.Log;

import app.config.ServerConfigStorage;
import app.analytics.AnalyticsSdk;
import monitor.ReportStats;
import eventreport.ReportManager;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

public class EventReportTask extends ReaperHttpRequestTask {
    
    private Level priority;
    private EventDbStorage database;
    private ReportManager reporter;
    
    private boolean reportImmediately;
    
    /**
     * 距上次上报是否已超过上报间隔
     */
    private boolean isOverReportInterval() {
        return  AnalyticsSdk.getInstance().getReportTime() <=(System.currentTimeMillis() - AnalyticsSdk.getInstance().getReportInterval());
    }

    @Override
    public void sendRequest() {
        LogHelper.debug("EventReportTask", "EventReportTask::processHttpRequest");
        LogHelper.debug("EventReportTask", "isReportImmediately = " + reportImmediately);
        LogHelper.debug("EventReportTask", "ServerConfigManager.getInstance().readyForReport(priority) = " + ServerConfigStorage.getInstance().isDispatchAllowed(priority));
        LogHelper.debug("EventReportTask", "isEventEnough(priority) = " + (database.countEventsByPriority(priority) >= ServerConfigStorage.getInstance().getDispatchCount(priority)));
        LogHelper.debug("EventReportTask", "isOverReportInterval = " + isOverReportInterval());
        if (!reportImmediately &&  (!ServerConfigStorage.getInstance().isDispatchAllowed(priority))) {
            LogHelper.debug("EventReportTask", "not ready for reporting.");
            LogHelper.info("no need send log: the priority of current network is traffic off.");
            return;
        }
        
        if (!reportImmediately && (!(database.countEventsByPriority(priority) >= ServerConfigStorage.getInstance().getDispatchCount(priority))) && (!isOverReportInterval())) {
            LogHelper.debug("EventReportTask", "current number of events is not enough.");
            LogHelper.info("no need send log: current storage number of events is not enough.");
            return;
        }
        int flags = -1;//初始为-1

        try {
            Event[] events = database.loadEventsByPriority(priority);
            flags = reporter.report(events);
            if (flags == 0 || flags == -1) {
                LogHelper.debug("EventReportTask", "no reported event.");
            } else {
                AnalyticsSdk.getInstance().markReportTime();
                database.deleteEvents(events);
            }
        } catch (Exception e) {
            Log.e("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
        // 上报之后按重试间隔等待
        if (flags != -1) {
        	long delay = ReportStats.getInstance().getRetryDelay();
        	if (delay != 0) {
        		try {
					Thread.sleep(delay*1000);
				} catch (InterruptedException e) {
					//重置
					ReportStats.getInstance().reset();
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
        	}
		}
    }
    
    public void setDatabase(EventDbStorage database) {
        this.database = database;
    }
    
    public void setReporter(ReportManager reporter) {
        this.reporter = reporter;
    }
    
    public void setPriority(Level priority) {
        this.priority = priority;
    }
    
    public void setReportImmediately(boolean reportImmediately) {
        this.reportImmediately = reportImmediately;
    }

}
