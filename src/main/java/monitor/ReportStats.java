package monitor;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Counts report successes and failures in a row.
 */
public class ReportStats {
    private static final ReportStats INSTANCE = new ReportStats();
    private int failures;

    public static ReportStats getInstance() {
        return INSTANCE;
    }

    public synchronized void recordSuccess() {
        failures = 0;
    }

    public synchronized void recordFailure() {
        failures++;
    }

    public synchronized long getRetryDelay() {
        return 0L;
    }

    public synchronized void reset() {
        failures = 0;
    }
}
