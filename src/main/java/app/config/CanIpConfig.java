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
    public void update(String s, String s1) {
        try{
            // parseBoolean does not throw, so bad text never reaches the catch. It simply reads as
            // false.
            canIp = Boolean.parseBoolean(s1);
        }
        catch (Exception e){
            LogHelper.error("CanIPConfig","",e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "CanIp".equals(s);
    }

    /**
     * 是否获取最新的ip地址
     * @return
     */
    public boolean getCanIp(){
        return canIp;
    }
}
