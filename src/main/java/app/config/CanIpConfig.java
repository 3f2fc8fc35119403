/*
 * Stores the "CanIp" switch, false by default and after reset, parsed from server text.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 是否获取最新的ip地址
 */
public class CanIpConfig implements ConfigItem{
    private boolean canIp = false;

    @Override
    public void reset() {
        canIp = false;
    }

    @Override
    public void update(String type, String value) {
        try{
            // Any text other than "true" in some letter case, null included, yields false.
            canIp = Boolean.parseBoolean(value);
        }
        catch (Exception e){
            LogHelper.error("CanIPConfig","",e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "CanIp".equals(name);
    }

    /**
     * 是否获取最新的ip地址
     * @return
     */
    public boolean getCanIp(){
        return canIp;
    }
}
