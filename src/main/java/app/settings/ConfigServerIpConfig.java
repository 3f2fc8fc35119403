package app.settings;

import analytics3.LogHelper;
import analytics3.ServerHosts;
import analytics3.StringUtils;

public class ConfigServerIpConfig implements  ConfigItem {

    public String[] serverIps = ServerHosts.hosts;

    @Override
    public void apply(String key, String value) {
        try {
            String[] ips = value.split("\u0001");
            if(ips != null && ips.length>0 && StringUtils.areAllHttps(ips)){
                serverIps = ips;
            }
        } catch (Exception e) {
            LogHelper.exception("ConServerIpConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "ConfigServerIp".equals(key);
    }

    @Override
    public void reset() {
        this.serverIps = ServerHosts.hosts;
    }

}
