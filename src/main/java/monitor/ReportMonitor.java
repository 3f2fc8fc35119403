package monitor;

import com.lenovo.lps.reaper.sdk.db.Event;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Keeps the outcome of the last report.
 */
public class ReportMonitor {
    private static final ReportMonitor INSTANCE = new ReportMonitor();
    private int responseCode;
    private String exceptionName;

    public static ReportMonitor getInstance() {
        return INSTANCE;
    }

    public boolean shouldSchedule() {
        return false;
    }

    public synchronized void recordEvent(Event event, String reportTime) {
    }

    public synchronized void recordBatch(int count, int networkType, String reportTime) {
    }

    public synchronized void setResponseCode(int code) {
        this.responseCode = code;
    }

    public synchronized void setExceptionName(String name) {
        this.exceptionName = name;
    }

    public synchronized void recordError() {
    }
}
