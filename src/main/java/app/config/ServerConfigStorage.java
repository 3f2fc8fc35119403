/*
 * Keeps all server-driven settings for the analytics SDK in one eager singleton. init registers
 * every ConfigItem in a list, resets them, then replays the key/value pairs saved in the "reaper"
 * preferences, the app JSON saved in "ReaperAppConfig" and the timestamps kept in "ConfigUpdate".
 * updateConfig and updateAppConfig take fresh server data, persist it and route each entry through
 * dispatch to the first item that accepts its name. The other methods delegate to those items or
 * compare stored timestamps with configured intervals, and init must run before any method that
 * uses the context.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

/**
 *
 * 服务器端配置信息存储类
 */
public final class ServerConfigStorage {
    /**
     * Created when the class loads, so getInstance never returns null, but the items are
     * registered only once init runs.
     */
    private static ServerConfigStorage instance = new ServerConfigStorage();

    /*application 上下文对象*/
    private Context context;

    /*配置文件最后更新时间*/
    private long lastUpdateTime;
    /**
     * Milliseconds of the last app usage tracking, loaded from and saved to "ConfigUpdate"; 0 when
     * never saved.
     */
    private long usageTime;
    /**
     * Same as usageTime, for installed-app tracking.
     */
    private long installedAppTime;
    /*更新配置文件状态值*/
    private boolean forceUpdate;
    /*存放数据的文件目录*/
    private String dataFilePath;

    /*压缩配置信息-压缩设置*/
    private CompressConfig compressConfig = new CompressConfig();
    /*SDK配置信息-设置sdk是否能够上传分析信息*/
    private SdkEnableConfig sdkEnableConfig = new SdkEnableConfig();
    /*分发配置信息-分发设置*/
    private DispatchConfig dispatchConfig = new DispatchConfig();
    private HttpTimeoutConfig httpTimeoutConfig = new HttpTimeoutConfig();
    /*配置更新间隔*/
    private ConfigUpdateIntervalConfig configUpdateIntervalConfig = new ConfigUpdateIntervalConfig();
    /*app更新的配置信息-默认间隔360分钟*/
    private AppUpdateIntervalConfig appUpdateIntervalConfig = new AppUpdateIntervalConfig();
    /*事件优先级配置信息*/
    private EventPriorityConfig eventPriorityConfig = new EventPriorityConfig();
    /*不对指定事件进行日志采集--事件忽略规则*/
    private EventNotSendConfig eventNotSendConfig = new EventNotSendConfig();
    /*是否加载自定义日志配置项-自定义日志项*/
    private AdditionLogItemConfig additionLogItemConfig = new AdditionLogItemConfig();
    /*session默认间隔，默认值:30秒*/
    private SessionIntervalConfig sessionIntervalConfig = new SessionIntervalConfig();
    /**
     * These items sit in configItems in the order init adds them, and dispatch hands each entry to
     * the first one that accepts its name.
     */
    private AppInfoConfig appInfoConfig = new AppInfoConfig();
    private TrackInstalledIntervalConfig trackInstalledIntervalConfig = new TrackInstalledIntervalConfig();
    private TrackUsageIntervalConfig trackUsageIntervalConfig = new TrackUsageIntervalConfig();
    private SendTypeConfig sendTypeConfig = new SendTypeConfig();
    private AnalysisStatusConfig analysisStatusConfig = new AnalysisStatusConfig();
    private ConnectionAddressConfig connectionAddressConfig = new ConnectionAddressConfig();
    private ReportUrlConfig reportUrlConfig = new ReportUrlConfig();
    private ServerIpConfig serverIpConfig = new ServerIpConfig();
    private ServerUrlConfig serverUrlConfig = new ServerUrlConfig();
    private LocalUrlConfig localUrlConfig = new LocalUrlConfig();
    private CanIpConfig canIpConfig = new CanIpConfig();
    private LogSwitchConfig logSwitchConfig = new LogSwitchConfig();
    
