/*
 * Acts as a process-wide facade over six holders: app settings read from manifest metadata, lazily
 * filled device values, server endpoints, session ids, persisted job timestamps and event
 * settings. Callers reach the shared instance through getInstance, call initialize once with a
 * Context, and then use getters and setters that forward directly to the matching holder. Until
 * initialize runs, every holder field is null, so any forwarding method throws
 * NullPointerException. Only getConfigSnapshot copes with that, by building temporary holders.
 */
package app.analytics;

import android.content.Context;

import java.net.URI;

import analytics2.DeviceAndAppInfo;

public final class AnalyticsSdk {

    /**
     * Created eagerly at class load. The field is public and not final, so getInstance returns
     * whatever was last stored here.
     */
    public static AnalyticsSdk INSTANCE = new AnalyticsSdk();

    public AppConfig appConfig;
    public DeviceInfo deviceInfo;
    public ServerConfig serverConfig;
    public SessionInfo sessionInfo;
    public RuntimeConfig runtimeConfig;
    public EventConfig eventConfig;
    public Context context;

    public static AnalyticsSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Calling this again replaces every holder, so values pushed earlier through setters such as
     * setApplicationToken, setChannel or setSessionIds are lost and the manifest metadata is read
     * again.
     */
    public void initialize(Context app) {
        context = app;

        appConfig = new AppConfig();
        deviceInfo = new DeviceInfo();
        serverConfig = new ServerConfig();
        sessionInfo = new SessionInfo();
        runtimeConfig = new RuntimeConfig();
        eventConfig = new EventConfig();

        // AppConfig.init and ServerConfig.init catch and log their own exceptions, so a bad
        // manifest entry leaves defaults rather than failing here. RuntimeConfig.init has no such
        // guard.
        appConfig.init(app);
        deviceInfo.setContext(app);
        serverConfig.init(app);
        sessionInfo.reset();
        runtimeConfig.init(app);
        eventConfig.init(app);
    }

    public String getStatisUrl() {
        return this.serverConfig.getStatisUrl();
    }

    public String getConfigUrl() {
        return this.serverConfig.getConfigUrl();
    }

    public String getAppParamsUrl() {
        return this.serverConfig.getAppParamsUrl();
    }

    public URI getReportUri() {
        return this.serverConfig.getReportUri();
    }

    public URI getPostUri() {
        return this.serverConfig.getPostUri();
    }

    /**
     * Unlike getReportUri, this picks a host at random from the stored address list on each call.
     * It falls back to the fixed report URI when no host can be chosen.
     */
    public URI getReportUriRandom() {
        return this.serverConfig.getReportUriRandom();
    }

    public URI getPostUriRandom() {
        return this.serverConfig.getPostUriRandom();
    }

    public String getCarrier() {
        return deviceInfo.getCarrier();
    }

    public String getCountry() {
        return deviceInfo.getCountry();
    }

    public String getDeviceIdentifier() {
        return deviceInfo.getDeviceIdentifier();
    }

    public String getDeviceIdentifierType() {
        return deviceInfo.getDeviceIdentifierType();
    }

    public String getDeviceModel() {
        return deviceInfo.getDeviceModel();
    }

    public String getMeid() {
        return deviceInfo.getMeid();
    }

    public String getOaid() {
        return deviceInfo.getOaid();
    }

    public String getMacAddress() {
        return deviceInfo.getMacAddress();
    }

    public String getDeviceId() {
        return deviceInfo.getDeviceId();
    }

    public String getAndroidId() {
        return deviceInfo.getAndroidId();
    }

    public String getLanguage() {
        return deviceInfo.getLanguage();
    }

    public String getImsi() {
        return deviceInfo.getImsi();
    }

    public String getDeviceChannel() {
        return deviceInfo.getDeviceChannel();
    }

    public String getManufacturer() {
        return deviceInfo.getManufacturer();
    }

    public String getOsVersion() {
        return deviceInfo.getOsVersion();
    }

    public String getTimezone() {
        return deviceInfo.getTimezone();
    }

    public String getScreenResolution() {
        return deviceInfo.getScreenResolution();
    }

    public String getUserAgent() {
        return deviceInfo.getUserAgent();
    }

    public String getApplicationToken() {
        return appConfig.getApplicationToken();
    }

    public int getVersionCode() {
        return appConfig.getVersionCode();
    }

    public String getVersionName() {
        return appConfig.getVersionName();
    }

    public String getChannel() {
        return appConfig.getChannel();
    }

    public String getSdkVersion() {
        return appConfig.getSdkVersion();
    }

