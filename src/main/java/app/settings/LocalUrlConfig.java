/*
 * Stores the "LocalUrl" flag, true by default and after reset, which ConfigStorage reads through
 * isLocalUrlEnabled.
 */
package app.settings;

import analytics3.LogHelper;

public class LocalUrlConfig implements ConfigItem {

    public boolean localUrlEnabled = true;

    @Override
    public void apply(String key, String value) {
        try {
            // Any value other than "true", in any case, turns the flag off.
            localUrlEnabled = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogHelper.exception("LocalUrlConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key)
    {
        return "LocalUrl".equals(key);
    }

    public boolean isLocalUrlEnabled() {
        return localUrlEnabled;
    }

    @Override
    public void reset() {
        this.localUrlEnabled = true;
    }
}
