package app.config;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.AnalyticsSdk;
import analytics3.LevelConfig;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

/**
 *
 * 事件优先级
 */
class EventPriorityConfig implements ConfigItem {
    private ConcurrentHashMap priorityMap = new ConcurrentHashMap();

    @Override
    public void reset()
    {
        priorityMap.clear();
    }

    @Override
    public void update(String type, String value)
    {
        String[] values = value.split("\u0001");

        try
        {
            int priority = Integer.parseInt(values[0]);

            String targetEventName = values[1];
            String targetValue = values[2];

            /**判断事件ID是否存在*/
            if (priorityMap.containsKey(targetEventName))
            {
                HashMap eventPriorityMap = (HashMap) priorityMap.get(targetEventName); // 这个事件的权限MAp
                eventPriorityMap.put(targetValue, priority); // 更新该事件的权限
            }
            else
            {
                HashMap eventPriorityMap = new HashMap(); // 创建新的权限MAP
                eventPriorityMap.put(targetValue, priority);
                priorityMap.put(targetEventName, eventPriorityMap);
            }

            LogHelper.debug("k", type + " Prio:" + priority + " " + targetEventName + ":" + targetValue);
        }
        catch (Exception e)
        {
            LogHelper.error("k", e.getMessage(),e);
        }
    }
    
    @Override
    public boolean accepts(String name) {
        return "EventPriority".equals(name);
    }

    /**
     * 获取指定事件的优先级信息
     * @param targetName 数据类型(事件ID)
     * @param targetValue 数据数值(对应事件ID的值)
     * @return 返回优先级信息
     */
    public Level getPriority(String targetName, String targetValue) {
        if (AnalyticsSdk.getInstance().isEventEnabled()) {
            return Level.LV0;
        }

        int priorityLevel = LevelConfig.defaultLevel;//默认优先级

        Integer priority = null;

        try {
            HashMap eventPriorityMap = (HashMap) priorityMap.get(targetName);// 这个事件的权限Map
            if (eventPriorityMap != null) {
                priority = (Integer) eventPriorityMap.get("#Ignore#");// 从默认权限拿优先级
                if (priority == null) {
                    priority = (Integer) eventPriorityMap.get(targetValue);// 默认优先级为从这个事件的得到
                }
            }
        } catch (Exception e) {
            //ignore
        }

        if (priority != null)
            priorityLevel = priority.intValue();// 优先级信息

        return priorityLevel == 0 ? Level.LV0 : Level.LV1;
    }
}