    /**
     * Takes precedence over every other report host source in ServerConfig. An empty or null value
     * is ignored, and once set the URL cannot be cleared.
     */
    public void setCustomReaperUrl(String customUrl) {
        serverConfig.setCustomReaperUrl(customUrl);
    }

    /**
     * Blank or null values are ignored, so the token read from metadata stays in place.
     */
    public void setApplicationToken(String applicationToken) {
        appConfig.setApplicationToken(applicationToken);
    }

    public void setChannel(String channel) {
        appConfig.setChannel(channel);
    }

    /**
     * Passing -1 makes the next getVersionCode read the code from the package manager again.
     */
    public void setVersionCode(int versionCode) {
        appConfig.setVersionCode(versionCode);
    }

    public void setVersionName(String versionName) {
        appConfig.setVersionName(versionName);
    }

    public String getSessionId() {
        return sessionInfo.getSessionId();
    }

    public String getSessionKey() {
        return sessionInfo.getSessionKey();
    }

    /**
     * Null arguments are stored as empty strings.
     */
    public void setSessionIds(String sessionId, String sessionKey) {
        sessionInfo.setSessionIds(sessionId, sessionKey);
    }

    public boolean isAutoDispatchData() {
        return appConfig.isAutoDispatchData();
    }

    public boolean isCustomDispatch() {
        return appConfig.isCustomDispatch();
    }

    public boolean isEventEnabled() {
        return eventConfig.isEnabled();
    }

    public boolean isSaveEventsDisabled() {
        return appConfig.isSaveEventsDisabled();
    }

    public int[] getEventNumsPerLevel() {
        return appConfig.getEventNumsPerLevel();
    }

    public boolean isPermitTraffic() {
        return appConfig.isPermitTraffic();
    }

    public boolean isScreenOffNoTraffic() {
        return appConfig.isScreenOffNoTraffic();
    }

    public int getDbStorageNum() {
        return appConfig.getDbStorageNum();
    }

    public int getEventCacheSize() {
        return appConfig.getEventCacheSize();
    }

    public boolean isInitialEvent() {
        return appConfig.isInitialEvent();
    }

    /**
     * Returns the time of the last markFlushTime in epoch milliseconds, loaded from preferences on
     * first use. A value of 0 means it was never marked.
     */
    public long getFlushTime() {
        return runtimeConfig.getFlushTime();
    }

    public void  markFlushTime() {
        runtimeConfig.markFlushTime();
    }

    public long getReportTime() {
        return runtimeConfig.getReportTime();
    }

    public void markReportTime() {
        runtimeConfig.markReportTime();
    }

    public void markTaskTime() {
        runtimeConfig.markTaskTime();
    }

    public long getTaskTime() {
        return runtimeConfig.getTaskTime();
    }

    public void markAnalysisTime() {
        runtimeConfig.markAnalysisTime();
    }

    public long getLastAnalysisTime() {
        return runtimeConfig.getLastAnalysisTime();
    }

    public long getFlushInterval() {
        return appConfig.getFlushInterval();
    }

    public long getReportInterval() {
        return appConfig.getReportInterval();
    }

    public long getTaskInterval() {
        return appConfig.getTaskInterval();
    }

    public int getSendType() {
        return appConfig.getSendType();
    }

    /**
     * Values outside 0 to 2 are stored as 0.
     */
    public void setSendType(int sendType) {
        this.appConfig.setSendType(sendType);
    }

    public Context getContext() {
        return this.context;
    }

    public String getCertSn1() {
        return appConfig.getCertSn1();
    }

    public String getCertSn2() {
        return appConfig.getCertSn2();
    }

    public boolean isZuk() {
        return appConfig.isZuk();
    }

    /**
     * Gives the same answer as isZuk.
     */
    public boolean isAlternateBrand() {
        return isZuk();
    }

    /**
     * Works even before initialize. A null device or app holder is replaced by a fresh one built
     * from the given Context for this snapshot only. That holder is not stored on the singleton,
     * so the metadata is read again on each such call.
     */
    public DeviceAndAppInfo getConfigSnapshot(Context app) {
        DeviceAndAppInfo info = new DeviceAndAppInfo();
        if(this.deviceInfo!=null) {
            info.applyDeviceInfo(this.deviceInfo);
        }else {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setContext(app);
            info.applyDeviceInfo(deviceInfo);
        }
        if(appConfig!=null) {
            info.applyAppInfo(appConfig);
        }else {
            AppConfig appConfig = new AppConfig();
            appConfig.init(app);
            info.applyAppInfo(appConfig);
        }
        return info;

    }
}
