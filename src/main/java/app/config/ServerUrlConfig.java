/*
 * Holds the configuration server address from "ConfigServerUrl", falling back to a built-in
 * default.
 */
package app.config;

import android.text.TextUtils;

import analytics3.LogHelper;

/**
 * 配置服务器地址
 */
public class ServerUrlConfig implements ConfigItem{
    private String serverUrl = "https://config-server.example";

    @Override
    public void reset() {
        serverUrl = "https://config-server.example";
    }

    @Override
    public void update(String type, String value) {
        try{
            if (!TextUtils.isEmpty(value) && value.startsWith("https://"))
            {
                serverUrl = value;
            }
        }
        catch (Exception e){
            LogHelper.error("ConServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "ConfigServerUrl".equals(name);
    }

    /**
     * 获取配置服务器地址
     * @return
     */
    public String getServerUrl(){
        return serverUrl;
    }
}
