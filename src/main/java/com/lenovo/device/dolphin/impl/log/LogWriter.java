/*
 * A Runnable holding one JSON log record, posted to LogController's handler thread. When run, it
 * chooses the target file through LogFileManager.selectLogFile, appends the record followed by a
 * comma, and may send message 1 to pull the upload forward. The comma separators are removed again
 * by LogUploader.readLogContent when it builds the upload body.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Handler;

import com.lenovo.device.dolphin.base.common.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//负责日志的写入，根据 Handler 的具体实现，需要检查 Handler 的生命周期问题。
//这里直接注入一个 Handler 给构造器。
class LogWriter implements Runnable {

    /**
     * Mode values select the directory and file name prefix in LogFileManager, and the wrapper key
     * in LogUploader.
     */
    public static final int FUNCTION_MODE = 0;
    public static final int FEEDBACK_MODE = 1;
    private static final String logTag = "d";
    private Handler handler;
    private int mode;
    String logContent;

    public LogWriter(String logContent, Handler handler, int mode) {

        this.logContent = logContent;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void run() {

        try {

            // File selection and rotation happen for every write, on the handler thread.
            String filePath = LogFileManager.selectLogFile(this.mode);
            Logger.getInstance().log(logTag, "LogWriter.run -> path: " + filePath);
            Logger.getInstance().log(logTag, "LogWriter.run -> logs: " + this.logContent);

            //为了便于后面日志的上传，这里直接附加逗号就好了。
            this.logContent = this.logContent + ",";

            //FileWriter 是带 buffer 的。
            try (FileWriter mWriter = new FileWriter(filePath, true)) {
                mWriter.write(this.logContent);

                //buffer 写入必须需要这 2 个方法的支持，不然等 GC 清除时那些未写入的数据就白白被垃圾回收了。
                mWriter.flush();
            }

            //触发日志上传条件的检查。
            if (this.mode != LogWriter.FEEDBACK_MODE) {
                if (new File(filePath).length() >= LogController.maxFileSize) {
                    // Message 1 is handled by LogController's handler, which reposts the upload
                    // task to run immediately.
                    handler.sendEmptyMessage(1);
                }
            } else {
                //标记(上传)
                handler.sendEmptyMessage(1);
            }
        } catch (IOException e) {

            Logger.getInstance().log(logTag, "LogWriter.run -> error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
