/*
 * Public entry point for app analytics. Each method logs a debug line and forwards to the shared
 * Tracker, AnalyticsSdk or ServerConfigStorage singletons, so this class holds no state beyond its
 * own eager instance. Most calls sit in try/catch blocks that log and swallow exceptions, turning
 * a failure into a no-op or a sentinel return such as null or -1. Some methods have no try/catch
 * and let exceptions reach the caller, among them the enable/disable methods, stopEventReport,
 * setParam and trackActivity. Every event ends in Tracker.track with a category, action, label,
 * numeric value, priority level, callback and sync flag, and durations, page views and feedback
 * use reserved categories.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import app.config.ServerConfigStorage;

import app.telemetry.ReaperAppManager;

import analytics2.DeviceAndAppInfo;

import analytics2.EventParams;

import app.analytics.AnalyticsSdk;

import app.task.TaskHandler;

import app.util.DetectType;

import analytics3.BuildInfo;

import analytics3.LogHelper;
import analytics3.AnalyticsLog;

import analytics3.DbConfig.SessionState.Level;

public final class AnalyticsTracker {
    /**
     * Created once when the class loads and returned by getInstance. Because all work is delegated
     * to other singletons, any separately constructed instance behaves the same way.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * Simplest event form: null label, value 0.0, null priority and callback, and sync flag false.
     * Every track call in this class passes false for that flag except trackEventBySync.
     */
    public void trackEvent(String eventCategory, String eventAction) {
        try {
            LogHelper.debug("trackEvent: category=" + printVal(eventCategory));
            Tracker.getInstance().track(eventCategory, eventAction, null, 0.0, null, null, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    /**
     * The duration becomes the label as decimal text and dataLength becomes the numeric value. For
     * example, ("load", 2048.0, 350) becomes track("__DURA__", "load", "350", 2048.0, null, null,
     * false).
     */
    public void trackEventDuration(String eventAction,
            double dataLength, long duration) {
        LogHelper.debug("trackEventDuration: eventAction=" + printVal(eventAction));
        try {
            Tracker tracker = Tracker.getInstance();
            // Each failed check logs a warning and returns without tracking. Only negative numbers
            // are rejected, so a dataLength of 0.0 or a duration of 0 still goes through.
            if (eventAction == null || eventAction.length() == 0) {
                LogHelper.warn("eventAction is empty");
                return;
            }
            if (dataLength < 0.0) {
                LogHelper.warn("dataLength < 0");
                return;
            }
            if (duration < 0L) {
                LogHelper.warn("duration < 0");
                return;
            }
            // Durations are reported as events of the special "__DURA__" category.
            tracker.track("__DURA__", eventAction,
                    String.valueOf(duration), dataLength, null,
                    null, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when track event duration.", e);
        }
    }

    /**
     * Same as the two-argument form, but the caller's callback is handed to Tracker.track.
     */
    public void trackEvent(String eventCategory, String eventAction,
            EventParams callback) {
        try {
            LogHelper.debug("trackEvent: category=" + printVal(eventCategory));
            Tracker.getInstance().track(eventCategory, eventAction, null, 0.0,null,callback, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    /**
     * The int value widens to double for Tracker.track, so an eventValue of 5 arrives as 5.0.
     */
    public void trackEvent(String eventCategory, String eventAction,
            String eventLabel, int eventValue) {
        try {
            LogHelper.debug("trackEvent: category=" + printVal(eventCategory));
            Tracker.getInstance().track(eventCategory, eventAction,
                    eventLabel, eventValue, null, null, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    /**
     * Unlike the three-argument overload, this one sends -1.0 as the numeric value instead of a
     * caller-supplied data length. A duration of 120 gives label "120" and value -1.0.
     */
    public void trackEventDuration(String eventAction, long duration) {
        LogHelper.debug("trackEventDuration: eventAction=" + printVal(eventAction));
        try {
            Tracker tracker = Tracker.getInstance();
            if (eventAction == null || eventAction.length() == 0) {
                LogHelper.warn("eventAction is empty");
                return;
            }
            if (duration < 0L) {
                LogHelper.warn("duration < 0");
                return;
            }
            tracker.track("__DURA__", eventAction,
                    String.valueOf(duration), -1.0, null, null,
                    false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEventDuration.", e);
        }
    }

    /**
     * Full event form without priority: label, value and callback all pass through, and priority
     * stays null.
     */
    public void trackEvent(String eventCategory, String eventAction,
            String eventLabel, int eventValue, EventParams callback) {
        try {
            LogHelper.debug("trackEvent: category=" + printVal(eventCategory));
            Tracker.getInstance().track(eventCategory, eventAction,
                    eventLabel, eventValue, null, callback, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    public static AnalyticsTracker getInstance(){
        return instance;
    }

    /**
     * Returns the text "null" for a null argument, otherwise the argument itself. It is used only
     * to build debug log messages.
     */
    private String printVal(String val) {
        return val == null ? "null" : val;
    }

    /**
     * Returns -1 when Tracker throws, which keeps a failure apart from a genuine count of 0.
     */
    public int countEvent() {
        LogHelper.debug("countEvent");
        try {
            return Tracker.getInstance().getEventCount();
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when countEvent.", e);
            return -1;
        }
    }

    /**
     * Not wrapped in try/catch, so a Tracker exception reaches the caller. isPermitReportData
     * reads this state back through Tracker.isEnabled.
     */
    public void disableReport() {
        LogHelper.debug("disableReport");
        Tracker.getInstance().disable();
    }

    public void disableTransferOnly() {
        Tracker.getInstance().disableTransfer();
    }

    /**
     * Calls Tracker.dispatch(false); dispatchNow makes the same call with true.
     */
    public void dispatch() {
        LogHelper.debug("dispatch");
        try {
            Tracker.getInstance().dispatch(false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when dispatch.", e);
        }
    }

    public void dispatchNow() {
        LogHelper.debug("dispatchNow");
        try {
            Tracker.getInstance().dispatch(true);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when dispatch.", e);
        }
    }

    /**
     * Passes false to Tracker.startUpload, while dispatchStandAloneAppData passes true. No other
     * difference exists between the two methods.
     */
    public void dispatchOtherAppData() {
        LogHelper.debug("dispatchOtherAppData");
        try{
            Tracker.getInstance().startUpload(false);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when dispatch other app data.", e);
        }
    }

    public void dispatchStandAloneAppData() {
        LogHelper.debug("dispatchStandAloneAppData");
        try {
            Tracker.getInstance().startUpload(true);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when dispatch stand alone app data.", e);
        }
    }

    public void enableReport() {
        LogHelper.debug("enableReport");
        Tracker.getInstance().enable();
    }

    public void enableTransferOnly() {
        Tracker.getInstance().enableTransfer();
    }

    /**
     * flag is passed unchanged to Tracker.flush.
     */
    public void forceFlush(boolean flag){
        try {
            Tracker.getInstance().flush(flag);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "force flush.", e);
        }
    }

    /**
     * Calls Tracker.updateOnlineConfiguration(true); updateOnlineConfiguration passes false.
     */
    public void forceUpdateOnlineConfiguration() {
        LogHelper.debug("forceUpdateOnlineConfiguration");
        try {
            Tracker.getInstance().updateOnlineConfiguration(true);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when update online configuration.", e);
        }
    }

    /**
     * Reads from AnalyticsSdk, the same object that setAppToken writes to. This method has no
     * logging and no try/catch.
     */
    public String getApplicationToken() {
        return AnalyticsSdk.getInstance().getApplicationToken();
    }

    /**
     * Reads from AnalyticsSdk, where setAppChannel stores the channel through setChannel.
     */
    public String getChannel() {
        String channel = AnalyticsSdk.getInstance().getChannel();
        LogHelper.debug("getChannel: channel=" + channel);
        return channel;
    }

    /**
     * Returns null instead of a snapshot when the AnalyticsSdk call throws.
     */
    public DeviceAndAppInfo getDeviceInfo(Context context) {
        LogHelper.debug("getDeviceInfo");
        try {
            return AnalyticsSdk.getInstance().getConfigSnapshot(context);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when get device info.", e);
            return null;
        }
    }

    /**
     * The Tracker.getInstance() result is discarded. If either call throws, this method returns
     * null, so callers must handle a null value.
     */
    public Object getOnlineConfiguration(String key) {
        LogHelper.debug("getOnlineConfiguration key=" + printVal(key));
        try {
            Tracker.getInstance();
            return ServerConfigStorage.getInstance().getAppConfigValue(key);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when get online configuration.", e);
            return null;
        }
    }

    /**
     * Returns -1L when any call throws, which cannot be confused with a real update time.
     */
    public long getOnlineConfigurationUpdateTimeInMills() {
        LogHelper.debug("getOnlineConfigurationUpdateTimeInMills");
        try {
            Tracker.getInstance();
            return ServerConfigStorage.getInstance().getAppLastUpdateTime();
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when get online configuration update time.",
                     e);
            return -1L;
        }
    }

    /**
     * Passes null for both device ID and ID type. initializeWithDeviceID lets the caller supply
     * both values.
     */
    public void initialize(Context context) {
        try {
            LogHelper.debug ("sdk initialize");
            Tracker.getInstance().initWithDeviceId(context, null, null);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when initialize.", e);
        }
    }

    /**
     * initialize(context) catches its own exceptions, so the token is still set even when Tracker
     * initialization fails. The synchronized keyword keeps the two combined initializers from
     * running interleaved on this instance.
     */
    public synchronized void initialize(Context context,
            String appToken, int appId) {
        initialize(context);
        setAppToken(appToken);
    }

    /**
     * The order is Tracker initialization, then token, then channel, each going to its singleton.
     */
    public synchronized void initialize(Context context,
            String appToken, String channel) {
        initialize(context);
        setAppToken(appToken);
        setAppChannel(channel);
    }

    public void initializeWithDeviceID(Context context, String deviceID, String deviceIDType) {
        try {
            LogHelper.debug ("sdk initialize");
            Tracker.getInstance().initWithDeviceId(context, deviceID, deviceIDType);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when initialize.", e);
        }
    }

    /**
     * Reports the flag that enableReport and disableReport change through Tracker.enable and
     * Tracker.disable.
     */
    public boolean isPermitReportData() {
        return Tracker.getInstance().isEnabled();
    }

    /**
     * Reads isTransferEnabled; enableTransferOnly and disableTransferOnly call enableTransfer and
     * disableTransfer.
     */
    public boolean isPremitTransferOnly() {
        return Tracker.getInstance().isTransferEnabled();
    }

    /**
     * Reads Tracker.isEventReportStopped, the state that stopEventReport sets.
     */
    public boolean isStopReportData() {
        return Tracker.getInstance().isEventReportStopped();
    }

    /**
     * Answers from ReaperAppManager rather than from Tracker.
     */
    public boolean isTrackerInitialized() {
        return ReaperAppManager.getInstance().isInitialized();
    }

    /**
     * Asks ServerConfigStorage directly with a value of 0.0. It does not go through Tracker and
     * has no try/catch.
     */
    public boolean needReport(String category, String action) {
        return ServerConfigStorage.getInstance().isEventAllowed(category, action, 0.0);
    }

    /**
     * type goes straight to Tracker.setSendType.
     */
    public void sendType(int type) {
        try {
            Tracker.getInstance().setSendType(type);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "sendType.", e);
        }
    }

    /**
     * The Tracker.getInstance() result is discarded, and the channel goes to
     * AnalyticsSdk.setChannel. The same pattern appears in the other setters below.
     */
    public void setAppChannel(String appChannel) {
        LogHelper.debug("setAppChannel: appChannel=" + printVal(appChannel));
        Tracker.getInstance();
        AnalyticsSdk.getInstance().setChannel(appChannel);
    }

    public void setAppToken(String appToken) {
        LogHelper.debug("setAppToken: appToken=" + printVal(appToken));
        Tracker.getInstance();
        AnalyticsSdk.getInstance().setApplicationToken(appToken);
    }

    /**
     * Delegates to the two single setters, name first and then code, so three debug lines are
     * logged in total.
     */
    public void setAppVersion(String appVersionName, int appVersionCode) {
        LogHelper.debug("appVersionName: appVersionName=" + printVal(appVersionName)
                + " appVersionCode=" + appVersionCode);
        setAppVersionName(appVersionName);
        setAppVersionCode(appVersionCode);
    }

    public void setAppVersionCode(int appVersionCode) {
        LogHelper.debug("appVersionCode: appVersionCode=" + appVersionCode);
        Tracker.getInstance();
        AnalyticsSdk.getInstance().setVersionCode(appVersionCode);
    }

    public void setAppVersionName(String appVersionName) {
        LogHelper.debug("appVersionName: appVersionName="
                + printVal(appVersionName));
        Tracker.getInstance();
        AnalyticsSdk.getInstance().setVersionName(appVersionName);
    }

    /**
     * Only forwards the flag to BuildInfo.setDebugEnabled.
     */
    public void setInterOsVersion(boolean interOsVersion) {
        Tracker.getInstance();
        BuildInfo.setDebugEnabled(interOsVersion);
    }

    /**
     * The URL is passed unchanged to AnalyticsSdk.setCustomReaperUrl.
     */
    public void setLocalServerUrl(String localServerUrl) {
        Tracker.getInstance();
        AnalyticsSdk.getInstance().setCustomReaperUrl(localServerUrl);
    }

    /**
     * Forwards to Tracker.addGlobalParam without logging or exception handling.
     */
    public void setParam(int eventType, String paramName, String paramValue) {
        Tracker.getInstance().addGlobalParam(eventType, paramName, paramValue);
    }

    /**
     * -1 maps to a null user ID. Any other value is sent as its decimal text, so 12345 becomes
     * "12345". The ID class is always "BellaLin".
     */
    public void setUserId(long lenovoUserId) {
        LogHelper.debug("setUserId: lenovoUserId="
                + lenovoUserId);
        String userId = lenovoUserId == -1 ? null : String.valueOf(lenovoUserId);
        setUserId(userId, "BellaLin");
    }

    /**
     * Uses the same "BellaLin" class as the numeric overload, without the -1 mapping.
     */
    public void setUserId(String lenovoUserId) {
        setUserId(lenovoUserId, "BellaLin");
    }

    /**
     * Both other setUserId overloads end here. The ID and its class are stored together through
     * AnalyticsSdk.setSessionIds.
     */
    public void setUserId(String userId, String userIdClass) {
        LogHelper.debug("setUserId: userId=" + printVal(userId)
                + " userIdClass=" + printVal(userIdClass));
        try {
            Tracker.getInstance();
            AnalyticsSdk.getInstance().setSessionIds(userId, userIdClass);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when setUserId.", e);
        }
    }

    /**
     * Switches LogHelper output and AnalyticsLog forced logging together, so a single flag
     * controls both loggers.
     */
    public void showLog(boolean showLog) {
        Tracker.getInstance();
        LogHelper.setEnabled(showLog);
        AnalyticsLog.setForceLogging(showLog);
    }

    public void shutdown() {
    }

    /**
     * Uses Tracker.init rather than initWithDeviceId.
     */
    public void smartInitialize(Context context) {
        try {
            LogHelper.debug ("sdk smartInitialize");
            Tracker.getInstance().init(context);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when smartInitialize.", e);
        }
    }

    /**
     * Not wrapped in try/catch, so a Tracker exception reaches the caller.
     */
    public void stopEventReport() {
        LogHelper.debug("stopeventreporting");
        Tracker.getInstance().stopEventReport();
    }

    /**
     * Records a page view with category "__PAGEVIEW__", the activity name as action and value 1.0.
     * There is no try/catch.
     */
    public void trackActivity(String activityName) {
        Tracker.getInstance().track("__PAGEVIEW__", activityName, null, 1.0, null,
                null, false);
    }

    public void trackAppUsageData() {
        LogHelper.debug("trackAppUsageData");
        try {
            Tracker.getInstance().trackAppUsage();
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when trackAppUsageData.", e);
        }
    }

    /**
     * A null or empty domain logs a warning and returns before Tracker is called.
     * trackHttpDetectEvent has no such check.
     */
    public void trackDomainDetectEvent(String testDomain,
            String detectDistributuion) {
        try {
            LogHelper.debug("trackDomainDetectEvent: testDomain=" + printVal(testDomain));
            if (testDomain == null || testDomain.length() == 0) {
                LogHelper.warn("testDomain is empty");
                return;
            }
            Tracker.getInstance().trackUrl(testDomain, detectDistributuion,
                    DetectType.Domain);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when trackDomainDetectEvent.", e);
        }
    }

    /**
     * This is the only method here that passes a non-null priority level to Tracker.track.
     */
    public void trackEvent(String eventCategory, String eventAction,
            String eventLabel, int eventValue, int priority,
            EventParams callback) {
        try {
            LogHelper.debug("trackEvent: category=" + printVal(eventCategory));
            Level priorityLevel=null;

            // Only 0 maps to LV0, and any other value, such as 1, 7 or -1, maps to LV1.
            if(priority==0)
                priorityLevel=Level.LV0;
            else
                priorityLevel=Level.LV1;
            Tracker.getInstance().track(eventCategory, eventAction,
                    eventLabel, eventValue,
                    priorityLevel,
                    callback, false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    public void trackEventBegin(String eventAction) {
        LogHelper.debug("trackEventBegin: eventAction="
                + printVal(eventAction));
        try {
            Tracker.getInstance().trackEventBegin(eventAction);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackEventBegin.", e);
        }
    }

    /**
     * This is the only track call in the class that passes true as the final sync flag.
     */
    public void trackEventBySync(String eventCategory, String eventAction,
                                 String eventLabel, int eventValue, EventParams callback) {
        try {
            LogHelper.debug("trackEventBySync: category=" + printVal(eventCategory));
            Tracker.getInstance().track(eventCategory, eventAction, eventLabel, eventValue, null, callback, true);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when trackEvent.", e);
        }
    }

    /**
     * Takes the same action name as trackEventBegin and calls Tracker.trackElapsed. The overload
     * with dataLength calls Tracker.trackDuration instead.
     */
    public void trackEventEnd(String eventAction) {
        LogHelper.debug("trackEventEnd: eventAction=" + printVal(eventAction));
        try{
            Tracker.getInstance().trackElapsed(eventAction);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackEventEnd.", e);
        }
    }

    public void trackEventEnd(String eventAction, double dataLength) {
        LogHelper.debug("trackEventEnd: eventAction=" + printVal(eventAction));
        try {
            Tracker.getInstance().trackDuration(eventAction, dataLength);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackEventEnd.", e);
        }
    }

    /**
     * Goes through the four-argument trackEvent with category "__FEEDBACK__", the feedback ID as
     * action, a null label and value 1. Failures are therefore logged and swallowed there.
     */
    public void trackFeedback(String feedbackId) {
        LogHelper.debug("trackFeedback: " + printVal(feedbackId));
        this.trackEvent("__FEEDBACK__",
                feedbackId, null, 1);
    }

    public void trackHttpDetectEvent(String testHttpUri,
            String detectDistribution) {
        try {
            LogHelper.debug("trackHttpDetectEvent: testHttpUri="
                    + printVal(testHttpUri));
            // Uses the same Tracker.trackUrl as the domain variant, but with DetectType.Http and
            // no empty-input check.
            Tracker.getInstance().trackUrl(testHttpUri, detectDistribution,
                    DetectType.Http);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when trackHttpDetectEvent.", e);
        }
    }

    /**
     * ServerConfigStorage decides whether the installed-app report is due. When it is not due, the
     * method logs and returns without scheduling anything.
     */
    public void trackInstalledApps(boolean includeSystemApps) {
        LogHelper.debug("trackInstalledApps");
        try {
            Tracker tracker = Tracker.getInstance();
            if (!ServerConfigStorage.getInstance().isTrackInstalledAppDue()) {
                LogHelper.info("trackInstalledApps only can be invoked once per day.");
                return;
            }
            // The task is submitted before the time is saved. If the submit call throws, the save
            // is skipped and a later call can try again.
            TaskHandler.getInstance().submit(0, new AppInfoTask(tracker, includeSystemApps));
            ServerConfigStorage.getInstance().saveTrackInstalledAppTime();
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                     "Exception when trackInstalledApps.", e);
        }
    }

    /**
     * Pause maps to Tracker.trackPagePause and resume to trackPageResume, both with null
     * pageSpace and no event info.
     */
    public void trackPagePause(String pageName) {
        LogHelper.debug("trackPagePause: pageName=" + printVal(pageName));
        trackPagePause (pageName, null);
    }

    /**
     * Passes null event info. ExtraAnalyticsTracker offers the same call with a caller-supplied
     * map.
     */
    public void trackPagePause(String pageName, String pageSpace) {
        LogHelper.debug("trackPagePause: pageName=" + printVal(pageName)
                + " framePageName=" + printVal(pageSpace));
        try {
            Tracker.getInstance().trackPagePause(pageName, pageSpace, null);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPagePause.", e);
        }
    }

    public void trackPageResume(String pageName) {
        LogHelper.debug("trackPageResume: pageName=" + printVal(pageName));
        trackPageResume (pageName, null);
    }

    public void trackPageResume(String pageName, String pageSpace) {
        LogHelper.debug("trackPageResume: pageName=" + printVal(pageName)
                + " framePageName=" + printVal(pageSpace));
        try {
            Tracker.getInstance().trackPageResume(pageName, pageSpace, null);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPageResume.", e);
        }
    }

    /**
     * The page name is the simple class name of the context. A context of class MainActivity, for
     * example, is reported as page "MainActivity" with a null pageSpace.
     */
    public void trackPause(Context context) {
        LogHelper.debug("trackPause");
        trackPagePause (context.getClass().getSimpleName(), null);
    }

    public void trackResume(Context context) {
        LogHelper.debug("trackResume");
        trackPageResume (context.getClass().getSimpleName(), null);
    }

    /**
     * Logs the throwable's class name and message, then passes it to Tracker.trackError.
     */
    public void trackThrowable(Throwable exception) {
        LogHelper.debug("trackThrowable: message="
                + printVal(exception.getClass().getSimpleName())
                + ":" + printVal(exception.getMessage()));
        try {
            Tracker.getInstance().trackError(exception);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackThrowable.", e);
        }
    }

    public void trackUserAction(String actionName) {
    }

    /**
     * Passes null event info to Tracker.trackUserAction. ExtraAnalyticsTracker accepts a map for
     * that slot.
     */
    public void trackUserAction(String actionName, String pageName) {
        LogHelper.debug("trackUserAction: userActionName=" + printVal(actionName)
                + " pageName=" + printVal(pageName));
        try {
            Tracker.getInstance().trackUserAction (actionName, pageName, null);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when trackUserAction.", e);
        }
    }

    /**
     * needRestart is passed unchanged to Tracker.unInitialize.
     */
    public void unInitialize(boolean needRestart) {
        try {
            LogHelper.debug("sdk unInitialize");
            Tracker.getInstance().unInitialize(needRestart);
        } catch(Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(),
                    "Exception when unInitialize.", e);
        }
    }

    /**
     * Passes false to Tracker.updateOnlineConfiguration, where forceUpdateOnlineConfiguration
     * passes true.
     */
    public void updateOnlineConfiguration() {
        LogHelper.debug("updateOnlineConfiguration");
        try {
            Tracker.getInstance().updateOnlineConfiguration(false);
        } catch (Exception e) {
            LogHelper.error(AnalyticsTracker.class.getSimpleName(), "Exception when update online configuration.", e);
        }
    }
}
