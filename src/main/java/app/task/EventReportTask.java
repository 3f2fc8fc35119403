package app.task;

import android.util.Log;

import app.config.ServerConfigStorage;
import app.settings.AppSettings;
import app.schedule.RetryPolicy;
import app.upload.ReportListener;
import app.util.Logger;
import app.util.Priority;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

public class EventReportTask extends ReaperHttpRequestTask {
    
    private Priority priority;
    private EventDbStorage database;
    private ReportListener reporter;
    
    private boolean reportImmediately;
    
    /**
     * 距上次上报是否已超过上报间隔
     */
    private boolean isOverReportInterval() {
        return  AppSettings.getInstance().getLastReportTime() <=(System.currentTimeMillis() - AppSettings.getInstance().getReportInterval());
    }

    @Override
    public void sendRequest() {
        Logger.debug("EventReportTask", "EventReportTask::processHttpRequest");
        Logger.debug("EventReportTask", "isReportImmediately = " + reportImmediately);
        Logger.debug("EventReportTask", "ServerConfigManager.getInstance().readyForReport(priority) = " + ServerConfigStorage.getInstance().isDispatchAllowed(priority));
        Logger.debug("EventReportTask", "isEventEnough(priority) = " + (database.countEventsByPriority(priority) >= ServerConfigStorage.getInstance().getDispatchCount(priority)));
        Logger.debug("EventReportTask", "isOverReportInterval = " + isOverReportInterval());
        if (!reportImmediately &&  (!ServerConfigStorage.getInstance().isDispatchAllowed(priority))) {
            Logger.debug("EventReportTask", "not ready for reporting.");
            Logger.info("no need send log: the priority of current network is traffic off.");
            return;
        }
        
        if (!reportImmediately && (!(database.countEventsByPriority(priority) >= ServerConfigStorage.getInstance().getDispatchCount(priority))) && (!isOverReportInterval())) {
            Logger.debug("EventReportTask", "current number of events is not enough.");
            Logger.info("no need send log: current storage number of events is not enough.");
            return;
        }
        Priority priority = this.priority;
        int flags = -1;//初始为-1

        try {
            Event[] events = database.loadEventsByPriority(priority);
            flags = reporter.report(events);
            if (flags == 0 || flags == -1) {
                Logger.debug("EventReportTask", "no reported event.");
            } else {
                AppSettings.getInstance().recordReport();
                database.deleteEvents(events);
            }
        } catch (Exception e) {
            Log.e("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
        // 上报之后按重试间隔等待
        if (flags != -1) {
        	long delay = RetryPolicy.getInstance().getRetryDelay();
        	if (delay != 0) {
        		try {
					Thread.sleep(delay*1000);
				} catch (InterruptedException e) {
					//重置
					RetryPolicy.getInstance().reset();
					e.printStackTrace();
				}
        	}
		}
    }
    
    public void setDatabase(EventDbStorage database) {
        this.database = database;
    }
    
    public void setReporter(ReportListener reporter) {
        this.reporter = reporter;
    }
    
    public void setPriority(Priority priority) {
        this.priority = priority;
    }
    
    public void setReportImmediately(boolean reportImmediately) {
        this.reportImmediately = reportImmediately;
    }

}
