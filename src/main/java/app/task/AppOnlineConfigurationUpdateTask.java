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

public final class AppOnlineConfigurationUpdateTask extends ReaperHttpRequestTask {

    private static final String TAG = "AppOnlineConfigurationUpdateTask";

    public AppOnlineConfigurationUpdateTask(boolean allowOnlyWhenWifi) {
        super(allowOnlyWhenWifi);
    }

    private void processResponse(String responseMessage) {
        try {
            JSONObject configJson = new JSONObject(responseMessage);
            ServerConfigStorage.getInstance().updateAppConfig(configJson);
        } catch (Exception e) {
            Log.e(TAG, "process response fail. " + e.getMessage());
        }
    }

    @Override
    public void sendRequest() {
        AppSettings settings = AppSettings.getInstance();

        Logger.debug(TAG, "add app online configuration update task.");
        Logger.debug(TAG, settings.getAppConfigUrl());
        Logger.verbose("try get app online configuration.");

        try {
            String param = String.format("",
                    settings.getPackageName(), settings.getDeviceIdType(),
                    settings.getDeviceId(), settings.getVersionName(), settings.getVersionCode(),
                    settings.getChannel(), settings.getImei(), settings.getLanguage(),
                    settings.getCountry(), settings.getOsVersion(), settings.getManufacturer(),
                    settings.getResolution());

            RequestBuilder request = new RequestBuilder()
                    .setMethod(1)
                    .setContentType("text/plain; charset=ISO-8859-1")
                    .setTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                    .setLogEnabled(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                    .setUrl(new URL(String.format("%s?appkey=%s",
                            settings.getAppConfigUrl(),
                            settings.getAppKey())))
                    .setBody(param.getBytes("UTF-8"));

            HttpResponse response = HttpClient.execute(new HttpRequest(request), settings.getProxyHost(), settings.getProxyPort());
            int responseCode = response.getStatusCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                processResponse(response.getBody());

                Logger.info(TAG, "get app online configuration Success: " + response.getBody());
                Logger.verbose("get app online configuration success.");
            } else {
                Logger.warn(TAG, "get app online configuration fail, status code: " + responseCode);
            }
        } catch (UnknownHostException eHost) {
            Logger.error(TAG, "Get app configuration fail. " + eHost.getMessage(), eHost);
        } catch (Exception e) {
            Logger.error(TAG, "Get app configuration fail. " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean isReady() {
        return ServerConfigStorage.getInstance().isAppUpdateDue();
    }
}
