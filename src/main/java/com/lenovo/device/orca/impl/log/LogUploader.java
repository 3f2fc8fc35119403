/*
 * Runnable on the LogController handler thread that uploads log files to LogController.uploadUrl
 * and then reschedules itself after uploadInterval. Each run checks MetricsUtils.isUploadAllowed,
 * sends full function-log files oldest first, then sends all feedback files. A file is deleted
 * when the server answers HTTP 200, and the first failure stops that log type until the next run.
 * readLogContent wraps a file's comma-separated JSON records into one JSON object, which becomes
 * the POST body.
 */
package com.lenovo.device.orca.impl.log;

import android.os.Handler;
import android.util.Log;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.AuthSession;
import com.lenovo.device.orca.internal.common.HttpHelper;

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

class LogUploader implements Runnable {

    private static String tag = LogUploader.class.getSimpleName();

    private Handler handler;

    public LogUploader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns true without sending when uploadEnabled is false, so run deletes the file as though
     * it had been sent.
     */
    private boolean upload(File file, int logType) {
        if (!LogController.uploadEnabled) {
            return true;
        }
        HttpURLConnection conn = null;
        try {
            String content = readLogContent(file, logType);
            LoggerEngineImpl.getInstance().debug(tag, "doUpload log-> " + content);
            // POST with 60000 ms connect and read timeouts, carrying the authorization header from
            // AuthSession.
            conn = HttpHelper
                    .openConnection2(LogController.uploadUrl, HttpHelper.HttpMethod.POST,
                            60000, 60000);
            conn.setRequestProperty(ApiConfig.authorizationHeader,
                    AuthSession.getAuthorizationHeader());
            OutputStream out = conn.getOutputStream();
            DataOutputStream write = new DataOutputStream(out);
            write.write(content.getBytes("utf-8"));
            write.flush();
            write.close();
            out.close();
            LoggerEngineImpl.getInstance().debug(tag, "doUpload responseCode-> " + conn.getResponseCode());
            boolean rst = false;
            // Only 200 counts as success. The response body is read just for the debug log.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                StringBuilder response = new StringBuilder();
                String responseLine = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "utf-8"));
                while ((responseLine = br.readLine()) != null)
                    response.append(responseLine);
                br.close();
                LoggerEngineImpl.getInstance().debug(tag,
                        "doUpload responseCode-> " + conn.getResponseCode() + ", body-> " + response.toString());
                rst = true;
            } else {
                rst = false;
                LoggerEngineImpl.getInstance().debug(tag,
                        "doUpload responseCode-> " + conn.getResponseCode() + ", error-> " + conn.getResponseMessage());
            }
            return rst;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            LoggerEngineImpl.getInstance().debug(tag, "missing INTERNET permission");
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * LogWriter ends each record with a comma, so {"a":1},{"b":2}, loses its last comma and
     * becomes {"functions":[{"a":1},{"b":2}]}. Lines are joined without newlines.
     */
    private String readLogContent(File file, int logType) throws IOException {

        StringBuffer buffer = new StringBuffer();
        String line = "";
        try (BufferedReader fileReader = new BufferedReader(new FileReader(file))) {
            while ((line = fileReader.readLine()) != null) {
                buffer.append(line);
            }
        }
        String content = buffer.toString().trim();
        if (content.endsWith(",")) {
            content = content.substring(0, content.length() - 1);
        }
        if (logType != 1) {
            return "{\"functions\":[" +
                    content + "]}";
        } else {
            return "{\"feedback\":[" +
                    content + "]}";
        }
    }

    @Override
    public void run() {
    	// When uploads are not allowed, the run is skipped and retried after uploadInterval.
    	if (!MetricsUtils.isUploadAllowed(AndroidContextHolder.getInstance().getContext())) {
            handler.postDelayed(LogUploader.this, LogController.uploadInterval);
            return;
        }
        Deque<String> mExistingFiles = new LinkedList<String>();
        LogFileManager.listLogFiles(mExistingFiles, 0);
        LoggerEngineImpl.getInstance().debug(tag, "doUpload mExistingFiles.size()-> " + mExistingFiles.size());
        while (mExistingFiles.size() > 0) {
            File file = new File(mExistingFiles.pollFirst());
            LoggerEngineImpl.getInstance().debug(tag, "doUpload file.name()-> " + file.getName());
            LoggerEngineImpl.getInstance().debug(tag, "doUpload file.length()-> " + file.length());
            // Files come oldest first, so the loop stops at the first file below maxFileSize,
            // normally the one still being filled. For sizes 17000, 17000 and 5000, the first two
            // are sent and the loop stops at the third.
            if (file.length() < LogController.maxFileSize) {
                break;
            }
            if (upload(file, 0)) {
                LogFileManager.deleteFile(file.getAbsolutePath());
            } else {
                break;
            }

        }

        // Feedback files are sent regardless of size.
        Deque<String> mFeedbackFiles = new LinkedList<String>();
        LogFileManager.listLogFiles(mFeedbackFiles, 1);
        Log.d(tag, "doUpload feedbackFiles.size()-> " + mFeedbackFiles.size());
        while (mFeedbackFiles.size() > 0) {
            File file = new File(mFeedbackFiles.pollFirst());
            if (upload(file, 1)) {
                LogFileManager.deleteFile(file.getAbsolutePath());
            } else {
                break;
            }

        }

        // Reposts itself for the next run. The handler's removeCallbacks on message 1 keeps this
        // from stacking duplicate schedules.
        handler.postDelayed(LogUploader.this, LogController.uploadInterval);
    }
}
