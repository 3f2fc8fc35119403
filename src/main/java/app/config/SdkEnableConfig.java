/*
 * Holds the "SDKEnable" switch that ServerConfigStorage.isSdkEnabled reports; it is true by
 * default and after reset.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 是否允许上传日志
 */
class SdkEnableConfig implements ConfigItem {

    private boolean sdkEnable = true;

    @Override
    public void reset() {
        sdkEnable = true;
    }

    @Override
    public void update(String type, String value) {
        try
        {
            // Any value other than "true", ignoring case, disables uploading, since parseBoolean
            // returns false for all other text.
            sdkEnable = Boolean.parseBoolean(value);
            LogHelper.debug("p", type + ":" + sdkEnable);
        }
        catch (Exception e)
        {
            LogHelper.error("p", e.getMessage(),e);
        }
    }

    @Override
    public boolean accepts(String name)
    {
        return "SDKEnable".equals(name);
    }

    /**
     * 获取sdk是否允许上传日志
     * @return true，允许上传，反之则相反
     */
    public boolean getSdkEnable() {
        return sdkEnable;
    }
}
