package app.dbv6;

import analytics2.AnalyticsEvent;
import reaper.FileStorage;

/**
 * Reader of an old lenovo_reaper.db6 data file. The record layout is not known, so load()
 * refuses and the caller keeps the file.
 */
public class Db6Reporter {
    protected EventQueryLimit limit;
    protected FileStorage source;

    public void setLimit(EventQueryLimit limit) {
        this.limit = limit;
    }

    public void setSource(FileStorage source) {
        this.source = source;
    }

    public void load() {
        throw new UnsupportedOperationException("record layout unknown: " + source.filePath);
    }

    public int getCount() {
        return 0;
    }

    public AnalyticsEvent[] loadEvents() {
        return new AnalyticsEvent[0];
    }

    public void markReported(int count) {
    }
}
