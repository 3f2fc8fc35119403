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
    public void update(String t, String s){
        LogHelper.verbose("OtherAppInfoConfig", "save: " + s);
        // Expects exactly five colon-separated fields: token, package, version name, category,
        // version code. split drops trailing empty fields, so "t:p:v:1:" yields four and is
        // rejected.
        String[] atrrs = s.split(":");
        if(atrrs == null || atrrs.length != 5) {
            LogHelper.warn("OtherAppInfoConfig", "invalid configuration : " + s);
            return;
        }

        if(atrrs[0].length() == 0) {
            LogHelper.warn("OtherAppInfoConfig", "invalid app token.");
            return;
        }

        // An empty category field stays -1. A non-numeric category or version code rejects the
        // whole entry.
        int category = -1;
        int versionCode;
        try{
            if (atrrs[3].length() > 0){
                category = Integer.parseInt(atrrs[3]);
            }
            versionCode = Integer.parseInt(atrrs[4]);
        } catch (Exception e){
            LogHelper.warn("OtherAppInfoConfig", "invalid app version code: " + s);
            return;
        }

        OtherAppInfo appInfo = new OtherAppInfo();
        appInfo.setAppToken(atrrs[0]);
        appInfo.setPackageName(atrrs[1]);
        appInfo.setVersionName(atrrs[2]);
        appInfo.setCategory(category);
        appInfo.setVersionCode(versionCode);

        // Entries accumulate until reset, so the same app sent twice appears twice.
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
