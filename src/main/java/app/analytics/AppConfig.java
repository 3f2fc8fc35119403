/*
 * Reads the app's manifest metadata once in init and turns it into typed settings: dispatch flags,
 * per-level event counts, an application token, a channel, time intervals in milliseconds, storage
 * limits and traffic rules. Each apply step reads one or a few keys, applies defaults and clamps,
 * logs notable values and writes a public field. init calls the steps in a fixed order inside one
 * try block, so the first exception stops all later steps and leaves their fields at the defaults
 * declared below. Version code and name are instead fetched lazily from the package manager on
 * first read.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.config.ServerConfigStorage;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;
import analytics3.StringUtils;

public class AppConfig {

    public boolean autoDispatchData;

    public String applicationToken;

    public boolean forceUpdate;

    public boolean testMode;

    public Context context;

    public boolean customDispatch;

    public String channel;

    public String versionName;

    /**
     * Stays true unless applyNoTrafficDays finds the install younger than the configured number of
     * days.
     */
    public boolean permitTraffic = true;

    public String sdkVersion;

    public boolean screenOffNoTraffic;

    /**
     * A value of -1 means not yet known; getVersionCode fetches the real code when it sees it.
     */
    public int versionCode = -1;

    public boolean saveEventsDisabled = true;

    public boolean initialEvent = false;

    public int sendType = 0;

    public int dbStorageNum;

    public int eventCacheSize;

    public boolean evEncryption = false;

    /**
     * Index 0 and index 1 hold the limits for event levels 0 and 1. Both stay 600 unless
     * applyEventNums overrides them.
     */
    public int[] eventNumsPerLevel = new int[] {
            600,
            600
    };

    /**
     * flushInterval, reportInterval and taskInterval hold milliseconds after init, converted from
     * minute values in metadata. They stay 0 if init returns early or stops before their steps.
     */
    public long flushInterval;

    public long reportInterval;

    public long taskInterval;

    public String certSn1;

    public String certSn2;

    public boolean zukDevice = false;

    public void init(Context app) {
        context = app;
        try {
            PackageManager pm = app.getPackageManager();
            ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo( app.getPackageName(), PackageManager.GET_META_DATA);
            // With no metadata bundle at all, every field keeps its declared default, including a
            // null token and a null channel.
            if (appInfo.metaData == null) {
                // no config in AndroidManifest
                return;
            }
            applyAutoDispatch(appInfo);
            applyEventNums(appInfo);
            // Throws when no token is configured or the token is too long. The outer catch then
            // skips every step below, so channel, version string, intervals and the rest keep
            // their defaults.
            applyApplicationToken(appInfo);
            applyChannel(appInfo);
            applySdkVersion();
            applyForceUpdate(appInfo);
            applyTestMode(appInfo);
            applyCustomDispatch(appInfo);
            applyScreenOffNoTraffic(appInfo);
            applySaveEventsDisabled(appInfo);
            applyEventCacheSize(appInfo);
            applyInitialEvent(appInfo);
            // Can throw PackageManager.NameNotFoundException, which likewise ends init before the
            // interval, send type, storage, encryption, brand and certificate steps.
            applyNoTrafficDays(app, pm, appInfo);
            applyReportInterval(appInfo);
            applyFlushInterval(appInfo);
            applyTaskInterval(appInfo);
            applySendType(appInfo);
            applyDbStorageNum(appInfo);
            applyEncryption(appInfo);
            applyZuk(appInfo);
            applyCertSn(appInfo);
        } catch (Exception e) {
            AnalyticsLog.logError(e.getMessage());
        }
    }

    public final void applyEncryption(ApplicationInfo appInfo) {
        evEncryption = appInfo.metaData.getBoolean("lenovo:evcryption", false);
    }

    // minutes, clamped to [0,1440], stored in milliseconds
    public final void applyTaskInterval(ApplicationInfo appInfo) {
        taskInterval = appInfo.metaData.getInt("lenovo:taskInterval",  10);
        if(taskInterval>=1440) // 设置最大24小时更新一次
            taskInterval = 1440;
        if(taskInterval<=0)
            taskInterval = 0;
        // Example: metadata 10 gives 600000 ms. A value of 5000 is first capped to 1440 and gives
        // 86400000 ms. A value of -3 becomes 0.
        taskInterval = 60*taskInterval*1000;
    }

    public final void applySdkVersion() {
        // A fixed string, not read from metadata, so getSdkVersion stays null only when init
        // returns before this step.
        sdkVersion = "3.3.18";
        AnalyticsLog.logInfo("app: analytics sdk version= " +sdkVersion);
    }

    public final void applyDbStorageNum(ApplicationInfo appInfo) {
        // [2000,100000]
        dbStorageNum = appInfo.metaData.getInt("lenovo:dbStorageNum",  10000);
        // Example: 500 becomes 2000, 250000 becomes 100000, and the default 10000 is kept.
        if(dbStorageNum<=2000) {
            dbStorageNum = 2000;
        }
        if(dbStorageNum>=100000) {
            dbStorageNum = 100000;
        }
    }

    public final void applySendType(ApplicationInfo appInfo) {
        // Stored as read, without the 0 to 2 range that setSendType enforces.
        sendType = appInfo.metaData.getInt("lenovo:sendType", 0);
        AnalyticsLog.logInfo("needSingleSend = " +sendType);
    }

    public final void applyReportInterval(ApplicationInfo appInfo) {
        // Converts minutes to milliseconds with no clamping. The default 60 gives 3600000 ms, and
        // a negative value stays negative.
        reportInterval = appInfo.metaData.getInt("lenovo:reportInterval",  60);
        reportInterval = 60*reportInterval*1000;
    }

    public final void applyFlushInterval(ApplicationInfo appInfo) {
        // Uses the same conversion as applyReportInterval; the default 1 gives 60000 ms.
        flushInterval = appInfo.metaData.getInt("lenovo:flushInterval",  1);
        flushInterval = 60*flushInterval*1000;
    }

    public final void applyEventCacheSize(ApplicationInfo appInfo) {
        eventCacheSize = appInfo.metaData.getInt("lenovo:eventCacheSize",  1);
        // Defaults to 1. Zero or negative values are stored as 0; positive ones are logged.
        if(eventCacheSize>0) {
            AnalyticsLog.logInfo("config: eventCacheSize=" +eventCacheSize);
        }else {
            eventCacheSize = 0;
        }
    }

    public final void applyTestMode(ApplicationInfo appInfo) {
        // Bundle.getBoolean without a default returns false when the key is absent. The result is
        // also passed to LogHelper.setEnabled.
        testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
        LogHelper.setEnabled(testMode);
        if(testMode) {
            AnalyticsLog.logInfo("config: isTestMode=true");
        }
    }

    public final void applySaveEventsDisabled(ApplicationInfo appInfo) {
        // Defaults to true, so only an explicit false in metadata changes it, and only that case
        // is logged.
        saveEventsDisabled = appInfo.metaData.getBoolean("lenovo:isDisabledSaveEvents", true);
        if(!saveEventsDisabled) {
            AnalyticsLog.logInfo("config: isDisabledSaveEvents=false");
        }
    }

    public final void applyCertSn(ApplicationInfo appInfo) {
        // A missing key yields an empty string rather than null, so getCertSn1 and getCertSn2
        // return non-null values once this step has run.
        certSn1 = appInfo.metaData.getString("lenovo:certsn1", "");
        if(!TextUtils.isEmpty(certSn1)) {
            AnalyticsLog.logInfo("config: certsn1 = " +certSn1);
        }
        certSn2 = appInfo.metaData.getString("lenovo:certsn2", "");
        if(!TextUtils.isEmpty(certSn2)) {
            AnalyticsLog.logInfo("config: certsn2 = " +certSn2);
        }
    }

    public final void applyZuk(ApplicationInfo appInfo) {
        // Ignores the metadata and compares the sanitized Build.MANUFACTURER against a fixed
        // string. isZuk and AnalyticsSdk.isAlternateBrand report this flag.
        zukDevice = "ZUK".equals(StringUtils.sanitize(Build.MANUFACTURER));
    }

    public final void applyInitialEvent(ApplicationInfo appInfo) {
        initialEvent = appInfo.metaData.getBoolean("lenovo:isInitialEvent", false);
        if(!initialEvent) {
            AnalyticsLog.logInfo("config: isInitialEvent=false");
        }
    }

    public final void applyForceUpdate(ApplicationInfo appInfo) {
        forceUpdate = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
        // Pushes the flag into the shared ServerConfigStorage, so its effect reaches beyond this
        // object.
        ServerConfigStorage.getInstance().setForceUpdate(forceUpdate);
        if(forceUpdate) {
            AnalyticsLog.logInfo("config: isForceUpdate=true");
        }
    }

    public final void applyApplicationToken(ApplicationInfo appInfo)
            throws Exception {
        try {
            String at = appInfo.metaData.getString("lenovo:applicationToken");
            // An empty primary key falls back to the second key. An empty result there is turned
            // into null, so absent and empty values reach the same error.
            if(at==null || "".equals(at)) {
                at = appInfo.metaData.getString("lenovo.open.appid");
            }
            if("".equals(at)) {
                at = null;
            }
            if(at==null) {
                throw new Exception("lenovo:applicationToken is not config in AndroidManifest.xml");
            }
            // Drops every character that is not a letter, digit or dot before the length check.
            // For example, "ab-c 1.2" becomes "abc1.2".
            at = at.replaceAll("[^0-9a-zA-Z.]","");
            // Tokens of 50 or more characters after filtering are rejected, so a stored token is
            // at most 49 characters.
            if(at.length()>=50) {
                throw new Exception("applicationToken is too long:" +at);
            }
            this.applicationToken = at;
            AnalyticsLog.logInfo("config: applicationToken=" +applicationToken);
        } catch (Exception e) {
            LogHelper.exception("AppConfig", e.getMessage(), e);
            // Rethrown after logging so that init stops. The token field keeps its previous value.
            throw e;
        }
    }

    public final void applyAutoDispatch(ApplicationInfo appInfo) {
        autoDispatchData = appInfo.metaData.getBoolean("lenovo:autoDispatchData");
        if(autoDispatchData) {
            AnalyticsLog.logInfo("config: autoDispatchData=true");
        }
    }

    public final void applyEventNums(ApplicationInfo appInfo) {
        // Read as Object so that both integer and string metadata values work: 800 and "800" both
        // parse to 800.
        Object level0 = appInfo.metaData.get("lenovo:level0EventNum");
        Object level1 = appInfo.metaData.get("lenovo:level1EventNum");

        try {
            if(level0!=null) {
                // If this parse fails, the catch also skips the level-1 assignment, and both
                // entries keep what they held before.
                this.eventNumsPerLevel[0] = Integer.parseInt(String.valueOf(level0));
                AnalyticsLog.logInfo("config: level0EventNum=" +eventNumsPerLevel[0]);
            }
            if(level1!=null) {
                this.eventNumsPerLevel[1] = Integer.parseInt(String.valueOf(level1));
                AnalyticsLog.logInfo("config: level1EventNum=" +eventNumsPerLevel[1]);
            }
        }catch(Exception e) {
            AnalyticsLog.logError("config: event num error");
            LogHelper.exception("AppConfig", "event num error", e);
        }
    }

    public final void applyNoTrafficDays(Context app, PackageManager pm, ApplicationInfo appInfo) throws PackageManager.NameNotFoundException {
        // A missing, zero or negative day count leaves permitTraffic at its current value.
        int daysOfNoTraffic = appInfo.metaData.getInt("lenovo:daysOfNoTraffic", 0);
        if(daysOfNoTraffic>0) {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            LogHelper.info("AppConfig", "packageInfo.firstInstallTime: "+info.firstInstallTime);
            // 24L forces long arithmetic so large day counts don't overflow int. Example: 3 days
            // gives 259200000 ms, so an app first installed 2 days ago gets false and one
            // installed 4 days ago gets true. The result is fixed at init and not re-evaluated
            // later.
            boolean permit =  (System.currentTimeMillis()-info.firstInstallTime)>daysOfNoTraffic*24L*60*60*1000L;
            permitTraffic = permit;
            AnalyticsLog.logInfo("config: daysOfNoTraffic="+daysOfNoTraffic
                    + ", isPermitTraffic="+permitTraffic);
        }
    }

    public final void applyScreenOffNoTraffic(ApplicationInfo appInfo) {
        screenOffNoTraffic = appInfo.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
        if(screenOffNoTraffic) {
            AnalyticsLog.logInfo("config: isScreenOffNoTraffic=true");
        }
    }

    public final void applyChannel(ApplicationInfo appInfo) {
        try {
            if (appInfo.metaData == null) {
                this.channel = "All";
                return;
            }
            Object channelObj = appInfo.metaData.get("lenovo:channel");
            // A non-null value of any type is converted with String.valueOf and sanitized. A
            // missing key or any exception yields the default "All".
            if (channelObj != null) {
                this.channel = StringUtils.sanitize(String.valueOf(channelObj));
            } else {
                this.channel = "All";
            }
            AnalyticsLog.logInfo("config: channel="+channel);
        } catch (Exception e) {
            LogHelper.exception("AppConfig", e.getMessage(), e);
            // default use "All"
            this.channel = "All";
            AnalyticsLog.logError("config: channel error. use default channel: "+channel);
        }
    }

    public final void applyCustomDispatch(ApplicationInfo appInfo) {
        customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
        if(customDispatch) {
            AnalyticsLog.logInfo("config: isCustomDispatch=true");
        }
    }

    public String getApplicationToken() {
        return this.applicationToken;
    }

    public synchronized int getVersionCode() {
        // Lazy and synchronized with setVersionCode. If the lookup fails, the field stays -1 and
        // the next call tries again.
        if (this.versionCode == -1) {
            try {
                // Get the package info
                PackageManager manager = this.context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
                this.versionCode = info.versionCode;
            } catch (Exception e) {
                LogHelper.exception("AppConfig", e.getMessage(), e);
                AnalyticsLog.logError("app: app version code error");
            }
        }
        return this.versionCode;
    }

    public synchronized String getVersionName() {
        // A package with no version name stores "", so the lookup is not repeated. On failure the
        // field stays null, null is returned, and the next call retries.
        if (this.versionName == null) {
            try {
                // Get the package info
                PackageManager manager = this.context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
                this.versionName = info.versionName;
                if(this.versionName==null) {
                    this.versionName = "";
                }else {
                    this.versionName = StringUtils.sanitize(this.versionName);
                }
            } catch (Exception e) {
                LogHelper.exception("AppConfig", e.getMessage(), e);
                AnalyticsLog.logError("app: app version name error");
            }
        }
        return this.versionName;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getCertSn1() {
        return certSn1;
    }

    public String getCertSn2() {
        return certSn2;
    }

    public void setApplicationToken(String applicationToken) {
        // Blank input is ignored rather than clearing the token. Non-blank input is sanitized, but
        // without the character filter or length limit that applyApplicationToken applies.
        if(applicationToken==null ||  applicationToken.trim().length()==0) {
            return;
        }
        this.applicationToken = StringUtils.sanitize(applicationToken);
    }

    public void setChannel(String channel) {
        if(channel==null ||  channel.trim().length()==0) {
            return;
        }
        this.channel = StringUtils.sanitize(channel);
    }

    public synchronized void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public synchronized void setVersionName(String versionName) {
        if(versionName==null ||  versionName.trim().length()==0) {
            return;
        }
        this.versionName = StringUtils.sanitize(versionName);
    }

    public boolean isCustomDispatch() {
        return customDispatch;
    }

    public boolean isAutoDispatchData() {
        return autoDispatchData;
    }

    public boolean isSaveEventsDisabled() {
        return saveEventsDisabled;
    }


    /**
     * Returns a copy of the event num per storage level.
     */
    public int[] getEventNumsPerLevel() {
        return new int[] {
                this.eventNumsPerLevel[0],
                this.eventNumsPerLevel[1]
        };
    }

    public boolean isPermitTraffic() {
        return permitTraffic;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isScreenOffNoTraffic() {
        return screenOffNoTraffic;
    }

    public int getDbStorageNum() {
        return dbStorageNum;
    }

    public int getEventCacheSize() {
        return eventCacheSize;
    }

    public boolean isInitialEvent() {
        return initialEvent;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        // Example: 1 is kept, while 3 or -1 become 0.
        this.sendType = (sendType<0 || sendType>2) ? 0 : sendType;
    }

    public long getFlushInterval() {
        return flushInterval;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public long getTaskInterval() {
        return taskInterval;
    }

    public boolean isZuk() {
        return zukDevice;
    }
}
