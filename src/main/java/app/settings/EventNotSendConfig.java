package app.settings;

import analytics3.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class EventNotSendConfig implements ConfigItem {

    public static final String TAG = "j";

    public Map<String, HashMap<String, String>> ignoredEvents = new HashMap<>();


    @Override
    public void apply(String key, String value) {
        try {
            String[] parts = value.split("\u0001");
            String event = parts[0];
            String eventValue = parts[1];
            String eventType = parts[2];

            if (ignoredEvents.get(event) == null) {
                HashMap<String, String> tmpMap2 = new HashMap<String, String>();
                tmpMap2.put(eventValue, eventType);
                ignoredEvents.put(event, tmpMap2);
            } else {
                ignoredEvents.get(event).put(eventValue, eventType);
            }

            if (LogHelper.getEnabled()) {
                LogHelper.debug(TAG, "No Report Event: " + event + ":" + eventValue + ":" + eventType);
            }

        } catch (Exception e) {
            LogHelper.exception(TAG, e.getMessage(), e);
        }
    }


    @Override
    public boolean matches(String key) {
        return "EventNotSend".equals(key);
    }


    public final boolean matchesEvent(String event, Map<String, String> eventMap) {
        if (eventMap.containsKey("#Ignore#")) {
            return true;
        }

        if (eventMap.containsKey(event)) {
            return true;
        }

        return false;
    }

    public final boolean hasEventMap(Map<String, String> eventMap) {
        return eventMap != null;
    }


    public final boolean matchesValue(String event, double value, Map<String, String> eventMap) {
        boolean valueMatches = true;
        try {
            String srcValue1 = eventMap.get("#Ignore#");
            String srcValue2 = eventMap.get(event);
            if (srcValue1 == null) {
                if (srcValue2 != null) {
                    if (!srcValue2.equals("#Ignore#") && Double.parseDouble(srcValue2) != value) {
                        valueMatches = false;
                    }
                } else {
                    valueMatches = false;
                }
            } else {
                if (!srcValue1.equals("#Ignore#") && Double.parseDouble(srcValue1) != value) {
                    valueMatches = false;
                }
            }
        } catch (Exception e) {
            valueMatches = false;
        }

        return valueMatches;
    }


    public boolean shouldNotSend(String event, String eventValue, double eventType) {
        Map<String, String> tmpMap = ignoredEvents.get(event);
        if (!hasEventMap(tmpMap)) {
            return false;
        }

        if (!matchesEvent(eventValue, tmpMap)) {
            return false;
        }

        if (!matchesValue(eventValue, eventType, tmpMap)) {
            return false;
        }

        return true;
    }


    @Override
    public void reset() {
        ignoredEvents.clear();
    }


}
