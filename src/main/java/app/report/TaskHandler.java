/*
 * Process-wide holder of four fixed-size thread pools, picked by a numeric priority in submit.
 * Every caller in these files uses priority 2. Each pool has a bounded queue of 1000 waiting
 * tasks; a task submitted when its queue is full and all its threads are busy is rejected, logged
 * and dropped.
 */
package app.report;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import analytics3.LogHelper;

public class TaskHandler {
    public static TaskHandler instance = new TaskHandler();
    /**
     * Core and maximum sizes are equal, so the zero keep-alive never removes threads; pools 0 and
     * 1 run two tasks at once, while pools 2 and 3 run one at a time in submission order.
     */
    public final ThreadPoolExecutor primaryExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    public final ThreadPoolExecutor secondaryExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    public final ThreadPoolExecutor tertiaryExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));
    public final ThreadPoolExecutor lowPriorityExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(1000));

    public static TaskHandler getInstance() {
        return instance;
    }

    /**
     * Priorities outside 0 to 3 are ignored without a log; the returned Future is discarded, so
     * exceptions thrown inside a task are held in the Future and never logged here.
     */
    public void submit(int priority, Runnable task) {
        try {
            switch (priority) {
                case 0:
                    this.primaryExecutor.submit(task);
                    return;
                case 1:
                    this.secondaryExecutor.submit(task);
                    return;
                case 2:
                    this.tertiaryExecutor.submit(task);
                    return;
                case 3:
                    this.lowPriorityExecutor.submit(task);
                    return;
                default:
                    return;
            }
        } catch (RejectedExecutionException e) {
            LogHelper.error("TaskHandler", "Too Many Task At a Time. Please Wait...");
        } catch (Exception e) {
            LogHelper.exception("TaskHandler", e.getMessage(), e);
        }
    }
}
