package app.schedule;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 */
public class ScheduleHelper {
    private static final ScheduleHelper INSTANCE = new ScheduleHelper();

    public static ScheduleHelper getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return false;
    }

    public void schedule() {
    }
}
