package app.settings;

import analytics3.DbConfig;
import analytics3.LevelConfig;
import analytics3.LogHelper;
import app.analytics.AnalyticsSdk;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class EventPriorityConfig implements ConfigItem {

    public static final String TAG = "k";

    public ConcurrentHashMap<String, HashMap<String, Integer>> eventPriorities = new ConcurrentHashMap<String, HashMap<String, Integer>>();


    @Override
    public void apply(String key, String value) {
        String[] parts = value.split("\u0001");
        try {
            int prio = Integer.parseInt(parts[0]);
            String event = parts[1];
            String eventValue = parts[2];

            if (eventPriorities.containsKey(event)) {
                eventPriorities.get(event).put(eventValue, prio);

            } else {
                HashMap<String, Integer> tmpHash = new HashMap<String, Integer>();
                tmpHash.put(eventValue, prio);
                eventPriorities.put(event, tmpHash);
            }
            LogHelper.debug(TAG, key + " Prio:" + prio + " " + event + ":" + eventValue);
        } catch (Exception e) {
            LogHelper.exception(TAG, e.getMessage(), e);
        }
    }


    @Override
    public boolean matches(String key) {

        return "EventPriority".equals(key);
    }


    public DbConfig.SessionState.Level getLevel(String event, String eventValue) {
        boolean analyticsEventFlag = AnalyticsSdk.getInstance().isEventEnabled();
        DbConfig.SessionState.Level defaultPriority = DbConfig.SessionState.Level.LV0;

        if (analyticsEventFlag) {
            return defaultPriority;
        }

        int lv = getPriority(event, eventValue);

        if (lv == defaultPriority.ordinal()) {
            return defaultPriority;
        } else {
            return DbConfig.SessionState.Level.LV1;

        }
    }


    public int getPriority(String event, String value) {
        int defaultPriority = LevelConfig.defaultLevel;

        try {
            HashMap<String, Integer> eventPriority = eventPriorities.get(event);
            Integer prio = null;
            if (eventPriority == null) {
                return defaultPriority;
            }
            prio = eventPriority.get("#Ignore#");
            //根据Value去找
            if (prio == null) {
                prio = eventPriority.get(value);
            } else {
                return prio;
            }

            if (prio != null) {
                return prio;
            } else {
                return defaultPriority;
            }

        } catch (Exception e) {
            //不处理
        }

        return defaultPriority;

    }


    @Override
    public void reset() {
        eventPriorities.clear();
    }

}
