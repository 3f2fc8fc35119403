/*
 * Collects descriptions of other apps from "OtherAPPInfo" entries: each update parses one
 * colon-separated record into an OtherAppInfo and appends it to a concurrent queue, reset empties
 * the queue, and getAppInfos hands out that same queue.
 */
package app.config;

import java.util.concurrent.ConcurrentLinkedQueue;

import appinfo.OtherAppInfo;
import analytics3.LogHelper;

/**
 *
 * 需要监控的app信息
 */
public class AppInfoConfig implements ConfigItem {
    private ConcurrentLinkedQueue appInfos = new ConcurrentLinkedQueue();

    @Override
    public void reset(){
        appInfos.clear();
    }

    @Override
    public void update(String type, String value){
        LogHelper.verbose("OtherAppInfoConfig", "save: " + value);
        // A record needs exactly five fields: token, package name, version name, category and
        // version code; String.split drops trailing empty fields, so a record ending in ":" is
        // rejected.
        String[] fields = value.split(":");
        if(fields == null || fields.length != 5) {
            LogHelper.warn("OtherAppInfoConfig", "invalid configuration : " + value);
            return;
        }

        if(fields[0].length() == 0) {
            LogHelper.warn("OtherAppInfoConfig", "invalid app token.");
            return;
        }

        int category = -1;
        int versionCode;
        try{
            // An empty category keeps -1 while the version code must parse; for example
            // "t:p:v::12" gives category -1 and version code 12.
            if (fields[3].length() > 0){
                category = Integer.parseInt(fields[3]);
            }
            versionCode = Integer.parseInt(fields[4]);
        } catch (Exception e){
            LogHelper.warn("OtherAppInfoConfig", "invalid app version code: " + value);
            return;
        }

        OtherAppInfo appInfo = new OtherAppInfo();
        appInfo.setAppToken(fields[0]);
        appInfo.setPackageName(fields[1]);
        appInfo.setVersionName(fields[2]);
        appInfo.setCategory(category);
        appInfo.setVersionCode(versionCode);

        // Entries are only appended, so a record sent twice appears twice until the next reset.
        appInfos.add(appInfo);
    }

    @Override
    public boolean accepts(String name) {
        return "OtherAPPInfo".equals(name);
    }

    /**
     * other app info list
     * @return
     */
    public ConcurrentLinkedQueue getAppInfos(){
        return appInfos;
    }
}
