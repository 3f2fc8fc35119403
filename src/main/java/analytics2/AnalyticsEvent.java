/*
 * Holds one analytics event as public fields set once by the constructor, with getters that read
 * them back and a few that derive values. A null label or user id type is stored as an empty
 * string, so those two fields are never null. Params may be null, and each params-based getter
 * checks for that and falls back to an empty string or true. getPageViewValue turns the numeric
 * value into a page-view count only for the page-view category. logEvent writes the fields, then
 * each named custom param among five slots, to LogHelper when logging is on.
 */
package analytics2;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import analytics3.DbConfig.SessionState.Level;
import analytics3.LogHelper;

/**
 * Analytics event
 *
 */
public final class AnalyticsEvent {

	/**
	 * Identifier printed at the start of every log line that logEvent writes for this event.
	 */
	public long eventId;

    public String eventName;

    /**
     * Copies each argument into its field; currentFlowSeq is stored as visits, randomVal as
     * randomValue and level as priority. The params object is kept by reference, so later changes
     * to it show up in this event.
     */
    public AnalyticsEvent(long eventId, int sessionId, String eventName, int randomVal, 
                   long sessionFirstTime, long sessionPreTime, long sessionCurTime,
                   long timestampEvent, int currentFlowSeq, String categoryName,
                   String actionName, String labelName, double valueNum,
                   int networkAvailability, int reportChannel, String userIdentifier,
                   String userIdentifierType, Level level, EventParams paramsMap,
                   String appVersionName, int appVersionCode, String appChannel) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.eventName = eventName;
        this.randomValue = randomVal;
        this.visits = currentFlowSeq;

        this.category = categoryName;
        this.action = actionName;
        // A null label becomes an empty string, so getLabel never returns null.
        this.label = labelName == null ? "" : labelName;
        this.value = valueNum;
        this.networkStatus = networkAvailability;
        this.dispatchType = reportChannel;
        this.userId = userIdentifier;
        // A null user id type is likewise stored as an empty string.
        this.userIdClass = userIdentifierType == null ? "" : userIdentifierType;
        this.networkStatus = networkAvailability;

        this.sessionFirst = sessionFirstTime;
        this.sessionPre = sessionPreTime;
        this.sessionCur = sessionCurTime;

        this.timestamp = timestampEvent;

        this.priority = level;

        this.params = paramsMap;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;

        this.appChannel = appChannel;
    }

    public String action;

    public String category;

    public String label;

    public EventParams params;

    public String appChannel;

    public int appVersionCode;

    public String appVersionName;

    public double value;

    public int visits;

    public int randomValue;

    public int sessionId;

    public long timestamp;

    public int networkStatus;

    public int dispatchType;

    public Level priority;

    /** 应用程序用户的唯一标识符。 */
    public String userId;

    public String userIdClass;

    /**
     * Three session times that logEvent prints as raw numbers, unlike timestamp, which it prints
     * as a Date.
     */
    public long sessionFirst;
    public long sessionPre;
    public long sessionCur;

    /**
     * Get action name of the event
     *
     * @return {@link String}
     */
    public String getAction() {
        return action;
    }

    public String getAppChannel() {
        return this.appChannel;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Get category of the event
     *
     * @return {@link String}
     */
    public String getCategory() {
        return category;
    }

    /**
     * Extra params string of the event
     *
     * @return {@link String}
     */
    public String getExtraParamsString() {
        // With no params object, there are no extras to format.
        if (params == null) {
            return "";
        }
        Map<String, String> map = params.getExtraParams();
        // An empty extras map also yields an empty string.
        if (map.size() == 0) {
            return "";
        }

        Set<Map.Entry<String, String>> mapSet = map.entrySet();
        StringBuilder sb = new StringBuilder();
        // Prepare entry of extra params
        for (Map.Entry<String, String> entry : mapSet) {
            sb.append(String.format("", entry.getKey(), entry.getValue()));
        }
        return sb.substring(0, sb.length() - 1); // Remove the last character
    }

    /**
     * Get label of the event
     *
     * @return {@link String}
     */
    public String getLabel() {
        return label;
    }

    /**
     * 如果此事件是页面浏览事件，则此方法返回发送到服务器的值。
     *
     * @return 发送到服务器的PageView值，如果此事件不是PageView事件，则为0
     */
    public int getPageViewValue() {
        // Example: category "__PAGEVIEW__" with value 3.7 gives 3, because the cast truncates
        // toward zero; any other category gives 0.
        int result = 0;
        String category = getCategory();
        if (category.equals("__PAGEVIEW__")) {
            result = (int) getValue();
        }
        return result;
    }

    public int getDispatchType() {
        return dispatchType;
    }

    /**
     * Get network state of the app when the event occurrence
     *
     * @return network state
     */
    public int getNetworkStatus() {
        return networkStatus;
    }

    /**
     * Get the param name of the event by index
     *
     * @return {@link String}
     */
    public String getCustomParamName(int paramIndex) {
    	// The index goes straight to EventParams, which answers an empty string outside 1 to 5 or
    	// for an unset slot; a null params also gives an empty string.
    	return params != null ? params.getCustomName(paramIndex) : "";
    }

    /**
     * Get the param value of the event by index
     *
     * @return {@link String}
     */
    public String getCustomParamValue(int paramIndex) {
    	return params != null ? params.getCustomValue(paramIndex) : "";
    }

    public int getRandomValue() {
        return randomValue;
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get user id
     *
     * @return {@link String}
     */
    public String getUserId() {
        return userId;
    }

    public String getUserIdClass() {
        return userIdClass;
    }

    /**
     * Get value of the event
     *
     * @return double $value
     */
    public double getValue() {
        return value;
    }

    public int getVisits() {
        return visits;
    }

    public boolean isParamsEmpty() {
        // Empty means no custom name is set in any of the five slots; extras are not counted, so
        // an event with only extra params reports empty.
        return params == null ? true : params.isEmpty();
    }

    public void logEvent() {
        // Returns before any message is built, so disabled logging costs only this check.
        if (!LogHelper.getEnabled()) {
            return;
        }

        StringBuilder message = new StringBuilder();
        // One verbose line carries every scalar field, in a fixed label order.
        message.append(eventId).append(" Level:").append(priority.toString()).append(" Random:")
                .append(randomValue).append(" UserIdClass:").append(userIdClass).append(" UserId:")
                .append(userId).append(" SessionID:").append(sessionId).append(" Visits:")
                .append(visits).append(" Category:").append(category).append(" Action:")
                .append(action).append(" Label:").append(label).append(" Value:").append(value)
                .append(" NetworkStatus:").append(networkStatus).append(" TimestampEvent:")
                .append(new Date(timestamp)).append(" SessionFirst:").append(sessionFirst)
                .append(" SessionPre:").append(sessionPre).append(" SessionCur:")
                .append(sessionCur);
        LogHelper.verbose("Event", message.toString());

        // event params
        if (!isParamsEmpty()) {
            // Slots 1 to 5 match EventParams' fixed size; a slot with an empty name is skipped, so
            // only filled slots are logged, at debug level.
            for (int i = 1; i <= 5; i++) {
                if (getCustomParamName(i).length() > 0)
                    LogHelper.debug("SendingEvent", eventId + " Event Param:  [Index]" + i + " [Name]" + getCustomParamName(i) + " [Value]" + getCustomParamValue(i));
            }

        }

        // An empty verbose line closes this event's block in the log.
        LogHelper.verbose("Event", "");
    }
}
