/*
 * Downloads the general configuration list and stores it through ServerConfigStorage.updateConfig.
 * The base run gates the task, and isReady checks the config-update due flag. sendRequest posts to
 * the config URL with the two certificate values and parses only HTTP 200 bodies. The task uses
 * the default constructor, so the report-data permission check is never skipped.
 */
package app.task;

import android.util.Log;

import analytics3.LogHelper;
import app.config.ServerConfigStorage;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import app.analytics.AnalyticsSdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;

public final class ConfigurationUpdateTask extends ReaperHttpRequestTask {

    private static final String TAG = "ConfigurationUpdateTask";

    /**
     * Expects a JSON array; a malformed body, or any exception from updateConfig, is logged and
     * dropped.
     */
    private void processResponse(String responseMessage) {
        try {
            JSONArray configJlist = new JSONArray(responseMessage);
            ServerConfigStorage.getInstance().updateConfig(configJlist);
        } catch (Exception e){
            Log.e(ConfigurationUpdateTask.TAG, "process response fail. " + e.getMessage());
        }
    }

    @Override
    public void sendRequest() {
        AnalyticsSdk settings = AnalyticsSdk.getInstance();

        LogHelper.debug(TAG, "add configuration update task.");
        LogHelper.debug(TAG, settings.getConfigUrl());

        try {
            String param = String.format("",
                    "Config", settings.getContext().getPackageName(), settings.getDeviceIdentifierType(),
                    settings.getDeviceIdentifier(), settings.getApplicationToken(), settings.getVersionName(),
                    settings.getVersionCode(), settings.getChannel(), "",
                    settings.getLanguage(), settings.getCountry(), settings.getOsVersion(),
                    settings.getManufacturer(), settings.getScreenResolution());

            // The URL is taken from getConfigUrl as it stands, with no query added, and the body
            // is encoded with the platform default charset.
            HttpRequest.Builder request = new HttpRequest.Builder()
                    .method(1)
                    .contentType("text/plain; charset=ISO-8859-1")
                    .connectTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                    .useHttps(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                    .url(new URL(settings.getConfigUrl()))
                    .body(param.getBytes());

            HttpRequest requestwrapper = new HttpRequest(request);
            LogHelper.info(TAG, "ConfigUpdate request: " + param);
            HttpResponse response = HttpClient.execute(requestwrapper, settings.getCertSn1(), settings.getCertSn2());
            int responseCode = response.getStatusCode();

            // Only a 200 status leads to parsing; any other code is logged as a warning and
            // nothing is stored.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                processResponse(response.getBody());
                LogHelper.info(TAG, "ConfigUpdate Success: " + response.getBody());
            } else {
                LogHelper.warn(TAG, "Get configuration fail, status code: " + responseCode);
            }
        } catch (UnknownHostException eHost) {
            LogHelper.error(TAG, "Get configuration fail. " + eHost.getMessage(), eHost);
        } catch (Exception e) {
            LogHelper.error(TAG, "Get configuration fail. " + e.getMessage(), e);
        }
    }

    /**
     * Read by the base run only after the permission, transfer and connectivity checks have
     * passed.
     */
    @Override
    protected boolean isReady() {

        return ServerConfigStorage.getInstance().isConfigUpdateDue();
    }
}
