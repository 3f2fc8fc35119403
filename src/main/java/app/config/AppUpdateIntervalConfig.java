/*
 * Keeps the interval, in minutes, between app information updates, defaulting to 360 and
 * overwritten from the "AppUpdateInterval" entry.
 */
package app.config;

import analytics3.LogHelper;

/**
 *
 * App更新信息间隔（分钟）
 */
class AppUpdateIntervalConfig implements ConfigItem {
    private int appUpdateInterval = 360;

    @Override
    public void reset(){
        appUpdateInterval = 360;
    }

    @Override
    public void update(String type, String value){
        try
        {
            // A non-integer value throws NumberFormatException before assignment, so the previous
            // interval stays; ServerConfigStorage.isAppUpdateDue compares elapsed minutes against
            // it.
            appUpdateInterval = Integer.parseInt(value);
            LogHelper.debug("d", type + ":" + appUpdateInterval);
        }
        catch (NumberFormatException e)
        {
            LogHelper.error("d", "Wrong Value: " + value,e);
        }
    }

    @Override
    public boolean accepts(String name)
    {
        return "AppUpdateInterval".equals(name);
    }

    /**
     * 获取 App更新信息间隔（分钟）
     * @return
     */
    public int getAppUpdateInterval() {
        return appUpdateInterval;
    }
}
