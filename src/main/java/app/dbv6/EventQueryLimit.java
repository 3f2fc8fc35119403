package app.dbv6;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * How many events one load of an old-format data file may read.
 */
public class EventQueryLimit {
    private final int limit;

    public EventQueryLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