    /*配置列表*/
    private List configItems = new ArrayList();

    /*应用程序在线配置信息*/
    private JSONObject appConfig;
    /*应用程序更新时间*/
    private long appUpdateTime;
    
    /**
     * Private, so the instance from getInstance is the only one.
     */
    private ServerConfigStorage() {
    }

    /**
     * 获取配置文件单例
     * @return
     */
    public static ServerConfigStorage getInstance() {
        return instance;
    }

    /**
     * 重置配置文件
     */
    private void resetAll() {
        LogHelper.info("r", "ServerConfigStorage is Reset");
        // Restores each registered item's defaults; before init fills configItems this does
        // nothing.
        Iterator<ConfigItem> configItem = configItems.iterator();
        while(configItem.hasNext()) {
            configItem.next().reset();
        }
    }
    
    /**
     * Routes one setting to the items. The value is cut at every comma, and each piece goes, in
     * order, to update of the first registered item whose accepts returns true; later items never
     * see it, and a name no item accepts is dropped. For example, "Compress2G" with "3" calls
     * CompressConfig.update("Compress2G","3"), while "a,b" calls update twice, so for a
     * single-value item the last piece wins.
     */
    private void dispatch(String type, String value) {
        String[] values = value.split(",");
        Iterator iter = this.configItems.iterator();
        
        while(true) {
            ConfigItem ci;
            // Skips items until one accepts the name, and returns once the list runs out.
            do {
                if(!iter.hasNext()) {
                    return;
                }
                
                ci = (ConfigItem)iter.next();
            } while(!ci.accepts(type));
            
            String[] params = values;
            int len = params.length;
            
            for(int i = 0; i < len; ++i) {
                String param = params[i];
                ci.update(type, param);
            }
            
            // Stops after the first accepting item.
            break;
        }

    }

    /**
     * 获取自定义日志启动状态
     *
     * @return 启动状态
     */
    public boolean isAdditionLogEnabled(){
        return additionLogItemConfig.getAdditionLogItemEnabled();
    }

    /**
     * 获取日志开关是否开启
     * 
     * @return
     */
    public boolean isLogSwitchEnabled() {
        return logSwitchConfig.isLogSwitchEnabled();
    }

    /**
     * 是否到了统计应用使用情况的时间
     */
    public boolean isTrackAppUsageDue(){
        long interval = trackUsageIntervalConfig.getTrackUsageInterval();  //小时;
        // interval is a long, so the conversion to milliseconds is done in long arithmetic, and 24
        // hours gives 86400000 ms; a usageTime of 0 makes the check true on the first run.
        return System.currentTimeMillis() - usageTime > interval * 60 * 60 * 1000;
    }

    /**
     * 是否到了统计已安装应用的时间
     */
    public boolean isTrackInstalledAppDue(){
        long interval = trackInstalledIntervalConfig.getTrackInstalledInterval(); //小时
        // Same rule as isTrackAppUsageDue; unlike the update checks, a clock set back makes the
        // difference negative and the check false.
        return System.currentTimeMillis() - installedAppTime > interval * 60 * 60 * 1000;
    }

    /**
     * 保存统计应用使用情况的时间
     */
    public void saveTrackAppUsageTime() {
        this.usageTime = System.currentTimeMillis();
        // Uses the context set in init, so calling this before init throws a NullPointerException.
        SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        settings.edit().putLong("TrackAppUsageTime", this.usageTime).commit();
    }

    /**
     * 保存统计已安装应用的时间
     */
    public void saveTrackInstalledAppTime(){
        this.installedAppTime = System.currentTimeMillis();

        SharedPreferences settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        settings.edit().putLong("TrackInstalledAppTime", this.installedAppTime).commit();
    }
    
    /**
     * Returns the number of messages to send in one time
     * 
     * 获取下一个级别的发送数据的最大条数
     * 
     * @param priority
     *            descriptor of the next dispatch's priority
     * @return maximum number of records to send for the priority
     */
    public int getDispatchCount(Level priority) {
        // DispatchConfig reads the count at the priority's ordinal from the current network's
        // table, and uses the 3G/4G table for other network codes.
        return dispatchConfig.countFor(priority);
    }

