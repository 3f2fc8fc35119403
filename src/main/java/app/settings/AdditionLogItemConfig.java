/*
 * Holds one on/off switch that the "AdditionLogItemConfig" key sets and isEnabled reads; it starts
 * as true and reset sets it back to true.
 */
package app.settings;

import analytics3.LogHelper;

public class AdditionLogItemConfig implements ConfigItem{

    public final static String TAG = "b";

    public boolean enabled = true;

    @Override
    public void apply(String key, String value) {
        try {
            // Boolean.parseBoolean does not throw: any text other than "true", in any case, gives
            // false.
            enabled = Boolean.parseBoolean(value);
            LogHelper.debug(TAG, key + ":" + value);
        } catch (Exception e) {
            LogHelper.exception(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "AdditionLogItemConfig".equals(key);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void reset() {
        this.enabled = true;
    }
}
