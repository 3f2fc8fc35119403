/*
 * Holds the session interval in milliseconds, while the "AddSessionInterval" key supplies it in
 * seconds and apply converts it.
 */
package app.settings;

import analytics3.LogHelper;

public class SessionIntervalConfig implements ConfigItem {
    public static final String TAG = "a";

    public int sessionInterval = 30000;


    @Override
    public void apply(String key, String value) {
        try {
            int interval = Integer.parseInt(value);
            // E.g. "45" becomes 45000 ms, the same unit as the 30000 ms default; any value above
            // 2147483 overflows int.
            sessionInterval = interval * 1000;
            LogHelper.debug(TAG, key + ":" + sessionInterval);
        } catch (NumberFormatException e) {
            // A non-numeric value is logged and the previous interval stays.
            LogHelper.exception(TAG, "Wrong Value: " + value, e);
        }
    }


    @Override
    public boolean matches(String key) {
        return "AddSessionInterval".equals(key);
    }

    public int getSessionInterval() {
        return sessionInterval;
    }

    @Override
    public void reset() {
        this.sessionInterval = 30000;
    }

}
