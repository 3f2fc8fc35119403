/*
 * Holds the TrackInstalledInterval config item; it starts at and resets to 24 hours, and only that
 * name is accepted.
 */
package app.config;

import analytics3.LogHelper;

/**
 * Installed-apps tracking interval (hours): once per day.
 */
class TrackInstalledIntervalConfig implements ConfigItem {

    private int trackInstalledInterval = 24;

    @Override
    public void reset() {
        trackInstalledInterval = 24;
    }

    @Override
    public void update(String type, String value) {
        try {
            // On a parse failure, a null value included, the old interval stays and the bad text
            // is logged; zero and negative numbers are stored as given.
            trackInstalledInterval = Integer.parseInt(value);
            LogHelper.debug("TrackInstalledIntervalConfig", type + ":" + trackInstalledInterval);
        } catch (NumberFormatException e) {
            LogHelper.error("TrackInstalledIntervalConfig", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(final String name) {
        return "TrackInstalledInterval".equals(name);
    }

    public int getTrackInstalledInterval() {
        return trackInstalledInterval;
    }
}
