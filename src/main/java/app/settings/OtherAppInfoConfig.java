/*
 * Collects descriptions of other apps from "OtherAPPInfo" values; each valid value becomes an
 * OtherAppInfo appended to a concurrent queue, which reset empties. ConfigStorage splits values on
 * commas, so one setting can add several entries, and entries build up until the next reset.
 */
package app.settings;

import analytics3.LogHelper;
import appinfo.OtherAppInfo;

import java.util.concurrent.ConcurrentLinkedQueue;

public class OtherAppInfoConfig implements ConfigItem {
    public ConcurrentLinkedQueue<OtherAppInfo> otherAppInfos = new ConcurrentLinkedQueue<OtherAppInfo>();

    private static final String TAG = "OtherAppInfoConfig";

    @Override
    public void apply(String key, String value) {
        LogHelper.info(TAG, "save: " + value);
        // Expects exactly five colon-separated fields: token, package, name, internal version,
        // external version. String.split drops trailing empty fields, so "a:b:c:1:" yields four
        // parts and is rejected.
        String[] array = value.split(":");
        if (array == null || array.length != 5) {
            LogHelper.warn(TAG, "invalid configuration : " + value);
            return;
        }

        // Only the token must be non-empty; the package and the name may be empty.
        if (0 == array[0].length()) {
            LogHelper.warn(TAG, "invalid app token.");
            return;
        }

        int internalVersion = -1;
        int externalVersion = -1;
        try {
            // An empty internal version is allowed and stays -1; e.g. "t:pkg:App::7" gives
            // internal -1 and external 7.
            if (array[3].length() > 0) {
                internalVersion = Integer.parseInt(array[3]);//may throw exception
            }
            // The external version is required: an empty or non-numeric field rejects the whole
            // entry.
            externalVersion = Integer.parseInt(array[4]);//may throw exception
        } catch (Exception e) {
            LogHelper.warn(TAG, "invalid app version code: " + value);
            return;
        }
        OtherAppInfo appInfo = new OtherAppInfo();
        appInfo.setAppToken(array[0]);
        appInfo.setPackageName(array[1]);
        appInfo.setAppName(array[2]);
        appInfo.setInternalVersion(internalVersion);
        appInfo.setExternalVersion(externalVersion);
        otherAppInfos.add(appInfo);
    }

    @Override
    public boolean matches(String key) {
        return "OtherAPPInfo".equals(key);
    }

    @Override
    public void reset() {
        otherAppInfos.clear();
    }
}
