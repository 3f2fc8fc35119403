/*
 * Runs tasks on one of four fixed-size thread pools chosen by index, through one shared instance.
 * Pools 0 and 1 have two threads each and pools 2 and 3 have one each, and each queue holds up to
 * 1000 waiting tasks.
 */
package app.task;

import android.util.Log;

import analytics3.LogHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @FileName: app.task.TaskHandler.java
 * @Description: 任务处理器
 */
public class TaskHandler {
	private final ThreadPoolExecutor primaryPool;
	private final ThreadPoolExecutor secondaryPool;
	private final ThreadPoolExecutor tertiaryPool;
	private final ThreadPoolExecutor backgroundPool;
	/**
	 * Created eagerly when the class loads. The constructor is public, so other instances can
	 * still be made.
	 */
	private static TaskHandler instance = new TaskHandler();
	
	public TaskHandler(){
		// Core size equals maximum size, so the zero keep-alive never shrinks the pool.
		primaryPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));
		secondaryPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));
		tertiaryPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));
		backgroundPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));
	}
	
	public static TaskHandler getInstance() {
		return instance;
	}
	
	public void submit(int poolIndex, Runnable task) {
		try{
			// An index other than 0 to 3 matches no case, so the task is never run and nothing is
			// logged.
			switch(poolIndex){
				case 0:
					primaryPool.submit(task);
					break;
				case 1:
					secondaryPool.submit(task);
					break;
				case 2:
					tertiaryPool.submit(task);
					break;
				case 3:
					backgroundPool.submit(task);
					break;
			}
		} catch (RejectedExecutionException e) {
			Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
		} catch (Exception e) {
			LogHelper.e("TaskHandler", e.getMessage(), e);
		}
		
		
	}
}
