/*
 * Keeps one shared tracker that turns app calls into analytics events and either saves them on the
 * calling thread or hands them to a prioritised task queue. init and initWithChannel run initSdk
 * first, which sets up the session cache, assigns the database and taskFactory fields and installs
 * the crash handler. They then start a session and queue the initial and app-start tasks. Every
 * public track method passes through track and trackEvent into enqueueEvent, which applies the
 * server enable flag and event checks, merges extras, picks a storage level, truncates text fields
 * and builds the save task. Calls that touch database or taskFactory need initSdk to have
 * succeeded, and most public entry points check config.isInitialized before doing work.
 */
package analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analytics2.EventParams;

import analytics3.AnalyticsLog;
import analytics3.BuildInfo;
import analytics3.DbConfig;
import analytics3.LogHelper;
import analytics3.StringUtils;

import app.analytics.AnalyticsSdk;
import app.report.AppOnlineConfigurationUpdateTask;
import app.report.ConfigurationUpdateTask;
import app.report.TaskFactory;
import app.report.TaskHandler;
import app.settings.ConfigStorage;
import app.telemetry.DeviceIdentify;
import app.telemetry.NetworkState;
import app.telemetry.ReaperAppManager;

public final class Tracker {

    public static Tracker INSTANCE = new Tracker();
    /**
     * Shared config that holds the initialized flag, the session, the page and visit counters and
     * per-action durations used by the track methods.
     */
    public ReaperAppManager config = ReaperAppManager.getInstance();
    public Context context;
    public ConfigStorage preferences = ConfigStorage.getInstance();
    public TaskFactory taskFactory;
    public EventDbStorage database;

    /**
     * Starts at 1. init sets it to 0, which lets trackPageEnter restart sessions and makes
     * initWithChannel skip its setup steps.
     */
    public int sessionState = 1;
    /**
     * Changed by enableTracking, disableTracking and initStorage; in this class it is read only
     * through isTrackingEnabled.
     */
    public boolean trackingEnabled = true;
    /**
     * Set only by disable and read only through isDisabled; enqueueEvent does not consult it.
     */
    public boolean trackingDisabled = false;
    public boolean appInfoEnabled = true;

    /**
     * Re-entry guard for init and initWithChannel; set before their steps, cleared in finally and
     * also cleared by flush.
     */
    public volatile boolean initializing = false;
    /**
     * Pending extras for the next event whose caller passes null params; enqueueEvent copies and
     * clears them, and also clears them when it rejects an event.
     */
    public EventParams paramMapHolder = new EventParams();
    /**
     * Source of the event storage and task factory that initStorage copies into database and
     * taskFactory.
     */
    public final SessionCache sessionCache = SessionCache.getInstance();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void setAppToken(String appToken) {
        AnalyticsSdk.getInstance().setApplicationToken(appToken);
    }

    public void setAppVersionCode(int versionCode) {
        AnalyticsSdk.getInstance().setVersionCode(versionCode);
    }

    public void setAppVersionName(String versionName) {
        AnalyticsSdk.getInstance().setVersionName(versionName);
    }

    public void setLocalServerUrl(String localServerUrl) {
        AnalyticsSdk.getInstance().setCustomReaperUrl(localServerUrl);
    }

    public void setInterOsVersion(boolean interOsVersion) {
        // When enabled, enqueueEvent adds interOsVersion and extOsVersion extras to every event it
        // stores.
        BuildInfo.setDebugEnabled(interOsVersion);
    }

