package app.config;

import java.util.HashMap;
import java.util.Map;

import analytics3.LogHelper;

/**
 *
 * 不发送的事件规则
 */
class EventNotSendConfig implements ConfigItem {
    private Map ignoreRules = new HashMap();

    @Override
    public void reset()
    {
        ignoreRules.clear();
    }
    
    @Override
    public void update(String type,String value){
        try
        {
            String[] values = value.split("\u0001");

            String eventId = values[0];
            String key = values[1];
            String preValue = values[2];

            if (ignoreRules.get(eventId) == null)
            {
                HashMap rule = new HashMap();
                rule.put(key, preValue);
                ignoreRules.put(eventId, rule);
            }
            else
            {
                HashMap rule = (HashMap) ignoreRules.get(eventId);
                rule.put(key, preValue);
            }

            if (LogHelper.isDebugEnabled())
            {
                LogHelper.debug("j", "No Report Event: " + eventId + ":" + key + ":" + preValue);
            }
        }
        catch (Exception e)
        {
            LogHelper.error("j", e.getMessage(),e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "EventNotSend".equals(name);
    }

    /**判断是否允许发送此条记录*/
    public boolean allowsEvent(String eventId, String key, double value)
    {
        boolean filter = false; // 是否被过滤
        /** 给定的事件确定要被过滤 */
        if (ignoreRules.containsKey(eventId))
        {
            HashMap eventRules = (HashMap) ignoreRules.get(eventId);

            if (eventRules != null && (eventRules.containsKey("#Ignore#") || eventRules.containsKey(key)))
            {
                String ignore = (String) eventRules.get("#Ignore#");
                String attributeValue = (String) eventRules.get(key);

                try
                {
                    if (ignore != null)
                    {
                        if (ignore.equals("#Ignore#") || Double.parseDouble(ignore) == value)
                        {
                            filter = true;
                        }
                    }
                    else
                    {
                        if (attributeValue != null)
                        {
                            if (attributeValue.equals("#Ignore#") || Double.parseDouble(attributeValue) == value)
                            {
                                filter = true;
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                }

                if (filter)
                    return false;
            }
        }
        return true;
    }
}
