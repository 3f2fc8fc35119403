/*
 * Keeps the HTTP timeout in whole seconds, 300 by default and after reset, and gives it out in
 * milliseconds.
 */
package app.settings;

import analytics3.LogHelper;

public class HttpTimeoutConfig implements ConfigItem {

    public final static String TAG = "l";

    public int timeoutSeconds = 300;


    @Override
    public void apply(String key, String value) {
        try {
            // A non-numeric value is logged and the old timeout is kept.
            timeoutSeconds = Integer.parseInt(value);
            LogHelper.debug(TAG, key + ":" + timeoutSeconds);
        } catch (NumberFormatException e) {
            LogHelper.exception(TAG, "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "HttpTimeout".equals(key);
    }

    public int getTimeoutMillis() {
        // E.g. the default 300 becomes 300000 ms; any value above 2147483 seconds overflows int.
        return timeoutSeconds * 1000;
    }

    @Override
    public void reset() {
        this.timeoutSeconds = 300;
    }

}
