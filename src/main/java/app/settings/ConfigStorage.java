/*
 * Acts as a singleton that owns every setting object, keeps them in one list and routes key/value
 * pairs, from the server or from SharedPreferences, to whichever item matches. init must run
 * first: it stores the Context, registers the items, resets them, and then reloads the saved
 * server settings, the saved app JSON and the update timestamps. saveServerConfig replaces the
 * stored "reaper" preferences and re-applies each entry, while saveAppConfig stores a raw JSON
 * object. needsServerUpdate and needsAppUpdate compare the saved timestamps with intervals held by
 * the items, so callers can tell when to fetch again.
 */
package app.settings;

import analytics3.DbConfig;
import analytics3.LogHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStorage {

    public static final String TAG = "r";
    /**
     * Created when the class loads; context stays null until init runs, and every save and load
     * method uses it.
     */
    public static ConfigStorage instance = new ConfigStorage();
    public CompressConfig compressConfig = new CompressConfig();
    public SdkEnableConfig sdkEnableConfig = new SdkEnableConfig();
    public DispatchConfig dispatchConfig = new DispatchConfig();
    public HttpTimeoutConfig httpTimeoutConfig = new HttpTimeoutConfig();
    public UpdateIntervalConfig updateIntervalConfig = new UpdateIntervalConfig();
    public AppUpdateIntervalConfig appUpdateIntervalConfig = new AppUpdateIntervalConfig();
    public EventPriorityConfig eventPriorityConfig = new EventPriorityConfig();
    public EventNotSendConfig eventNotSendConfig = new EventNotSendConfig();
    public AdditionLogItemConfig additionLogItemConfig = new AdditionLogItemConfig();
    public SessionIntervalConfig sessionIntervalConfig = new SessionIntervalConfig();
    public OtherAppInfoConfig otherAppInfoConfig = new OtherAppInfoConfig();
    public CollectIntervalConfig collectIntervalConfig = new CollectIntervalConfig();
    public AppListConfig appListConfig = new AppListConfig();
    public SendTypeConfig sendTypeConfig = new SendTypeConfig();
    public AnalysisSendConfig analysisSendConfig = new AnalysisSendConfig();
    public ServerHostConfig serverHostConfig = new ServerHostConfig();
    public ReportUrlConfig reportUrlConfig = new ReportUrlConfig();
    public ConfigServerIpConfig serverIpConfig = new ConfigServerIpConfig();
    public ConfigServerUrlConfig serverUrlConfig = new ConfigServerUrlConfig();
    public LocalUrlConfig localUrlConfig = new LocalUrlConfig();
    public CanIpConfig canIpConfig = new CanIpConfig();
    public ActiveSwitchConfig activeSwitchConfig = new ActiveSwitchConfig();

    /**
     * init fills this list in a fixed order; applyItem stops at the first item whose matches
     * accepts a key, and resetAll walks every entry.
     */
    public List<ConfigItem> configItems = new ArrayList<>();

    /**
     * Wall-clock milliseconds of the last server config save and the last installed-app tracking;
     * loadTimestamps restores them and they stay 0 if never saved.
     */
    public long lastUpdateTime;
    public long trackInstalledAppTime;
    public long trackAppUsageTime;

    /**
     * The last app JSON that was saved or loaded; it is null until then, and getAppConfigValue
     * treats null as having no value.
     */
    public JSONObject appConfig;
    public long appLastUpdateTime;
    public Context context;
    /**
     * While true, needsAppUpdate and needsServerUpdate both return true whatever time has passed.
     */
    public boolean forceUpdate;

    public String otherAppDataFilePath;

    public static ConfigStorage getInstance() {
        return instance;
    }


    /**
     * The result depends on the current network state as well as on the length.
     */
    public boolean canCompress(int contentLength) {
        return compressConfig.shouldCompress(contentLength);
    }


    public boolean isEventBlocked(String eventName, String eventValue, double eventType) {

        // The lookup uses the map that "EventNotSend" entries fill; reset empties that map.
        return eventNotSendConfig.shouldNotSend(eventName, eventValue, eventType);
    }

    public boolean isTrackingDue() {
        long time = System.currentTimeMillis();
        long interval = time - trackInstalledAppTime;
        int collectInterval = collectIntervalConfig.getCollectInterval();
        // The collect interval is in hours and 60L forces long arithmetic; e.g. 24 hours gives
        // 86,400,000 ms, so tracking is due once more than a day has passed, and with
        // trackInstalledAppTime still 0 it is due at once.
        return interval > collectInterval * 60L * 60 * 1000;
    }

    public boolean isDispatchable(DbConfig.SessionState.Level level) {
        // The per-network dispatch flags come from dispatchConfig and depend on the network state
        // at the time of the call.
        return dispatchConfig.isDispatchable(level);
    }

    /**
     * Runs before values are re-applied, so items that gather entries (maps, queues) start empty
     * and single-value items fall back to their defaults.
     */
    public final void resetAll() {
        LogHelper.verbose(TAG, "ServerConfigStorage is Reset");
        for (ConfigItem c : configItems) {
            c.reset();
        }

    }

    public final void saveAppUpdateTime() {

        this.appLastUpdateTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        // The stored timestamp comes from a second currentTimeMillis call, so it can differ
        // slightly from the field set just above.
        settings.edit()
                .putLong("AppLastUpdateTimestamp", System.currentTimeMillis())
                .commit();
    }

    /**
     * Written under "LastUpdateTimestamp" in "ConfigUpdate", the key that loadTimestamps reads
     * back; needsServerUpdate measures from the field.
     */
    public final void saveLastUpdateTime() {
        this.lastUpdateTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        settings.edit()
                .putLong("LastUpdateTimestamp", System.currentTimeMillis())
                .commit();

    }

    public void setForceUpdate(boolean forceUpdate) {
        // No save method in this class clears it, so it holds until it is set false again.
        this.forceUpdate = forceUpdate;
    }


    /**
     * Splits the value on commas and passes each piece, in order, to the first matching item; e.g.
     * CompressWifi "3,5" sets compressWifi to 3 and then to 5. For single-value items the last
     * piece wins, while items that gather entries keep every piece. Keys that no item matches are
     * ignored.
     */
    public final void applyItem(String key, String value) {
        String[] values = value.split(",");
        for (ConfigItem c : configItems) {
            if (!c.matches(key)) {
                continue;
            }
            for (String v : values) {
                c.apply(key, v);
            }
            // The break makes sure only the first matching item receives the pieces.
            break;
        }

    }


    /**
     * Synchronized on this instance, like saveServerConfig; the JSON text goes under "data" in
     * "ReaperAppConfig", where loadAppConfig reads it back.
     */
    public synchronized void saveAppConfig(JSONObject jsonObject) {
        appConfig = jsonObject;
        SharedPreferences settings = context.getSharedPreferences("ReaperAppConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("data", jsonObject.toString());
        editor.commit();
        saveAppUpdateTime();
    }

    public synchronized void saveServerConfig(JSONArray dataArray) {
        // Resetting first sends keys that are missing from the new array back to their defaults
        // instead of keeping older values.
        resetAll();
        SharedPreferences settings = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // clear() on the editor drops every old key when commit runs, so the file ends up holding
        // only the entries from this array.
        editor.clear();

        int itemsSize = dataArray.length();

        JSONObject dataElement;
        for (int i = 0; i < itemsSize; i++) {
            try {
                dataElement = dataArray.getJSONObject(i);
                String key = "";
                // Each element is expected to hold one key; the loop keeps the last key the
                // iterator yields. An element with no keys makes getString throw JSONException,
                // and that element is then logged and skipped.
                Iterator<?> kiterator = dataElement.keys();
                while (kiterator.hasNext()) {
                    key = kiterator.next().toString();
                }
                String value = dataElement.getString(key);
                // The raw value is stored without splitting; the comma split happens only in
                // applyItem, both here and when loadServerConfig reloads it.
                editor.putString(key, value);


                ConfigStorage.getInstance().applyItem(key, value);
            } catch (JSONException e) {
                LogHelper.warn(TAG, e.getMessage());
            }
        }
        // One commit after the loop writes the cleared file and all new entries together.
        editor.commit();

        // The timestamp is saved last, so needsServerUpdate restarts its count only after the new
        // settings are committed.
        saveLastUpdateTime();

    }

    public void saveTrackInstalledAppTime() {
        // Stored under "TrackInstalledAppTime" in "ConfigUpdate"; isTrackingDue measures its
        // interval from this field.
        trackInstalledAppTime = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        settings.edit()
                .putLong("TrackInstalledAppTime", trackInstalledAppTime)
                .commit();
    }


    public boolean needsAppUpdate() {
        if (this.forceUpdate) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Elapsed time is cut to whole minutes; e.g. 361 minutes against the default interval of
        // 360 gives true, 359 gives false.
        long timeInterval = (now - this.appLastUpdateTime) / 1000 / 60;

        // A negative difference, as after the clock is set back, also forces an update; with
        // appLastUpdateTime still 0 the difference is huge and an update is due.
        return 0 > timeInterval || timeInterval >= getAppUpdateInterval();
    }


    public boolean needsServerUpdate() {
        if (this.forceUpdate) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Uses the same rule against the interval held by updateIntervalConfig, also in minutes.
        long timeInterval = (now - this.lastUpdateTime) / 1000 / 60;

        // A lastUpdateTime of 0, the value when nothing was ever saved, makes the difference huge,
        // so an update is due.
        return 0 > timeInterval || timeInterval >= getUpdateIntervalValue();
    }


    public int getSessionInterval() {
        return this.sessionIntervalConfig.getSessionInterval();
    }

    public int getAppUpdateInterval() {
        return this.appUpdateIntervalConfig.getUpdateInterval();
    }


    public String getServerUrl() {
        return this.serverUrlConfig.getServerUrl();
    }

    public int getHttpTimeout() {
        return this.httpTimeoutConfig.getTimeoutMillis();
    }

    public boolean isLocalUrlEnabled() {
        return this.localUrlConfig.isLocalUrlEnabled();
    }

    /**
     * Returns null when no app config is loaded or when the key is absent; JSONObject.get throws
     * JSONException for a missing key, and that exception is logged and swallowed.
     */
    public Object getAppConfigValue(String key) {
        if (appConfig == null) {
            return null;
        }
        Object value = null;
        try {
            value = appConfig.get(key);
        } catch (JSONException e) {
            LogHelper.exception(TAG, "get app online configuration exception", e);
        }
        return value;
    }

    public long getAppLastUpdateTime() {
        return appLastUpdateTime;
    }

    public DbConfig.SessionState.Level getEventLevel(String event, String value) {
        return this.eventPriorityConfig.getLevel(event, value);
    }

    public int getSendTypeValue() {
        return this.sendTypeConfig.getSendType();
    }

    public String[] getServerHosts() {
        return this.serverHostConfig.getServerHosts();
    }

    public String getReportUrl() {
        return this.reportUrlConfig.getReportUrl();
    }


    public int getPriority(DbConfig.SessionState.Level level) {
        return dispatchConfig.getPriority(level);
    }


    public int getUpdateIntervalValue() {
        return updateIntervalConfig.getUpdateInterval();
    }

    public final void initOtherAppDataPath() {
        try {
            File path = Environment.getDataDirectory();
            // Builds the data directory path plus /data/<package>/reaperfiles/, with a trailing
            // slash.
            StringBuilder builder = new StringBuilder(path.getAbsolutePath()).append("/data/")
                    .append(context.getPackageName()).append("/reaperfiles/");
            otherAppDataFilePath = builder.toString();
            File dataFile = new File(otherAppDataFilePath);
            if (!dataFile.exists()) {
                // If the directory cannot be created, the failure is only logged and the path is
                // still kept in otherAppDataFilePath.
                if (!dataFile.mkdirs()) {
                    LogHelper.error(TAG, "exception when init other app data file path");
                }
            }
            LogHelper.info(TAG, "otherAppDataFilePath: " + otherAppDataFilePath);
        } catch (Exception e) {
            LogHelper.exception(TAG, "exception when init other app data file path", e);
        }

    }


    /**
     * The items must be registered before resetAll and loadServerConfig, because both walk
     * configItems; loading the stored server values after the reset lets them override the
     * defaults.
     */
    public void init(Context c) {
        context = c;
        configItems.add(compressConfig);
        configItems.add(sdkEnableConfig);
        configItems.add(dispatchConfig);
        configItems.add(httpTimeoutConfig);
        configItems.add(updateIntervalConfig);
        configItems.add(appUpdateIntervalConfig);
        configItems.add(eventPriorityConfig);
        configItems.add(eventNotSendConfig);
        configItems.add(additionLogItemConfig);
        configItems.add(sessionIntervalConfig);
        configItems.add(otherAppInfoConfig);
        configItems.add(collectIntervalConfig);
        configItems.add(appListConfig);
        configItems.add(sendTypeConfig);
        configItems.add(analysisSendConfig);
        configItems.add(serverHostConfig);
        configItems.add(reportUrlConfig);
        configItems.add(serverIpConfig);
        configItems.add(serverUrlConfig);
        configItems.add(localUrlConfig);
        configItems.add(canIpConfig);
        configItems.add(activeSwitchConfig);

        resetAll();

        loadServerConfig();

        loadAppConfig();

        // Timestamps load after the configs; a missing key reads as 0, which makes both update
        // checks return true.
        loadTimestamps();
        initOtherAppDataPath();
    }

    @SuppressWarnings("unused")
    public boolean isAnalysisSendEnabled() {
        return this.analysisSendConfig.isEnabled();
    }

    public boolean isCanIpEnabled(){
        return this.canIpConfig.isCanIp();
    }

    public boolean isSdkEnabled() {
        return this.sdkEnableConfig.isSdkEnabled();
    }

    public boolean isAdditionLogEnabled() {
        return this.additionLogItemConfig.isEnabled();
    }

    public boolean isActiveSwitch() {
        return this.activeSwitchConfig.isActiveSwitch();
    }

    public final void loadAppConfig() {
        try {
            LogHelper.verbose(TAG, "Loading App Configuration From Preferences...");
            SharedPreferences settings = context.getSharedPreferences("ReaperAppConfig", Context.MODE_PRIVATE);
            String appConfigData = settings.getString("data", null);
            if (appConfigData != null) {
                // A malformed stored string is caught and logged, and appConfig keeps its previous
                // value.
                appConfig = new JSONObject(appConfigData);
            }

        } catch (Exception e) {
            LogHelper.error(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }

    public final void loadTimestamps() {
        try {
            LogHelper.verbose(TAG, "loadOtherPreferences...");
            SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
            // Each timestamp defaults to 0 when its key has never been written.
            lastUpdateTime = settings.getLong("LastUpdateTimestamp", 0);

            appLastUpdateTime = settings.getLong("AppLastUpdateTimestamp", 0);

            trackInstalledAppTime = settings.getLong("TrackInstalledAppTime", 0);

            trackAppUsageTime = settings.getLong("TrackAppUsageTime", 0);

        } catch (Exception e) {
            LogHelper.error(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }


    public final void loadServerConfig() {
        try {
            LogHelper.verbose(TAG, "Loading Configuration From Preferences...");
            SharedPreferences settings = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
            Map<String, ?> settingMap = settings.getAll();
            for (Map.Entry<String, ?> e : settingMap.entrySet()) {
                // Every stored entry, each written as a string by saveServerConfig, goes back
                // through applyItem, so it is split on commas again just as when it first arrived.
                this.applyItem(e.getKey(), e.getValue().toString());
            }

        } catch (Exception e) {
            LogHelper.error(TAG, "load config from preferences error. " + e.getMessage());
        }
    }


}
