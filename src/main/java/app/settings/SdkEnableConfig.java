/*
 * Holds the "SDKEnable" switch, true by default and after reset, which ConfigStorage exposes as
 * isSdkEnabled.
 */
package app.settings;

import analytics3.LogHelper;

public class SdkEnableConfig implements ConfigItem {

    public final static String TAG = "p";

    public boolean sdkEnabled = true;

    @Override
    public void apply(String key, String value) {
        try {
            // Boolean.parseBoolean never throws; any value other than "true", in any case, turns
            // the switch off.
            sdkEnabled = Boolean.parseBoolean(value);
            LogHelper.debug(TAG, key + ":" + sdkEnabled);
        } catch (Exception e) {
            LogHelper.exception(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "SDKEnable".equals(key);
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    @Override
    public void reset() {
        this.sdkEnabled = true;
    }

}
