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

import org.json.JSONArray;

public final class ConfigurationUpdateTask extends ReaperHttpRequestTask {

    private static final String TAG = "ConfigurationUpdateTask";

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
        AppSettings settings = AppSettings.getInstance();

        Logger.debug(TAG, "add configuration update task.");
        Logger.debug(TAG, settings.getConfigUrl());

        try {
            String param = String.format("",
                    "Config", settings.getPackageName(), settings.getDeviceIdType(),
                    settings.getDeviceId(), settings.getAppKey(), settings.getVersionName(),
                    settings.getVersionCode(), settings.getChannel(), settings.getImei(),
                    settings.getLanguage(), settings.getCountry(), settings.getOsVersion(),
                    settings.getManufacturer(), settings.getResolution());

            RequestBuilder request = new RequestBuilder()
                    .setMethod(1)
                    .setContentType("text/plain; charset=ISO-8859-1")
                    .setTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                    .setLogEnabled(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                    .setUrl(new URL(settings.getConfigUrl()))
                    .setBody(param.getBytes());

            HttpRequest requestwrapper = new HttpRequest(request);
            Logger.info(TAG, "ConfigUpdate request: " + param);
            HttpResponse response = HttpClient.execute(requestwrapper, settings.getProxyHost(), settings.getProxyPort());
            int responseCode = response.getStatusCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                processResponse(response.getBody());
                Logger.info(TAG, "ConfigUpdate Success: " + response.getBody());
            } else {
                Logger.warn(TAG, "Get configuration fail, status code: " + responseCode);
            }
        } catch (UnknownHostException eHost) {
            Logger.error(TAG, "Get configuration fail. " + eHost.getMessage(), eHost);
        } catch (Exception e) {
            Logger.error(TAG, "Get configuration fail. " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean isReady() {

        return ServerConfigStorage.getInstance().isConfigUpdateDue();
    }
}
