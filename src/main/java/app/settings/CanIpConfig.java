/*
 * Holds the "CanIp" flag, false by default and after reset, which ConfigStorage exposes through
 * isCanIpEnabled.
 */
package app.settings;

import analytics3.LogHelper;

public class CanIpConfig implements ConfigItem {

    public boolean canIp = false;

    @Override
    public void apply(String key, String value) {
        try {
            // Only the text "true", in any case, sets the flag; anything else clears it.
            canIp = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogHelper.exception("CanIPConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key)
    {
        return "CanIp".equals(key);
    }

    public boolean isCanIp() {
        return canIp;
    }

    @Override
    public void reset()
    {
        this.canIp = false;
    }
}
