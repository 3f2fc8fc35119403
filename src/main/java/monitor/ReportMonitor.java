package monitor;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.Event;

import analytics3.LogHelper;
import app.analytics.AnalyticsSdk;
import app.config.ServerConfigStorage;
import storage.StorageManager;

/**
 * Records each report as an Analysis row (report time, first and last event time, event count,
 * reply code, network type) while the server's AnalysisSend is on; UploadAnalysisTask posts the
 * rows to statis.
 */
public class ReportMonitor {

    private static final ReportMonitor instance = new ReportMonitor();

    private String reportTime;
    private long startTime;
    private long endTime;
    private int count;
    private int networkType;
    private String exceptionName;

    public static ReportMonitor getInstance() {
        return instance;
    }

    /** Statis is due when AnalysisSend is on and a report interval passed since the last upload. */
    public boolean shouldSchedule() {
        AnalyticsSdk sdk = AnalyticsSdk.getInstance();
        return ServerConfigStorage.getInstance().isAnalysisSendEnabled()
                && System.currentTimeMillis() - sdk.getLastAnalysisTime() >= sdk.getReportInterval();
    }

    public synchronized void recordEvent(Event event, String reportTime) {
        long time = event.getEventTime();
        if (!reportTime.equals(this.reportTime)) {
            this.reportTime = reportTime;
            startTime = time;
            endTime = time;
            exceptionName = null;
        }
        startTime = Math.min(startTime, time);
        endTime = Math.max(endTime, time);
    }

    public synchronized void recordBatch(int count, int networkType, String reportTime) {
        if (!reportTime.equals(this.reportTime)) {
            this.reportTime = reportTime;
            startTime = endTime = Long.parseLong(reportTime);
            exceptionName = null;
        }
        this.count = count;
        this.networkType = networkType;
    }

    /** The reply code (600-605 for failures without one) completes the report's row. */
    public synchronized void setResponseCode(int code) {
        if (reportTime == null || !ServerConfigStorage.getInstance().isAnalysisSendEnabled()) {
            return;
        }
        try {
            StorageManager.getInstance().getEventDatabase().getAnalysisDao().insertOrReplace(
                    new Analysis(reportTime, startTime, endTime, count, code, networkType, null, null));
        } catch (Exception e) {
            LogHelper.exception("ReportMonitor", "save analysis fail. " + e.getMessage(), e);
        }
    }

    public synchronized void setExceptionName(String name) {
        this.exceptionName = name;
    }

    public synchronized void recordError() {
        LogHelper.warn("ReportMonitor", "report " + reportTime + " failed: " + exceptionName);
    }
}
