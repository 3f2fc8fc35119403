package app.config;

import app.util.FileUtil;
import analytics3.LogHelper;

/**
 * 配置服务器IP
 */
public class ServerIpConfig implements ConfigItem{
    @Override
    public void reset() {

    }

    @Override
    public void update(String type, String value) {
        try{
            String[] ips = value.split("\u0001");

            if (ips != null && ips.length > 0)
            {
                FileUtil.saveServerIps(ips);
            }
        }
        catch (Exception e){
            LogHelper.error("ConServerIpConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "ConfigServerIp".equals(name);
    }
}
