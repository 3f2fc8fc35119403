/*
 * Stores an integer send type from the "SendType" key; -1 means none has been set, both at start
 * and after reset.
 */
package app.settings;

import analytics3.LogHelper;

public class SendTypeConfig implements ConfigItem {

    public int sendType = -1;

    @Override
    public void apply(String key, String value) {
        try {
            //save send  data type
            sendType = Integer.parseInt(value);
            LogHelper.debug("SendTypeConfig", key + ":" + value);
        } catch (Exception e) {
            LogHelper.exception("SendTypeConfig", e.getMessage(), e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "SendType".equals(key);
    }

    public int getSendType() {
        return sendType;
    }

    @Override
    public void reset() {
        this.sendType = -1;
    }
}
