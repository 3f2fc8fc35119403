/*
 * Stores the app update interval, 360 by default and after reset; ConfigStorage.needsAppUpdate
 * compares it with the whole minutes elapsed since the last app config save.
 */
package app.settings;

import analytics3.LogHelper;

public class AppUpdateIntervalConfig implements ConfigItem {

    public final static String TAG = "d";

    public int updateInterval = 360;


    @Override
    public void apply(String key, String value) {
        try {
            // A non-numeric value is logged and the previous interval stays; zero or negative
            // numbers are accepted as they are.
            updateInterval = Integer.parseInt(value);
            LogHelper.debug(TAG, key + ":" + updateInterval);
        } catch (NumberFormatException e) {
            LogHelper.exception(TAG, "Wrong Value: " + value, e);
        }
    }


    @Override
    public boolean matches(String key) {
        return "AppUpdateInterval".equals(key);
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    @Override
    public void reset() {
        this.updateInterval = 360;
    }

}
