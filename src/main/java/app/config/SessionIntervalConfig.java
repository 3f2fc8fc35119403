/*
 * Holds the session interval in milliseconds; the server sends seconds under "AddSessionInterval",
 * and the default is 30000 ms.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 会话间隔
 */
class SessionIntervalConfig implements ConfigItem {

    private int sessionInterval = 30000;

    @Override
    public void reset() {
        sessionInterval = 30 * 1000;
    }

    @Override
    public void update(String type, String value) {
        try {
            // Seconds are multiplied by 1000, so "60" becomes 60000; a value that does not parse
            // leaves the interval unchanged.
            sessionInterval = Integer.parseInt(value) * 1000;
            LogHelper.debug("a", type + ":" + sessionInterval);
        } catch(NumberFormatException e) {
            LogHelper.error("a", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(final String name) {
        return "AddSessionInterval".equals(name);
    }

    /**
     * 获取会话超时间隔
     * 
     * @return 会话超时间隔
     */
    public int getSessionInterval() {
        return sessionInterval;
    }
}
