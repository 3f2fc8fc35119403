package analytics2;

import analytics3.DbConfig.SessionState.Level;
import reaper.FileStorage;
import reaper.ReaperHeader;

/**
 * 事件调度器
 * 
 */
public interface EventDispatcher {

    /**
     * 设置会话配置
     */
    void setSessionConfig(ReaperHeader storeConfig);

    /**
     * 删除事件
     *
     * @param priority          优先级选择日志记录
     */
    boolean removeEvent(int count, Level priority);

    /**
     * 加载事件
     *
     * @param priority          优先级选择日志记录
     */
    AnalyticsEvent[] loadEvents(Level priority);

    /**
     * 获取缓存的事件数。
     *
     * @param priority          优先级选择日志记录
     * @return <code>int</code>
     */
    int countEvents(Level priority);

    /**
     * 刷新事件
     */
    void flush();

    void saveEvent(FileStorage storage);
}
