/*
 * Singleton that owns a lowest-priority background HandlerThread, on which every log write, metric
 * upload and log upload runs in post order, away from callers' threads. Construction posts a
 * StaticMetricUploader and then a LogUploader. LogWriter sends message 1 to make the uploader run
 * now instead of waiting for its next scheduled run.
 */
package com.lenovo.device.orca.impl.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

class LogController {

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    private static volatile LogController instance;

    private Handler handler;
    static boolean uploadEnabled;
    public static String uploadUrl = "Unaviable url";
    // 20 minutes
    public static long uploadInterval = 1200000L;
    /**
     * Limits used by LogFileManager and LogUploader: up to 5 files per log type, each rolled over
     * once it exceeds 16384 bytes.
     */
    public static int maxFileCount = 5;
    public static int maxFileSize = 1024 * 16;
    LogUploader uploadTask;

    private LogController() {
        HandlerThread thread = new HandlerThread("LogControllerThread", Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        handler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Removing pending callbacks cancels the uploader's delayed rerun before it is
                // posted to run now, so only one schedule stays queued.
                if (msg.what == 1) {
                    if (uploadTask != null) {
                        handler.removeCallbacks(uploadTask);
                    } else {
                        uploadTask = new LogUploader(handler);
                    }
                    handler.post(uploadTask);
                }
            }

        };
        startInitTask();
        startUploadTask();
    }

    private void startUploadTask() {
        uploadTask = new LogUploader(handler);
        handler.post(uploadTask);
    }

    private void startInitTask() {
        StaticMetricUploader metricUploader = new StaticMetricUploader(handler);
        handler.post(metricUploader);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the check is
     * repeated inside it so only one controller and one thread are created.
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

    /**
     * Type 0 routes the record to function-log files.
     */
    public void writeFunctionLog(String log) {
        LogWriter logWriter = new LogWriter(log, handler,0);
        handler.post(logWriter);
    }

    /**
     * Type 1 routes the record to feedback files, and each feedback write then triggers an upload.
     */
    public void writeFeedback(String log) {
        LogWriter logWriter = new LogWriter(log, handler,1);
        handler.post(logWriter);
    }
}
