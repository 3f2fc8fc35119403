/*
 * Holds the configuration server URL, which starts as OsfsrEndpoint.url and goes back to it on
 * reset.
 */
package app.settings;

import android.text.TextUtils;
import analytics3.LogHelper;
import analytics3.OsfsrEndpoint;

public class ConfigServerUrlConfig implements ConfigItem {

    public String serverUrl = OsfsrEndpoint.url;

    @Override
    public void apply(String key, String value) {
        try {
            //save config service url
            if(!TextUtils.isEmpty(value) && value.startsWith("https://")) {
                serverUrl = value;
            }
        } catch (Exception e) {
            LogHelper.exception("ConServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "ConfigServerUrl".equals(key);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void reset() {
        this.serverUrl = OsfsrEndpoint.url;
    }

}
