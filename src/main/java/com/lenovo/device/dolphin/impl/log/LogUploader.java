/*
 * A periodic Runnable on LogController's handler that uploads finished function log files and then
 * all feedback files, deleting each one after a successful upload. Each file's comma-separated
 * JSON records are wrapped into one JSON array document and POSTed to LogController.uploadUrl.
 * Both loops go oldest first and stop at the first failure, so unsent files stay on disk for the
 * next run. Every run, including one skipped for lack of network, ends by posting itself again
 * after uploadIntervalMs.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Handler;
import android.util.Log;

import com.lenovo.device.dolphin.base.common.Logger;
import com.lenovo.device.dolphin.base.util.ContextHolder;
import com.lenovo.device.dolphin.base.util.HeaderProvider;
import com.lenovo.device.dolphin.base.util.HttpConstants;
import com.lenovo.device.dolphin.base.util.HttpHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Deque;
import java.util.LinkedList;

//负责日志的上传执行，通过 Handler 定时调度。
class LogUploader implements Runnable {

    private static String logTag = "c";
    private Handler handler;

    public LogUploader (Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns true on success. When uploads are disabled it also returns true without sending
     * anything, so the caller deletes the file. Every exception path ends in false.
     */
    private boolean uploadFile (File file, int logMode) {

        if (!LogController.uploadEnabled) return true;

        HttpURLConnection connection = null;
        try {

            String logs = readLogContent(file, logMode);
            Logger.getInstance().log(logTag, "doUpload log-> " + logs);

            //上传
            connection = HttpHelper.openConnection(LogController.uploadUrl, HttpHelper.Method.POST, 60000, 60000);
            connection.setRequestProperty(HttpConstants.HEADER_KEY, HeaderProvider.getHeaderValue());

            //上传的内容
            OutputStream out = connection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.write(logs.getBytes("utf-8"));
            dos.flush();
            dos.close();
            out.close();

            Logger.getInstance().log(logTag, "doUpload responseCode-> " + connection.getResponseCode());
            // A non-200 status returns false, which stops the caller's loop with the file kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.getInstance().log(logTag, "doUpload responseCode-> " + connection.getResponseCode() + ", error-> " + connection.getResponseMessage());
                return false;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            Logger.getInstance().log(logTag, "doUpload responseCode-> " + connection.getResponseCode() + ", body-> " + body.toString());
            return true;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {

            // A SecurityException is logged as the missing INTERNET permission and also yields
            // false.
            Logger.getInstance().log(logTag, "missing INTERNET permission");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Joins the lines, trims the result, drops the trailing comma that LogWriter adds after each
     * record, and wraps it in an array under "functions" or "feedback". Example: {"a":1},{"b":2},
     * becomes {"functions":[{"a":1},{"b":2}]}.
     */
    private String readLogContent (File file, int loggerMode) throws IOException {

        StringBuffer strBuffer = new StringBuffer();
        String line;
        try (BufferedReader bufferReader  = new BufferedReader(new FileReader(file))) {
            while ((line = bufferReader.readLine()) != null) {
                strBuffer.append(line);
            }
        }
        String content = strBuffer.toString().trim();
        if (content.endsWith(",")) {
            content = content.substring(0, content.length() - 1);
        }
        String prefixJson = "{\"functions\":[";
        if (loggerMode == LogWriter.FEEDBACK_MODE) {
            prefixJson = "{\"feedback\":[";
        }
        content = prefixJson + content + "]}";
        return content;
    }

    @Override
    public void run () {

        // Without a network the run is skipped but rescheduled, so the periodic loop continues.
        if (!DeviceUtils.isNetworkAvailable(ContextHolder.getInstance().getContext())) {
            handler.postDelayed(this, LogController.uploadIntervalMs);
            return ;
        }

        Deque<String> existingFiles = new LinkedList<>();
        LogFileManager.collectLogFiles(existingFiles, LogWriter.FUNCTION_MODE);

        Logger.getInstance().log(logTag, "doUpload mExistingFiles.size()-> " + existingFiles.size());

        while(existingFiles.size() > 0) {

            File file = new File(existingFiles.pollFirst());
            Logger.getInstance().log(logTag, "doUpload file.name()-> " + file.getName());
            Logger.getInstance().log(logTag, "doUpload file.length()-> " + file.length());
            // Files are oldest first, and the newest is normally still below the limit while being
            // appended to. Stopping at the first small file keeps the file in use from being
            // uploaded, but it also leaves any later files for the next run.
            if (file.length() < LogController.maxFileSize) {
                break ;
            }

            // On failure the file is kept and the remaining files wait for the next run.
            if (!this.uploadFile(file, LogWriter.FUNCTION_MODE)) {
                break ;
            }

            //上传成功后删除该文件。
            LogFileManager.deleteFile(file.getAbsolutePath());
        }

        Deque<String> feedbackFiles = new LinkedList<>();
        LogFileManager.collectLogFiles(feedbackFiles, LogWriter.FEEDBACK_MODE);
        Log.d(LogUploader.logTag, "doUpload feedbackFiles.size()-> " + feedbackFiles.size());

        // Feedback files are uploaded regardless of size, since each feedback write asks for an
        // immediate upload.
        while(feedbackFiles.size() > 0) {

            File file = new File(feedbackFiles.pollFirst());
            if (!this.uploadFile(file, LogWriter.FEEDBACK_MODE)) {
                break ;
            }
            LogFileManager.deleteFile(file.getAbsolutePath());
        }

        // The run posts itself again. LogController's message handler removes this pending
        // callback before running it early.
        handler.postDelayed(this, LogController.uploadIntervalMs);
    }
}
