/*
 * Holds one server config item, the config update interval, answering only to the name
 * ConfigUpdateInterval; it starts at and resets to 1440 minutes, a day.
 */
package app.config;

import analytics3.LogHelper;

/**
 * Server config update interval (minutes).
 */
class ConfigUpdateIntervalConfig implements ConfigItem {

    private int configUpdateInterval = 1440;

    @Override
    public void reset() {
        configUpdateInterval = 1440;
    }

    @Override
    public void update(String type, String value) {
        try {
            // A value parseInt rejects, null included, leaves the previous interval in place; any
            // integer that parses, zero or negative too, is stored as given.
            configUpdateInterval = Integer.parseInt(value);
            LogHelper.debug("ConfigUpdateIntervalConfig", type + ":" + configUpdateInterval);
        } catch (NumberFormatException e) {
            LogHelper.error("ConfigUpdateIntervalConfig", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(final String name) {
        return "ConfigUpdateInterval".equals(name);
    }

    public int getConfigUpdateInterval() {
        return configUpdateInterval;
    }
}
