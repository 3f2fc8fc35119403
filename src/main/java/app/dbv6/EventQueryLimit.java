package app.dbv6;

/**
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
