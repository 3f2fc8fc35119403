/*
 * Stores the "LocalUrl" switch, true by default and after reset, read back through
 * isLocalUrlEnabled.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 是否从最新服务器下载地址本地保存上报
 */
public class LocalUrlConfig implements ConfigItem{
    private boolean localUrl = true;

    @Override
    public void reset() {
        localUrl = true;
    }

    @Override
    public void update(String type, String value) {
        try{
            // parseBoolean gives true only for "true" in any case, so any other server value turns
            // this default-on switch off.
            localUrl = Boolean.parseBoolean(value);
        }
        catch (Exception e){
            LogHelper.error("LocalUrlConfig","",e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "LocalUrl".equals(name);
    }

    /**
     * 是否从最新服务器下载地址本地保存上报
     * @return
     */
    public boolean isLocalUrlEnabled(){
        return localUrl;
    }
}
