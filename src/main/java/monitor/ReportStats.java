package monitor;

/**
 * Counts report failures in a row; EventReportTask waits getRetryDelay() seconds after a report,
 * longer the more reports failed in a row.
 */
public class ReportStats {

    private static final ReportStats instance = new ReportStats();
    private static final long MAX_DELAY = 300;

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

    /** 0 after a success; 1, 2, 4 ... seconds (at most 300) after failures in a row. */
    public synchronized long getRetryDelay() {
        if (failures == 0) {
            return 0;
        }
        return Math.min(1L << Math.min(failures - 1, 16), MAX_DELAY);
    }

    public synchronized void reset() {
        failures = 0;
    }
}
