/*
 * Uploads a one-off JSON snapshot of app, SDK and device details to LogController.uploadUrl. It
 * hashes the JSON with MD5 and compares the result with the digest LogFileManager last stored, so
 * an unchanged snapshot is not sent again. After a successful upload, or when the digest matches,
 * it stops. When uploads are disabled, the network is down or the request fails, it posts itself
 * again after uploadIntervalMs. LogController posts it once when the controller is created.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Build;
import android.os.Handler;

import com.lenovo.device.dolphin.base.common.Logger;
import com.lenovo.device.dolphin.base.util.ContextHolder;
import com.lenovo.device.dolphin.base.util.HeaderProvider;
import com.lenovo.device.dolphin.base.util.HttpConstants;
import com.lenovo.device.dolphin.base.util.HttpHelper;
import com.lenovo.device.dolphin.sdk.Dolphin;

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

//上传静态设备信息，已上传过的内容通过本地保存的 md5 值跳过。
class StaticMetricUploader implements Runnable {

    private static final String logTag = "e";
    private Handler handler;

    public StaticMetricUploader(Handler handler) {
        this.handler = handler;
    }

    /**
     * All values are added as strings under a single "metrics" object, including versionCode and
     * the SDK level.
     */
    private String buildStaticMetricJson () {

        int versionCode = DeviceUtils.getVersionCode(ContextHolder.getInstance().getContext());
        String versionName = DeviceUtils.getVersionName(ContextHolder.getInstance().getContext());
        DeviceUtils.getDeviceId();

        JsonObject result = new JsonObject();
        JsonObject metricJsonObject = new JsonObject();
        metricJsonObject.addProperty("app.versionCode", String.valueOf(versionCode));
        metricJsonObject.addProperty("app.versionName", versionName);
        metricJsonObject.addProperty("sdk.version", Dolphin.SDK_VERSION);
        metricJsonObject.addProperty("phone.manufacturer", Build.MANUFACTURER);
        metricJsonObject.addProperty("phone.brand", Build.BRAND);
        metricJsonObject.addProperty("phone.model", Build.MODEL);
        // Only the first entry of the device's supported ABI list is reported.
        metricJsonObject.addProperty("phone.arm", Build.SUPPORTED_ABIS[0]);
        metricJsonObject.addProperty("phone.hardware", Build.HARDWARE);
        metricJsonObject.addProperty("phone.os", "Android");
        metricJsonObject.addProperty("phone.os.version", String.valueOf(Build.VERSION.SDK_INT));
        result.add("metrics", metricJsonObject);
        return result.toString();
    }

    /**
     * Renders the 16-byte digest as lowercase hex, two characters per byte, giving 32 characters.
     * The mask turns a signed byte into 0 to 255, so byte -1 becomes 255, which is "ff". A single
     * digit is padded, so 10 becomes "a" and then "0a". Returns an empty string if MD5 is
     * unavailable.
     */
    private String md5Hex (String jsonContent) {

        byte[] secreBytes = null;
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(jsonContent.getBytes());
            secreBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder();
        for (byte p : secreBytes) {
            String h = Integer.toHexString(0xFF & p);
            while (h.length() < 2) {
                h = "0" + h;
            }
            hex.append(h);
        }
        return hex.toString();
    }

    @Override
    public void run () {

        // While uploads are disabled, this keeps rechecking every interval rather than giving up.
        if (!LogController.uploadEnabled) {
            handler.postDelayed(this, LogController.uploadIntervalMs);
            return ;
        }

        if (!DeviceUtils.isNetworkAvailable(ContextHolder.getInstance().getContext())) {
            handler.postDelayed(this, LogController.uploadIntervalMs);
            return ;
        }

        //检查是否已经上传过，防止发送大量重复数据。
        String jsonContent = this.buildStaticMetricJson();
        String md5 = this.md5Hex(jsonContent);
        // An identical snapshot was already sent. The method returns without rescheduling, which
        // ends this uploader.
        if (md5.equals(LogFileManager.readMd5())) {
            Logger.getInstance().log(logTag, "staticMetric has been uploaded ");
            return ;
        }

        HttpURLConnection connection = null;
        try {

            //上传
            Logger.getInstance().log(logTag, "StaticMetric-> " + jsonContent);
            connection = HttpHelper.openConnection(LogController.uploadUrl, HttpHelper.Method.POST, 60000, 60000);
            connection.setRequestProperty(HttpConstants.HEADER_KEY, HeaderProvider.getHeaderValue());

            //上传的内容
            OutputStream out = connection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.write(jsonContent.getBytes("utf-8"));
            dos.flush();
            dos.close();
            out.close();

            Logger.getInstance().log(logTag, "StaticMetricUpload responseCode-> " + connection.getResponseCode());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                Logger.getInstance().log(logTag, "StaticMetricUpload responseCode-> " + connection.getResponseCode() + ", error-> " + connection.getResponseMessage());
            } else {
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
                Logger.getInstance().log(logTag, "StaticMetricUpload responseCode-> " + connection.getResponseCode() + ", body-> " + body.toString());

                // The digest is stored only after a 200 response, so failed attempts are retried
                // on the next scheduled run.
                LogFileManager.writeMd5(md5);
                //上传成功后不再重新调度。
                return ;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {

            Logger.getInstance().log(logTag, "missing INTERNET permission");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached after a non-200 response or an exception, and retries after the upload interval.
        handler.postDelayed(this, LogController.uploadIntervalMs);
    }
}
