/*
 * Keeps the HTTP timeout in seconds, 300 by default, and converts it to milliseconds when read.
 */
package app.config;

import analytics3.LogHelper;

/**
 * 通过http连接超时
 */
class HttpTimeoutConfig implements ConfigItem {

    private int httpTimeout = 300;

    @Override
    public void reset()
    {
        httpTimeout = 300;// 5分钟
    }
    
    @Override
    public void update (String type, String value)
    {
        try
        {
            httpTimeout = Integer.parseInt(value);
            LogHelper.debug("l", type + ":" + httpTimeout);
        }
        catch (NumberFormatException e)
        {
            LogHelper.error("l", "Wrong Value: " + value,e);
        }
    }

    @Override
    public boolean accepts(String name)
    {
        return "HttpTimeout".equals(name);
    }

    /**
     * 获取http超时间隔
     * @return
     */
    public int getHttpTimeout() {
        // The default 300 becomes 300000 ms; the product is an int, so it stays exact only up to
        // 2147483 seconds.
        return httpTimeout * 1000;
    }

}
