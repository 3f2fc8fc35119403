package app.db14;

import analytics2.AnalyticsEvent;
import analytics2.EventDispatcher;
import analytics3.DbConfig.SessionState.Level;
import reaper.FileStorage;
import reaper.ReaperHeader;

/**
 * Reader of an old lenovo_reaper.db14 / lenovo_game.db14 data file. The record layout is not known, so flush() (the
 * open step) refuses and the caller keeps the file.
 */
public class LevelReporter implements EventDispatcher {
    private ReaperHeader header;
    private FileStorage storage;

    @Override
    public void setSessionConfig(ReaperHeader storeConfig) {
        this.header = storeConfig;
    }

    @Override
    public boolean removeEvent(int count, Level priority) {
        return false;
    }

    @Override
    public AnalyticsEvent[] loadEvents(Level priority) {
        return new AnalyticsEvent[0];
    }

    @Override
    public int countEvents(Level priority) {
        return 0;
    }

    @Override
    public void flush() {
        throw new UnsupportedOperationException("record layout unknown: " + storage.filePath);
    }

    @Override
    public void saveEvent(FileStorage storage) {
        this.storage = storage;
    }
}