    /**
     * Reports uncaught exceptions before passing them on to the previous default handler.
     */
    public final void installExceptionHandler() {
        // Installs only before config is initialized; initSdk calls this just before
        // setInitialized, so later calls do nothing.
        if (!config.isInitialized()) {
            final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Value 0 makes reportThrowable save the crash on this thread rather than
                    // queue it, before the previous handler runs.
                    reportThrowable(e, 0);
                    defaultHandler.uncaughtException(t, e);
                }
            });
        }
    }

    public void setUserId(String userId, String userIdClass) {
        AnalyticsSdk.getInstance().setSessionIds(userId, userIdClass);
    }

    public void setSendType(int sendType) {
        // Ignored until initSdk has finished, so a send type set earlier is not applied.
        if (!config.isInitialized()) {
            return;
        }
        AnalyticsSdk.getInstance().setSendType(sendType);
    }

    public void setDebug(boolean debugMode) {
        AnalyticsLog.setForceLogging(debugMode);
    }

    public void init(Context context) {
        // prevent double init
        if (initializing)
            return;
        initializing = true;
        // The order matters. initSdk assigns database and taskFactory, which startSession and
        // the later steps use. An exception in any step is logged and skips the remaining steps.
        try {
            this.context = context.getApplicationContext();
            // Marks that init ran, so initWithChannel will no longer run its setup and
            // trackPageEnter may start new sessions.
            sessionState = 0;
            initSdk();
            startSession();
            trackInitialEvent();
            trackSessionStart();
        } catch (Exception e) {
            // Any failure is only logged at info level; the caller gets no exception and later
            // steps are skipped.
            AnalyticsLog.info(e.toString());
        } finally {
            // release the flag
            initializing = false;
        }
    }

    public void disable() {
        trackingDisabled = true;
    }

    /**
     * Passes a null level, so enqueueEvent derives the level from the category or from server
     * config.
     */
    public void track(String category, String action, String label, double value, EventParams params, boolean sync) {
        trackEvent(category, action, label, value, null, params, sync);
    }

    public void trackEvent(String category, String action, String label, double value, DbConfig.SessionState.Level level, EventParams params, boolean sync) {
        if (!config.isInitialized()) {
            AnalyticsLog.error("analytics sdk need initialize first");
            clearParams();
            return;
        }
        // Only queued events check for due config updates; synchronous ones, such as an uncaught
        // crash, go straight to storage.
        if (!sync) {
            trackNetworkState();
        }
        enqueueEvent(category, action, label, value, level, params, sync);
    }

    /**
     * Records the start of eventAction in config; trackDurationOf later reads
     * config.getEventDuration for the same action.
     */
    public void trackAction(String eventAction) {
        if (eventAction == null || eventAction.length() == 0) {
            AnalyticsLog.error("eventAction is empty");
            return;
        }
        config.recordEventBegin(eventAction);
    }

    public void trackDurationWithData(String eventAction, double dataLength, long duration) {
        if (eventAction == null || eventAction.length() == 0) {
            AnalyticsLog.error("eventAction is empty");
            return;
        }
        if (dataLength < 0) {
            AnalyticsLog.error("dataLength < 0");
            return;
        }
        if (duration < 0) {
            AnalyticsLog.error("duration < 0");
            return;
        }
        // The duration travels as the label text and dataLength as the value, e.g. duration 250
        // and dataLength 1024 give label "250" and value 1024.0.
        track("__DURA__", eventAction, String.valueOf(duration), dataLength, null, false);
    }

    public void trackDuration(String eventAction, long duration) {
        if (eventAction == null || eventAction.length() == 0) {
            AnalyticsLog.error("eventAction is empty");
            return;
        }
        if (duration < 0) {
            AnalyticsLog.error("duration < 0");
            return;
        }
        // Value -1 marks a duration event that carries no data length.
        track("__DURA__", eventAction, String.valueOf(duration), -1, null, false);
    }

    public void trackDurationOf(String eventAction) {
        if (eventAction == null || eventAction.length() == 0) {
            AnalyticsLog.error("eventAction is empty");
            return;
        }
        // The duration comes from config for an action begun with trackAction.
        track("__DURA__", eventAction, String.valueOf(config.getEventDuration(eventAction)), -1, null, false);
    }

    public void trackDurationOf(String eventAction, double dataLength) {
        if (eventAction == null || eventAction.length() == 0) {
            AnalyticsLog.error("eventAction is empty");
            return;
        }
        if (dataLength < 0) {
            AnalyticsLog.error("dataLength < 0");
            return;
        }
        track("__DURA__", eventAction, String.valueOf(config.getEventDuration(eventAction)), dataLength, null, false);
    }

    public final void trackInitialEvent() {
        // Runs only when the SDK reports an initial event is pending, and only once config is
        // initialized and the server has not disabled the SDK.
        if (!AnalyticsSdk.getInstance().isInitialEvent()) {
            return;
        }
        if (!config.isInitialized() || !preferences.isSdkEnabled()) {
            // If both checks fail, the server-disabled warning is logged rather than the init
            // error.
            if (!preferences.isSdkEnabled())
                AnalyticsLog.logWarning("server config analytics sdk disabled");
            else
                AnalyticsLog.error("analytics sdk need initialize first");
            return;
        }
        AnalyticsLog.logStatus("trackInitialEvent: category=__INITIAL__");
        // Queued at priority 1, the same queue used for asynchronous event saves.
        TaskHandler.getInstance().submit(1,
                taskFactory.createInitialTask(context));
    }

    public void trackInstalledApps(boolean isTrackSystemApp) {
        // Throttled through the stored time; the time is saved right after queueing, before the
        // scan has run.
        if (!ConfigStorage.getInstance().isTrackingDue()) {
            AnalyticsLog.logWarning("trackInstalledApps only can be invoked once per day.");
            return;
        }
        TaskHandler.getInstance().submit(0, new InstalledAppsTask(isTrackSystemApp));
        ConfigStorage.getInstance().saveTrackInstalledAppTime();
    }

    /**
     * Scans installed packages and reports them as batches of up to 20 packageName to
     * versionName_versionCode extras, split into user and system groups.
     */
    public class InstalledAppsTask implements Runnable {
        public boolean includeSystem;

        public InstalledAppsTask(boolean includeSystem) {
            this.includeSystem = includeSystem;
        }

        @Override
        public void run() {
            List<PackageInfo> list = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            EventParams paramMap = new EventParams();
            EventParams sysParamMap = new EventParams();
            List<EventParams> paramsList = new ArrayList<EventParams>();
            List<EventParams> sysParamsList = new ArrayList<EventParams>();
            for (PackageInfo pInfo : list) {
                try {
                    // An app counts as system only with FLAG_SYSTEM set and
                    // FLAG_UPDATED_SYSTEM_APP clear, so an updated system app is reported as a
                    // user app.
                    boolean isSystemApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    // User apps always go to the user batch; system apps are skipped unless
                    // includeSystem is true, in which case they go to the system batch.
                    if (!isSystemApp || !includeSystem) {
                        if (!isSystemApp) {
                            paramMap.putExtra(pInfo.packageName, pInfo.versionName + "_" + pInfo.versionCode);
                            // A full batch of 20 is copied into the list and the working map
                            // cleared, e.g. 45 user apps give batches of 20, 20 and the 5 left
                            // over.
                            if (paramMap.getExtraParams().size() == 20) {
                                paramsList.add(paramMap.copy());
                                paramMap.clear();
                            }
                        }
                    } else {
                        sysParamMap.putExtra(pInfo.packageName, pInfo.versionName + "_" + pInfo.versionCode);
                        if (sysParamMap.getExtraParams().size() == 20) {
                            sysParamsList.add(sysParamMap.copy());
                            sysParamMap.clear();
                        }
                    }
                } catch (Exception e) {
                    LogHelper.error("AnalyticsTracker", "TrackApp is Error. " + e.getMessage());
                }
            }
            // The partial last batches are always appended, even when empty; the loops below skip
            // empty ones.
            sysParamsList.add(sysParamMap);
            paramsList.add(paramMap);
            for (EventParams paramsMap : sysParamsList) {
                LogHelper.info("AnalyticsTracker", "system paramMap size: " + paramsMap.getExtraParams().size());
                if (!paramsMap.getExtraParams().isEmpty()) {
                    // System batches use action "sys" with value 0, and user batches use action
                    // "user" with value 1.
                    track("__APPINFO__", "sys", null, 0.0d, paramsMap, false);
                }
            }
            for (EventParams paramsMap : paramsList) {
                LogHelper.info("AnalyticsTracker", "user paramMap size: " + paramsMap.getExtraParams().size());
                if (!paramsMap.getExtraParams().isEmpty()) {
                    track("__APPINFO__", "user", null, 1d, paramsMap, false);
                }
            }

        }
    }

    public void trackPageView(String pageId, String pageName, Map<String, String> extraMap) {
        EventParams params = new EventParams();
        if (extraMap != null) {
            params.putAllExtras(extraMap);
        }
        // Custom slot 1 holds the page id with its duration from config, slot 2 the visit count
        // and slot 3 the page name; value 3 marks this kind of page event.
        params.putCustom(1, pageId, String.valueOf(config.getPageDuration(pageId)));
        params.putCustom(2, "PAGE_QUEUE_NO", String.valueOf(config.getVisits()));
        if (pageName != null) {
            params.putCustom(3, "FRAME_PAGE", pageName);
        }
        track("__PAGEVIEW__", pageId, null, 3, params, false);
    }

    public void trackPageEnter(String pageId, String pageName, Map<String, String> extraMap) {
        // A session restarts only after init has set up the storage and config reports it is time
        // to add session visits.
        if (this.sessionState == 0 && config.isInitialized() && config.isTimeToAddSessionVisits()) {
            startSession();
        }
        // Updating config before reading the counters makes slots 2 and 4 include this page entry;
        // value 2 marks an entry.
        config.trackPageView(pageId);
        EventParams params = new EventParams();
        if (extraMap != null) {
            params.putAllExtras(extraMap);
        }
        params.putCustom(2, "PAGE_QUEUE_NO", String.valueOf(config.getVisits()));
        if (pageName != null) {
            params.putCustom(3, "FRAME_PAGE", pageName);
        }
        // Slot 4 is the per-page action count that trackNewUserAction also reports.
        params.putCustom(4, "USER_ACTION_QUEUE_NO", String.valueOf(config.getPageVisits()));

        track("__PAGEVIEW__", pageId, null, 2, params, false);
    }

    public void trackThrowable(Throwable throwable) {
        reportThrowable(throwable, 1);
    }

    /**
     * Reports only values 0, uncaught, and 1, caught; the root cause's class name becomes the
     * action and its message plus stack the label.
     */
    public final void reportThrowable(Throwable throwable, int value) {
        if (throwable == null) {
            AnalyticsLog.error("throwable is null");
            return;
        }
        if (!(value == 0 || value == 1)) {
            return;
        }
        // Walks to the innermost cause, so a wrapper's class and stack are not reported.
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }

        // exception class
        String cls = throwable.getClass().getName();
        String message = throwable.getMessage();
        // CATEGORY cannot be null or empty
        if (cls.length() == 0) {
            return;
        }

        // get the stack trace
        StringBuilder builder = new StringBuilder(4096);
        // A null message is appended as the text "null".
        builder.append(message);
        builder.append("\n");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            builder.append(element.getClassName());
            builder.append(".");
            builder.append(element.getMethodName());
            builder.append("() ");
            builder.append(element.getFileName());
            builder.append(":");
            builder.append(element.getLineNumber());
            builder.append("\n");
        }
        // Caps the label at 4096 chars, e.g. a 5000-char trace keeps its first 4096, well under
        // the 5120 limit enqueueEvent applies.
        if (builder.length() >= 4096) {
            message = builder.toString().substring(0, 4096);
        } else {
            message = builder.toString();
        }

        // Throwables are always stored at level LV0. An uncaught one (0) is saved on the crashing
        // thread, before the previous handler ends the process.
        trackEvent("__THROWABLE__", cls, message, value, DbConfig.SessionState.Level.LV0, null, value == 0);
    }

    public void trackNewUserAction(String pageId, String pageName, Map<String, String> extraMap) {
        // Incremented before it is read, so the reported number counts this action.
        config.incrementPageVisits();

        EventParams params = new EventParams();
        if (extraMap != null) {
            params.putAllExtras(extraMap);
        }
        params.putCustom(4, "USER_ACTION_QUEUE_NO", String.valueOf(config.getPageVisits()));
        // The page name goes in as the label and value 4 marks a new user action.
        track("__NEWUA__", pageId, pageName, 4, params, false);
    }

    // resets the init guard and saves the queued events
    public void flush(boolean synchronous) {
        // Clears the init guard even if an init is still running, then saves the queued events.
        initializing = false;
        flushQueue(synchronous);
    }

    public void trackNetworkEvents(boolean isWifi) {
        // The app config update is queued at priority 0 only while connected; offline calls just
        // log a warning.
        if (NetworkState.isConnected()) {
            TaskHandler.getInstance().submit(
                    0,
                    new AppOnlineConfigurationUpdateTask(isWifi));
        } else {
            AnalyticsLog.logWarning("network is offline");
        }
    }

    public final void trackNetworkState() {
        if (NetworkState.isConnected()) {
            // Each update runs only when preferences say it is due: server config on queue 2 and
            // app config on queue 0.
            if (preferences.needsServerUpdate()) {
                TaskHandler.getInstance().submit(
                        2,
                        new ConfigurationUpdateTask());
            }
            if (preferences.needsAppUpdate()) {
                TaskHandler.getInstance().submit(
                        0,
                        new AppOnlineConfigurationUpdateTask(false));
            }
        }
    }

    /**
     * Steps run in order: server enable check, Event.check, extras merge, level choice, debug
     * extras, truncation, then a save either run here or queued.
     */
    public final void enqueueEvent(String category, String action, String label, double value, DbConfig.SessionState.Level level, EventParams params, boolean sync) {
        if (!preferences.isSdkEnabled()) {
            clearParams();
            AnalyticsLog.logWarning("server config analytics sdk disabled");
            return;
        }

        // A rejected event also clears the pending shared extras, so they do not attach to the
        // next event.
        if (!Event.check(category, action, value)) {
            clearParams();
            return;
        }
        EventParams extrasParamMap = null;
        // Explicit params are copied and leave the shared holder untouched; null params take a
        // copy of the holder and clear it, or no extras if it is empty.
        if (params == null) {
            if (!paramMapHolder.isEmpty()) {
                extrasParamMap = paramMapHolder.copy();
                clearParams();
            }
        } else {
            extrasParamMap = params.copy();
        }


        // fall back to the level from server config
        DbConfig.SessionState.Level sessionStateLevel = StringUtils.resolveEventLevel(category, level);
        // The server-configured level applies only when the category alone yields none.
        if (sessionStateLevel == null) {
            sessionStateLevel = preferences.getEventLevel(category, action);
        }
        if (BuildInfo.getDebugEnabled()) {
            // Creates an extras map if the event had none, so the OS version fields are always
            // added in debug mode.
            if (extrasParamMap == null) {
                extrasParamMap = new EventParams();
            }
            extrasParamMap.putExtra("interOsVersion", BuildInfo.getInternalVersion());
            extrasParamMap.putExtra("extOsVersion", BuildInfo.getDisplayId());
        }

        // Category and action are cut to 128 chars and the label to 5120, e.g. a 200-char category
        // keeps its first 128.
        String cutCategory = truncate(category, 128);
        String cutAction = truncate(action, 128);
        Event event = new Event(context.getPackageName()
                , AnalyticsSdk.getInstance().getApplicationToken()
                , cutCategory
                , cutAction
                , truncate(label, 5120)
                , value
                , AnalyticsSdk.getInstance().getSessionId()
                , AnalyticsSdk.getInstance().getSessionKey()
                , sessionStateLevel
                , extrasParamMap);
        if (LogHelper.getEnabled()) LogHelper.debug("AnalyticsTracker", "category = " + cutCategory + " action = " + cutAction);
        // The factory builds the save for this single event; flushQueue asks for a save with a
        // null event and true instead.
        final Runnable saveTask = taskFactory.createSaveTask(event, false);
        // The synchronous path runs the save on the caller's thread, which reportThrowable uses
        // for uncaught crashes.
        if (sync) {
            saveTask.run();
        } else {
            TaskHandler.getInstance().submit(1, saveTask);
        }
    }

    /**
     * Needs database from initSdk: the reset runs at once on the calling thread, the increment is
     * queued at priority 3, and then config starts its session.
     */
    public final void startSession() {
        // reset the session counter in the database since we are starting a new session
        database.resetSessionVisits();
        TaskHandler.getInstance().submit(3, new Runnable() {
            @Override
            public void run() {
                // increment the session visits in the database
                database.addSessionVisits();
            }
        });

        config.startSession();
    }

    public final void trackSessionStart() {
        int localValue = AnalyticsSdk.getInstance().getSendType();
        int serverValue = ConfigStorage.getInstance().getSendTypeValue();
        // A server value of 1 forces the app-start task, -1 defers to the local send type, and any
        // other server value prevents it, e.g. server -1 and local 1 give true.
        boolean isMaxQueue = serverValue == 1 ||
                (serverValue == -1 && localValue == 1);
        if (isMaxQueue) {
            TaskHandler.getInstance().submit(3, taskFactory.createAppStartTask());
        }
    }

    public final void clearParams() {
        paramMapHolder.clear();
    }

    public int getEventCount() {
        // Returns -1 before init; otherwise the sum of stored LV0 and LV1 events.
        if (!config.isInitialized()) {
            AnalyticsLog.error("analytics sdk need initialize first");
            return -1;
        }
        int num1 = database.countEvent(DbConfig.SessionState.Level.LV0);
        int num2 = database.countEvent(DbConfig.SessionState.Level.LV1);
        LogHelper.info("AnalyticsTracker", "num1: " + num1);
        LogHelper.info("AnalyticsTracker", "num2: " + num2);
        return num1 + num2;
    }

    public void disableTracking() {
        this.trackingEnabled = false;
    }

    public void disableAppInfo() {
        this.appInfoEnabled = false;
    }

    public void sendEvents(boolean synchronous) {
        if (!config.isInitialized()) {
            AnalyticsLog.error("analytics sdk need initialize first");
            return;
        }
        // One report task per level, both on queue 2, LV0 first.
        TaskHandler.getInstance().submit(2, taskFactory.createReportTask(DbConfig.SessionState.Level.LV0, synchronous));
        TaskHandler.getInstance().submit(2, taskFactory.createReportTask(DbConfig.SessionState.Level.LV1, synchronous));
    }

    public void enableTracking() {
        this.trackingEnabled = true;
    }

    public void enableAppInfo() {
        this.appInfoEnabled = true;
    }

    public void flushQueue(boolean synchronous) {
        // A save with no event and the flag true; flush calls this to store what is already
        // queued.
        final Runnable saveTask = taskFactory.createSaveTask(null, true);
        if (synchronous) {
            saveTask.run();
        } else {
            TaskHandler.getInstance().submit(1, saveTask);
        }
    }

    public Object getValue(String key) {
        return ConfigStorage.getInstance().getAppConfigValue(key);
    }

    public long getAppLastUpdateTime() {
        // The app config's last update time from config storage.
        return ConfigStorage.getInstance().getAppLastUpdateTime();
    }

    /**
     * Synchronized and returns early once initialized; on an exception config stays uninitialized,
     * so a later call runs the setup again.
     */
    public final synchronized void initSdk() {
        try {
            if (config.isInitialized())
                return;
            AnalyticsLog.logStatus("analytics sdk is initializing");
            AnalyticsLog.verbose("----########################----");
            AnalyticsLog.debug("[sdk instruction]");
            AnalyticsLog.info("thanks for using Avatar analytics sdk!");
            AnalyticsLog.debug("[log instruction]");
            AnalyticsLog.info("[call] means you called the api");
            AnalyticsLog.info("[status] report the analytics sdk status");
            AnalyticsLog.info("[info] some useful info, for instance, the manifest config");
            AnalyticsLog.info("[warning] attention please, which may cause the unexpected result");
            AnalyticsLog.info("[error] something error happened, fix it");
            AnalyticsLog.debug("[debug instraction]");
            AnalyticsLog.info("call api: showLog(true) , then you can watch the \"AnalyticsTrackerLog\" Tag for debug infomation.");
            AnalyticsLog.verbose("----########################----");
            // init cache from context
            sessionCache.initialize(context);
            // integrate storage service
            initStorage();
            // Must run before setInitialized, since installExceptionHandler does nothing once
            // config is initialized.
            installExceptionHandler();
            AnalyticsLog.logStatus("initialize finished");
            config.setInitialized();
        } catch (Exception e) {
            AnalyticsLog.error("error occured when initital. check configuration please.");
            AnalyticsLog.logErrorException(e);
            LogHelper.exception("AnalyticsTracker", e.getMessage(), e);
        }
    }

    /**
     * Runs its setup only while sessionState is still 1, so it is skipped after init; it leaves
     * sessionState at 1, so later calls run the session and task steps again.
     */
    public void initWithChannel(Context context, String appDevId, String channel) {
        // prevent double init
        if (initializing)
            return;
        initializing = true;

        try {
            this.context = context.getApplicationContext();
            if (sessionState == 1){
                // Both ids present select getInstanceWithFlag; otherwise getInstance receives the
                // values, including any null.
                if(appDevId!=null && channel!=null){
                    DeviceIdentify.getInstanceWithFlag(this.context).setAppDeviceId(appDevId,channel);
                }else {
                    DeviceIdentify.getInstance(this.context).setAppDeviceId(appDevId,channel);
                }
                initSdk();
                startSession();
                trackInitialEvent();
                trackSessionStart();
            }
        } catch (Exception e) {
            AnalyticsLog.info(e.toString());
        } finally {
            // release the flag
            initializing = false;
        }
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isAppInfoEnabled() {
        return this.appInfoEnabled;
    }

    public boolean isDisabled() {
        return this.trackingDisabled;
    }

    public final void initStorage() {
        // Relies on sessionCache.initialize having run first in initSdk.
        database = sessionCache.getEventDbStorage();
        taskFactory = sessionCache.getTaskFactory();
        // Without traffic permission tracking is turned off, which only changes what
        // isTrackingEnabled returns.
        if (!AnalyticsSdk.getInstance().isPermitTraffic()) {
            disableTracking();
        }
    }

    public final String truncate(String value, int length) {
        try {
            // Null and short values are returned as they are; longer ones keep their first length
            // chars.
            if (value != null && value.length() > length) {
                LogHelper.error("AnalyticsTracker", "Each length of parameters value should less than 128 character, or will be CUT");
                return value.substring(0, length);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public void setChannel(String channel) {
        AnalyticsSdk.getInstance().setChannel(channel);
    }
}
