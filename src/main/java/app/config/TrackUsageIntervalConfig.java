/*
 * Holds the TrackUsageInterval config item, 12 hours until the server sends another value or reset
 * restores it.
 */
package app.config;

import analytics3.LogHelper;

/**
 * App usage tracking interval (hours): once per 12 hours.
 */
class TrackUsageIntervalConfig implements ConfigItem {

    private int trackUsageInterval = 12;

    @Override
    public void reset() {
        trackUsageInterval = 12;
    }

    @Override
    public void update(String type, String value) {
        try {
            // A value parseInt cannot read, null included, keeps the previous interval; any
            // integer that parses, zero or negative too, replaces it.
            trackUsageInterval = Integer.parseInt(value);
            LogHelper.debug("TrackUsageIntervalConfig", type + ":" + trackUsageInterval);
        } catch (NumberFormatException e) {
            LogHelper.error("TrackUsageIntervalConfig", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(final String name) {
        return "TrackUsageInterval".equals(name);
    }

    public int getTrackUsageInterval() {
        return trackUsageInterval;
    }
}
