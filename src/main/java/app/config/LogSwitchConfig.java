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
    public void update(String s, String s1) {
        try {
            logSwitch = Boolean.parseBoolean(s1);
        } catch (Exception e) {
            LogHelper.error("LogSwitchConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "LogSwitch".equals(s);
    }

    public boolean isLogSwitchEnabled() {
        return logSwitch;
    }
}
