/*
 * Builds a JSON snapshot of the app version, SDK version and device properties, hashes it with
 * MD5, and POSTs it to LogController.uploadUrl when uploading is enabled and allowed. After a 200
 * response the hash is stored through LogFileManager, so later runs that produce the same snapshot
 * stop without sending. As a Runnable on the given Handler, run() reposts itself after
 * LogController.uploadInterval when upload is disabled, not allowed, rejected or failed. After a
 * success, or when the hash matches the stored one, it does not repost, and the cycle ends.
 */
package com.lenovo.device.orca.impl.log;

import android.os.Build;
import android.os.Handler;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.internal.common.AuthSession;
import com.lenovo.device.orca.internal.common.HttpHelper;
import com.lenovo.device.orca.sdk.Orca;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.gson.JsonObject;

class StaticMetricUploader
        implements Runnable {
    private static final String TAG = StaticMetricUploader.class.getSimpleName();
    /**
     * The Handler that run() reposts itself onto; the upload loop continues only as long as run()
     * keeps posting here.
     */
    private Handler handler;

    public StaticMetricUploader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Produces {"metrics":{...}} with every value as a string; phone.arm is the first entry of
     * SUPPORTED_ABIS. Properties are added in a fixed order, so the same app and device yield the
     * same string, which the MD5 comparison in run() depends on.
     */
    private String buildMetricsJson() {
        int version = MetricsUtils.getVersionCode(AndroidContextHolder.getInstance().getContext());
        String versionName = MetricsUtils.getVersionName(AndroidContextHolder.getInstance().getContext());
        // Runs before run() reads or writes the stored hash through LogFileManager.
        MetricsUtils.ensureDirs();
        JsonObject rootJson = new JsonObject();
        JsonObject metricsJson = new JsonObject();
        metricsJson.addProperty("app.versionCode", String.valueOf(version));
        metricsJson.addProperty("app.versionName", versionName);
        metricsJson.addProperty("sdk.version", Orca.SDK_VERSION);
        metricsJson.addProperty("phone.manufacturer", Build.MANUFACTURER);
        metricsJson.addProperty("phone.brand", Build.BRAND);
        metricsJson.addProperty("phone.model", Build.MODEL);
        metricsJson.addProperty("phone.arm", Build.SUPPORTED_ABIS[0]);
        metricsJson.addProperty("phone.hardware", Build.HARDWARE);
        metricsJson.addProperty("phone.os", "Android");
        metricsJson.addProperty("phone.os.version", String.valueOf(Build.VERSION.SDK_INT));
        rootJson.add("metrics", metricsJson);
        return rootJson.toString();
    }

    /**
     * Returns the lowercase hex MD5 of the message's bytes in the platform default charset, always
     * 32 characters when MD5 is available. If MD5 is unavailable it returns the empty string.
     */
    private String md5Hex(String message) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());

            byte[] b = md.digest();

            int i;

            StringBuilder buf = new StringBuilder();
            for (byte b1 : b) {
                // Bytes are signed, so negative values are shifted into 0..255; for example -1
                // becomes 255, which is written as "ff".
                i = b1;
                if (i < 0) {
                    i += 256;
                }
                String hex;
                // Left-pads single-digit values: 10 gives "a", which becomes "0a", so each byte
                // contributes exactly two characters.
                for (hex = Integer.toHexString(i); hex.length() < 2; hex = "0" + hex) {
                }
                buf.append(hex);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * When upload is disabled or not allowed, nothing is built and the task only schedules another
     * check. A hash equal to the stored one ends the loop. Any outcome other than a 200 leads to
     * the repost at the end.
     */
    public void run() {
        if (!LogController.uploadEnabled) {
            this.handler.postDelayed(this, LogController.uploadInterval);
            return;
        }
        if (!MetricsUtils.isUploadAllowed(AndroidContextHolder.getInstance().getContext())) {
            this.handler.postDelayed(this, LogController.uploadInterval);
            return;
        }

        String json = buildMetricsJson();
        String md5 = md5Hex(json);
        // The same metrics were already uploaded successfully.
        if (md5.equals(LogFileManager.readMd5())) {
            LoggerEngineImpl.getInstance().debug(TAG, "staticMetric has been uploaded ");
            // Returning here skips the repost, so an unchanged snapshot stops the periodic task.
            return;
        }

        HttpURLConnection conn = null;
        try {
            LoggerEngineImpl.getInstance().debug(TAG, "StaticMetric-> " + json);
            // Uses 60-second connect and read timeouts.
            conn = HttpHelper.openConnection2(LogController.uploadUrl, HttpHelper.HttpMethod.POST, 60000, 60000);
            conn.setRequestProperty(ApiConfig.authorizationHeader, AuthSession.getAuthorizationHeader());

            OutputStream out = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            // The body is sent as UTF-8 bytes of the same JSON string that was hashed.
            dos.write(json.getBytes("utf-8"));
            dos.flush();
            dos.close();
            out.close();

            LoggerEngineImpl.getInstance().debug(TAG, "StaticMetricUpload responseCode-> " + conn.getResponseCode());
            // A non-200 status is only logged; control falls through to the repost so the upload
            // is retried after the interval.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggerEngineImpl.getInstance().debug(TAG, "StaticMetricUpload responseCode-> " + conn.getResponseCode() + ", error-> " + conn.getResponseMessage());
            } else {
                // The response body is read only for the log line; the outcome depends on the
                // status code alone.
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                LoggerEngineImpl.getInstance().debug(TAG, "StaticMetricUpload responseCode-> " + conn.getResponseCode() + ", body-> " + sb.toString());
                // Storing the hash only after a 200 makes later runs with identical metrics stop
                // at the comparison above. The return also skips the repost.
                LogFileManager.writeMd5(md5);
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            // A SecurityException is taken as a missing INTERNET permission and, like the other
            // failures, ends in a retry after the interval.
            LoggerEngineImpl.getInstance().debug(TAG, "missing INTERNET permission");
        } finally {
            // Runs on every path, including the successful return, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a non-200 response or any caught exception.
        this.handler.postDelayed(this, LogController.uploadInterval);
    }
}
