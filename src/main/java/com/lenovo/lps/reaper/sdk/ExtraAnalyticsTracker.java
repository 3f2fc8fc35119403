/*
 * Static helpers that forward page pause, page resume and user-action events to Tracker together
 * with a caller-supplied map of extra event info. Each call either reaches Tracker directly or
 * first fills pageSpace with null. For a Context, the class's simple name is used as the page
 * name. Failures are logged and swallowed as in AnalyticsTracker.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import analytics3.LogHelper;

public final class ExtraAnalyticsTracker {
    /**
     * The private constructor leaves only the static methods in use.
     */
    private ExtraAnalyticsTracker(){}

    public static void trackPagePause(String activityName, String pageSpace, Map<String, String> eventInfo) {
        try {
            Tracker.getInstance().trackPagePause(activityName, pageSpace, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPagePause.", e);
        }
    }

    /**
     * Forwards with a null pageSpace, so pausing "Home" with a map sends ("Home", null, map).
     */
    public static void trackPagePause(String activityName, Map<String, String> eventInfo) {
        trackPagePause(activityName, null, eventInfo);
    }

    public static void trackPageResume(String activityName, String pageSpace, Map<String, String> eventInfo) {
        try {
            Tracker.getInstance().trackPageResume(activityName, pageSpace, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPageResume.", e);
        }
    }

    public static void trackPageResume(String activityName, Map<String, String> eventInfo) {
        trackPageResume(activityName, null, eventInfo);
    }

    /**
     * Uses the context's simple class name, so a MainActivity context is reported as page
     * "MainActivity".
     */
    public static void trackPause(Context context, Map<String, String> eventInfo) {
        trackPagePause(context.getClass().getSimpleName(), null, eventInfo);
    }

    public static void trackResume(Context context, Map<String, String> eventInfo) {
        trackPageResume(context.getClass().getSimpleName(), null, eventInfo);
    }

    public static void trackUserAction(String actionName, String pageName, Map<String, String> eventInfo) {
        try {
            Tracker.getInstance().trackUserAction (actionName, pageName, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackUserAction.", e);
        }
    }

    /**
     * HashMap overloads mirror the Map ones and call the same Tracker methods. Java picks them for
     * HashMap arguments and for a bare null map, because HashMap is the more specific type.
     */
    public static void trackPagePause(String activityName, String pageSpace, HashMap<String,String> eventInfo) {
        try {
            Tracker.getInstance().trackPagePause(activityName, pageSpace, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPagePause.", e);
        }
    }

    public static void trackPagePause(String activityName, HashMap<String,String> eventInfo) {
        trackPagePause(activityName, null, eventInfo);
    }

    public static void trackPageResume(String activityName, String pageSpace, HashMap<String,String> eventInfo) {
        try {
            Tracker.getInstance().trackPageResume(activityName, pageSpace, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackPageResume.", e);
        }
    }

    public static void trackPageResume(String activityName, HashMap<String,String> eventInfo) {
        trackPageResume(activityName, null, eventInfo);
    }

    /**
     * Same as the Map version: the simple class name becomes the page name and pageSpace is null.
     */
    public static void trackPause(Context context, HashMap<String,String> eventInfo) {
        trackPagePause(context.getClass().getSimpleName(), null, eventInfo);
    }

    public static void trackResume(Context context, HashMap<String,String> eventInfo) {
        trackPageResume(context.getClass().getSimpleName(), null, eventInfo);
    }

    public static void trackUserAction(String actionName, String pageName, HashMap<String,String> eventInfo) {
        try {
            Tracker.getInstance().trackUserAction (actionName, pageName, eventInfo);
        } catch(Exception e) {
            LogHelper.error(ExtraAnalyticsTracker.class.getSimpleName(),
                    "Exception when trackUserAction.", e);
        }
    }
}
