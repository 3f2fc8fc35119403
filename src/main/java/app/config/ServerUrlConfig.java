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
    public void update(String s, String s1) {
        try{
            if (!TextUtils.isEmpty(s1) && s1.startsWith("https://"))
            {
                serverUrl = s1;
            }
        }
        catch (Exception e){
            LogHelper.error("ConServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "ConfigServerUrl".equals(s);
    }

    /**
     * 获取配置服务器地址
     * @return
     */
    public String getServerUrl(){
        return serverUrl;
    }
}