    /**
     * 获取app online 配置值
     * @param key :app online 配置的键值
     * @return
     */
    public Object getAppConfigValue(String key){
        if (appConfig == null)
            return null;

        Object value = null;
        try
        {
            // JSONObject.get throws JSONException for a missing key; that is logged and null is
            // returned, as when no app config has been loaded.
            value = appConfig.get(key);
        }
        catch (JSONException e)
        {
            LogHelper.error("r", "get app online configuration exception",e);
        }

        return value;
    }
    
    /**
     * Returns the message priority for the given category filter
     * 
     * 获取给定数据的(name-value)优先级信息
     * 
     * @param category
     *            message category
     * @param name
     *            message name
     * @return the priority converted from the configuration item
     */
    public Level getEventPriority(String category, String name) {
        // EventPriorityConfig returns LV0 when the SDK reports events enabled or the matched
        // priority is 0, and LV1 otherwise.
        return eventPriorityConfig.getPriority(category, name);
    }
    
    /**
     * 初始化配置文件
     * @param context Application context
     */
    public void init(Context context) {
        this.context = context;

        // Items must be registered before resetAll and the preference replay below, because both
        // walk configItems.
        this.configItems.add(compressConfig);
        this.configItems.add(sdkEnableConfig);
        this.configItems.add(dispatchConfig);
        this.configItems.add(httpTimeoutConfig);
        this.configItems.add(configUpdateIntervalConfig);
        this.configItems.add(appUpdateIntervalConfig);
        this.configItems.add(eventPriorityConfig);
        this.configItems.add(eventNotSendConfig);
        this.configItems.add(additionLogItemConfig);
        this.configItems.add(sessionIntervalConfig);
        this.configItems.add(appInfoConfig);
        this.configItems.add(trackInstalledIntervalConfig);
        this.configItems.add(trackUsageIntervalConfig);
        this.configItems.add(sendTypeConfig);
        this.configItems.add(analysisStatusConfig);
        this.configItems.add(connectionAddressConfig);
        this.configItems.add(reportUrlConfig);
        this.configItems.add(serverIpConfig);
        this.configItems.add(serverUrlConfig);
        this.configItems.add(localUrlConfig);
        this.configItems.add(canIpConfig);
        this.configItems.add(logSwitchConfig);

        // Brings every item to its defaults before stored values are applied on top.
        resetAll();
        
        //从本地读取相关的配置信息
        SharedPreferences settings;
        
        try {
            LogHelper.info("r", "Loading Configuration From Preferences...");

            settings = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
            // These are the entries written by updateConfig, keyed by setting name, with the raw
            // server string as the value.
            Map<String, ?> map = settings.getAll();

            // One failing entry throws out of the loop, so the entries after it are not applied
            // and their items keep their defaults.
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                this.dispatch(entry.getKey(), entry.getValue().toString());
            }
        } catch(Exception e) {
            Log.e("r", "load config from preferences error. " + e.getMessage());
        }
            
        try {
            LogHelper.info("r", "Loading App Configuration From Preferences...");
            
            settings = context.getSharedPreferences("ReaperAppConfig", Context.MODE_PRIVATE);

            String conf = settings.getString("data", null);
            if(conf != null) {
                // A malformed stored string throws JSONException, which leaves appConfig null.
                this.appConfig = new JSONObject(conf);
            }
        } catch(Exception ex) {
            Log.e("r", "load app config from preferences error. " + ex.getMessage());
        }
        
        try {
            LogHelper.info("r", "loadOtherPreferences...");
            
            settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);

