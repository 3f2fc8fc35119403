package monitor;

/**
 * Counts report failures in a row; EventReportTask waits getRetryDelay() seconds after a report,
 * longer the more reports failed in a row.
 */
public class ReportStats {

    private static final ReportStats instance = new ReportStats();
    private static final long MAX_DELAY = 3;

    private int failures;

    public static ReportStats getInstance() {
        return instance;
    }

    public synchronized void recordSuccess() {
        failures = 0;
    }

    public synchronized void recordFailure() {
        failures++;
    }

    /** 0 after a success; a second per failure in a row, at most 3 (the report pool waits it out). */
    public synchronized long getRetryDelay() {
        return Math.min(failures, MAX_DELAY);
    }

    public synchronized void reset() {
        failures = 0;
    }
}
