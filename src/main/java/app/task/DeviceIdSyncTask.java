/*
 * Sends the device's identifying settings to the server as form parameters, then stores the device
 * id the server returns in AppSettings. The synced flag belongs to the task instance. It is set
 * only after the returned id is stored, and once it is set, later runs of the same instance return
 * at once. The task keeps the base isReady, which returns true, so the base run's permission,
 * transfer, network and screen checks are its only gates.
 */
package app.task;

import android.util.Log;

import app.common.Logger;
import app.config.ServerConfigStorage;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.RequestBuilder;
import app.settings.AppSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public final class DeviceIdSyncTask extends ReaperHttpRequestTask {

    private static final String TAG = "DeviceIdSyncWithServerTask";

    /**
     * Stays false after any failure, so a later run of this instance tries again; nothing resets
     * it once it is true.
     */
    private boolean synced = false;

    private void processResponse(String responseMessage) {
        try {
            JSONObject sync = new JSONObject(responseMessage);
            // A body without a did string makes getString throw, so synced is left false.
            AppSettings.getInstance().setDeviceId(sync.getString("did"));
            synced = true;
        } catch (Exception ex) {
            Log.e(DeviceIdSyncTask.TAG, "process response fail. " + ex.getMessage());
        }
    }

    @Override
    public void sendRequest() {
        if (synced) {
            return;
        }

        AppSettings settings = AppSettings.getInstance();

        Logger.debug(TAG, "add device id sync task.");
        Logger.debug(TAG, settings.getDeviceIdSyncUrl());

        try {
            // The timeout and log flag come from ServerConfigStorage at call time, and the version
            // code is sent in its string form.
            RequestBuilder request = new RequestBuilder()
                    .setMethod(1)
                    .setUrl(new URL(settings.getDeviceIdSyncUrl()))
                    .setTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                    .setLogEnabled(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                    .setContentType("application/x-www-form-urlencoded; charset=UTF-8")
                    .addParam("", settings.getPackageName())
                    .addParam("did", settings.getDeviceId())
                    .addParam("didt", settings.getDeviceIdType())
                    .addParam("appkey", settings.getAppKey())
                    .addParam("vname", settings.getVersionName())
                    .addParam("vcode", String.valueOf(settings.getVersionCode()))
                    .addParam("channel", settings.getChannel())
                    .addParam("", settings.getImei())
                    .addParam("lang", settings.getLanguage())
                    .addParam("country", settings.getCountry())
                    .addParam("", settings.getOsVersion())
                    .addParam("manu", settings.getManufacturer())
                    .addParam("reso", settings.getResolution());

            // This request goes out with the proxy host and port from AppSettings, not with
            // certificate values.
            HttpResponse response = HttpClient.execute(new HttpRequest(request), settings.getProxyHost(), settings.getProxyPort());
            int responseCode = response.getStatusCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                processResponse(response.getBody());

                Logger.info(TAG, "DeviceIdSyncWithServerTask Success: " + response.getBody());
            } else {
                Logger.warn(TAG, "DeviceIdSyncWithServerTask fail, status code: " + responseCode);
            }
        } catch (UnknownHostException eHost) {
            // Both catches log and swallow the exception, so a failed sync leaves synced false and
            // throws nothing to the runner.
            Logger.error(TAG, "DeviceIdSyncWithServerTask fail.", eHost);
        } catch (Exception e) {
            Logger.error(TAG, "DeviceIdSyncWithServerTask fail.", e);
        }
    }
}
