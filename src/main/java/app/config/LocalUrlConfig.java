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
    public void update(String s, String s1) {
        try{
            // The default is enabled, but any server value other than a case-insensitive "true"
            // disables it until the next reset.
            localUrl = Boolean.parseBoolean(s1);
        }
        catch (Exception e){
            LogHelper.error("LocalUrlConfig","",e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "LocalUrl".equals(s);
    }

    /**
     * 是否从最新服务器下载地址本地保存上报
     * @return
     */
    public boolean isLocalUrlEnabled(){
        return localUrl;
    }
}
