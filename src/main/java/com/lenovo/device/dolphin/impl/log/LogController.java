/*
 * Owns the single background HandlerThread on which all log writing and uploading runs, plus the
 * limits the other classes read. The first getInstance call starts the thread, posts a one-off
 * static metric upload and starts the periodic log upload. Writers are posted to the handler as
 * Runnables. When a writer sends message 1, the pending upload is pulled forward to run at once.
 * Because every file operation runs on this one looper, writes, rotations and uploads never
 * overlap.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

//控制日志文件的数量、创建新日志文件的控制、日志文件的存储、日志的发送。
class LogController {

    /**
     * 16 KB (16384 bytes). LogFileManager rotates at this size, LogWriter requests an upload when
     * it is reached, and LogUploader skips files below it.
     */
    public static int maxFileSize = 1024 * 16;
    public static int maxFileCount = 5;
    /**
     * 20 minutes, which is 1,200,000 ms. Both uploaders use it as the delay before they retry or
     * run again.
     */
    public static long uploadIntervalMs = 1000 * 60 * 20;
    public static String uploadUrl = "Unaviable url";
    /**
     * When false, LogUploader reports each upload as successful without sending it, so its files
     * are deleted. StaticMetricUploader keeps rescheduling itself instead.
     */
    static boolean uploadEnabled = false;
    private Handler handler;

    LogUploader uploadTask;

    private static volatile LogController instance;

    /**
     * Double-checked locking on a volatile field, so only one controller, and so only one
     * background thread, is ever created.
     */
    public static LogController getInstance() {
        if (instance == null) {
            synchronized (LogController.class) {
                if (instance == null) {
                    instance = new LogController();
                }
            }
        }
        return instance;
    }

    public void writeFeedback (String log) {
        LogWriter mLogWriter = new LogWriter(log, LogController.getHandler(this), LogWriter.FEEDBACK_MODE);
        LogController.getHandler(this).post(mLogWriter);
    }

    public void writeFunctionLog (String log) {
        LogWriter mLogWriter = new LogWriter(log, LogController.getHandler(this), LogWriter.FUNCTION_MODE);
        LogController.getHandler(this).post(mLogWriter);
    }

    private void scheduleUploadTask() {
        uploadTask = new LogUploader(LogController.getHandler(this));
        LogController.getHandler(this).post(uploadTask);
    }

    private void scheduleStaticMetricUpload() {

        // This reads the handler field directly. It works only because the constructor calls this
        // after the handler is assigned.
        StaticMetricUploader mStaticMetricUploader = new StaticMetricUploader(handler);
        LogController.getHandler(this).post(mStaticMetricUploader);
    }
    private LogController () {

        HandlerThread handlerThread = new HandlerThread("LogControllerThread", 19);
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage (Message msg) {

                super.handleMessage(msg);
                // Message 1 comes from LogWriter. Removing the queued uploadTask before posting it
                // again keeps a single pending upload run instead of adding a second loop.
                if (msg.what != 1) return ;
                if (LogController.this.uploadTask != null) {
                    LogController.getHandler(LogController.this).removeCallbacks(LogController.this.uploadTask);
                } else {
                    LogController.this.uploadTask = new LogUploader(LogController.getHandler(LogController.this));
                }
                LogController.getHandler(LogController.this).post(LogController.this.uploadTask);
            }
        };

        //发送静态 Metric 数据。
        this.scheduleStaticMetricUpload();

        //初始化循环日志上传定时器。
        this.scheduleUploadTask();
    }

    public static Handler getHandler(LogController controller) {
        return controller.handler;
    }

}
