/*
 * Holds the LogSwitch config item as a boolean that starts at and resets to false.
 */
package app.config;

import analytics3.LogHelper;

/**
 * Log switch: when on, reports go uncompressed and without the CRC header.
 */
class LogSwitchConfig implements ConfigItem {
    private boolean logSwitch = false;

    @Override
    public void reset() {
        logSwitch = false;
    }

    @Override
    public void update(String type, String value) {
        try {
            // parseBoolean gives true only for "true" in any letter case; null or any other text
            // turns the switch off rather than keeping its previous state.
            logSwitch = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogHelper.error("LogSwitchConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "LogSwitch".equals(name);
    }

    public boolean isLogSwitchEnabled() {
        return logSwitch;
    }
}