            // Missing keys read as 0, so the due checks report true until the first update or
            // save.
            this.lastUpdateTime = settings.getLong("LastUpdateTimestamp", 0L);
            this.appUpdateTime = settings.getLong("AppLastUpdateTimestamp", 0L);
            this.installedAppTime = settings.getLong("TrackInstalledAppTime",0L);
            this.usageTime = settings.getLong("TrackAppUsageTime",0L);
        } catch(Exception ex) {
            Log.e("r", "load app config from preferences error. " + ex.getMessage());
        }

        //初始化数据保存文件目录
        try{
            // The path ends with a separator; a failing mkdirs is only logged, and the path is
            // kept.
            dataFilePath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/reaperfiles/";
            File fileFile = new File(dataFilePath);
            if (!fileFile.exists()){
                if(!fileFile.mkdirs()){
                    Log.e("r","exception when init other app data file path");
                }
            }

            LogHelper.verbose("r", "otherAppDataFilePath: " + dataFilePath);
        } catch (Exception e){
            LogHelper.error("r","exception when init other app data file path",e);
        }

    }

    /**
     * 更新配置信息
     * 
     * @param parameters
     *            new parameters received from server
     */
    public synchronized void updateConfig(JSONArray parameters) {
        // Resetting first makes the new array replace the whole configuration: items it does not
        // mention fall back to defaults, and the app info queue is emptied.
        resetAll();

        // save configs
        SharedPreferences settings = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // Clearing removes the previous update's settings so that init does not replay them.
        editor.clear();
        int len = parameters.length();
        
        for(int i = 0; i < len; ++i) {
            try {
                JSONObject param = parameters.getJSONObject(i);
                
                // The empty loop below leaves type as the last key the iterator returns, so each
                // object should hold one key; an empty object leaves "" here, getString throws,
                // and that entry is skipped.
                String type = "";
                
                // 取最后一个键
                for(Iterator iter = param.keys(); iter.hasNext(); type = iter.next().toString()) {
                    
                }
                
                String value = param.getString(type);
                
                // The raw string is saved before dispatch splits it, so init later replays the
                // same value through the same comma split.
                editor.putString(type, value);
                dispatch(type, value);
            } catch(JSONException ex) {
                // A bad entry is logged and skipped, and the remaining entries still apply.
                LogHelper.warn("r", ex.getMessage());
            }
        }
        
        // All entries are committed together after the loop.
        editor.commit();
        this.lastUpdateTime = System.currentTimeMillis();

        // save last update time
        settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Persisting the time lets isConfigUpdateDue measure the interval across restarts.
        editor.putLong("LastUpdateTimestamp", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Replaces the in-memory app config, stores its JSON text under "data" in "ReaperAppConfig"
     * for init to reload, and records the time from which isAppUpdateDue measures.
     */
    public synchronized void updateAppConfig(JSONObject config) {
        this.appConfig = config;

        SharedPreferences settings = context.getSharedPreferences("ReaperAppConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String conf = config.toString();
        editor.putString("data", conf);
        editor.commit();

        appUpdateTime = System.currentTimeMillis();
        settings = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putLong("AppLastUpdateTimestamp", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 设置更新配置信息状态
     * @param flag True - 强制更新，False - 按间隔更新
     */
    public void setForceUpdate(boolean flag)
    {
        // Only this setter changes the flag; while it is true, isAppUpdateDue and
        // isConfigUpdateDue both return true.
        this.forceUpdate = flag;
    }

    /**
     * 检查应用程序信息是否需要更新
     * @return
     */
    public boolean isAppUpdateDue() {
        if(forceUpdate) {
            return true;
        }

        // Elapsed whole minutes, where a negative difference (clock set back) counts as due; with
        // the default 360 and an update 400 minutes ago, diff is 400 and the check is true.
        long diff = (System.currentTimeMillis() - this.appUpdateTime) / (60 * 1000);
        return 0L > diff || diff >= appUpdateIntervalConfig.getAppUpdateInterval();
    }
    
    /**
     * Returns true if the stored data should be compressed before sending to
     * the server
     * 
     * 判断给定条数的数据是否可以压缩
     * 
     * @param count
     *            number of records to send
     * @return flag
     */
    public boolean isCompressAllowed(int count) {
        return compressConfig.allowsCompression(count);
    }
    
    /**
     * Returns true if an event should be sent to server
     * 
     * 是否允许发送给定的数据
     * 
     * @param category
     *            category of the event
     * @param name
     *            name of the event
     * @param value
     *            value of the event
     * @return true if the event is allowed to be sent to service
     */
    public boolean isEventAllowed(String category, String name, double value) {
        // EventNotSendConfig returns false when the event id has a rule under "#Ignore#" or under
        // the given name whose text is "#Ignore#" or parses to a number equal to value; the
        // "#Ignore#" rule takes precedence.
        return eventNotSendConfig.allowsEvent(category, name, value);
    }
    
    /**
     * Returns true if it's time to update configuration
     * 
     * 检查配置文件是否需要更新
     * 
     * @return flag
     */
    public boolean isConfigUpdateDue() {
        if(forceUpdate) {
            return true;
        }

        long diff = (System.currentTimeMillis() - this.lastUpdateTime) / (60 * 1000);
        // Same minute arithmetic and clock-reversal rule as isAppUpdateDue, measured against
        // configUpdateIntervalConfig.
        return 0L > diff || diff >= configUpdateIntervalConfig.getConfigUpdateInterval();
    }
    
    /**
     * Returns true if the given priority messages are allowed to be dispatched
     * in current network conditions
     * 
     * 能否发送此优先级的数据
     * 
     * @param priority
     *            priority of the messages to send
     * @return flag
     */
    public boolean isDispatchAllowed(Level priority) {
        // Off Wi-Fi, DispatchConfig refuses every priority while NetworkState.getNetworkFlag() is
        // true; otherwise it reads the per-network flag, allowing all priorities for network code
        // 0 and none for other unlisted codes.
        return dispatchConfig.allowsDispatch(priority);
    }
    
    /**
     * Returns sessions interval.
     * 
     * 获取会话超时时间
     * 
     * @return 会话超时时间
     */
    public int getSessionInterval() {
        // Milliseconds, already converted from the server's seconds.
        return sessionIntervalConfig.getSessionInterval();
    }

    public String getServerUrl(){
        return serverUrlConfig.getServerUrl();
    }

    /**
     * 获取http超时时间（毫秒）
     */
    public int getHttpTimeout() {
        return httpTimeoutConfig.getHttpTimeout();
    }

    public boolean isLocalUrlEnabled(){
        return localUrlConfig.isLocalUrlEnabled();
    }
    
    /**
     * 获取应用程序更新时间
     * @return
     */
    public long getAppLastUpdateTime() {
        return this.appUpdateTime;
    }

    public String getDataFilePath(){
        return dataFilePath;
    }

    public ConcurrentLinkedQueue getAppInfos(){
        // Returns the item's own queue, so callers see later additions and the clearing done by
        // each updateConfig.
        return appInfoConfig.getAppInfos();
    }

    /**
     * send type
     * @return
     */
    public int getSendType(){
        return sendTypeConfig.getSendType();
    }

    /**
     * get connection addresses
     * @return
     */
    public String[] getConnectionAddresses(){
        return connectionAddressConfig.getConnectionAddresses();
    }

    /**
     * get report url
     * @return
     */
    public String getReportUrl(){
        return reportUrlConfig.getReportUrl();
    }

    /**
     * 是否启动或停止解析数据
     * @return
     */
    public boolean isAnalysisSendEnabled(){
        return analysisStatusConfig.getAnalysisSend();
    }

    /**
     * 是否获取最新的ip地址
     * @return
     */
    public boolean isCanIpEnabled(){
        return canIpConfig.getCanIp();
    }

    /**
     * 获取sdk是否允许上传日志开关
     * @return :是否允许上传日志开关, true，允许上传,false：不允许上传
     */
    public boolean isSdkEnabled(){
        return sdkEnableConfig.getSdkEnable();
    }
}
