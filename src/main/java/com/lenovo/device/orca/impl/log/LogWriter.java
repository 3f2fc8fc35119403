/*
 * Runnable that, on the LogController handler thread, appends one JSON record and a trailing comma
 * to the current writable file for its log type. It then sends message 1 to trigger an upload when
 * a function-log file reaches maxFileSize, and after every feedback write.
 */
package com.lenovo.device.orca.impl.log;

import android.os.Handler;

import com.lenovo.device.orca.engine.LoggerEngineImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class LogWriter implements Runnable {
    private Handler handler;
    private int logType;
    private static final String tag = LogWriter.class.getSimpleName();
    String logs;

    public LogWriter(String logs, Handler handler,int logType) {
        this.logs = logs;
        this.handler = handler;
        this.logType=logType;
    }

    @Override
    public void run() {
        try {
            String path = LogFileManager.getWritableLogPath(logType);
            LoggerEngineImpl.getInstance().debug(tag, "LogWriter.run -> path: " + path);
            LoggerEngineImpl.getInstance().debug(tag, "LogWriter.run -> logs: " + logs);
            // The comma separates records. LogUploader.readLogContent strips the last one before
            // wrapping them in a JSON array.
            logs = logs + ",";
            try (FileWriter fileWriter = new FileWriter(path, true)) {
                fileWriter.write(logs);
                fileWriter.flush();
            }
            if(logType!=1){
                long fileSize = new File(path).length();
                // A file at or above maxFileSize also passes the uploader's size check, so the
                // immediate upload sends it.
                if (fileSize >= LogController.maxFileSize) {
                    handler.sendEmptyMessage(1);
                }
            }else{
                handler.sendEmptyMessage(1);
            }
        } catch (IOException e) {
            LoggerEngineImpl.getInstance().debug(tag, "LogWriter.run -> error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
