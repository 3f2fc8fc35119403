/*
 * Fetches the app's online configuration and hands it to ServerConfigStorage as a parsed JSON
 * object. The base run decides whether sendRequest executes, and here it consults isReady for the
 * app-update due flag. sendRequest builds the request from AnalyticsSdk settings and executes it
 * with the two certificate values. It passes the body to processResponse only on HTTP 200. Every
 * failure is logged and swallowed, so nothing propagates to the runner.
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

import org.json.JSONObject;

public final class AppOnlineConfigurationUpdateTask extends ReaperHttpRequestTask {

    private static final String TAG = "AppOnlineConfigurationUpdateTask";

    /**
     * Passing true lets run skip the report-data permission check; all of run's other checks still
     * apply.
     */
    public AppOnlineConfigurationUpdateTask(boolean ignoreTrafficPermission) {
        super(ignoreTrafficPermission);
    }

    /**
     * A body that is not a JSON object, or any exception thrown by updateAppConfig, is logged and
     * dropped without reaching the caller.
     */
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
        AnalyticsSdk settings = AnalyticsSdk.getInstance();

        LogHelper.debug(TAG, "add app online configuration update task.");
        LogHelper.debug(TAG, settings.getAppParamsUrl());
        LogHelper.verbose("try get app online configuration.");

        try {
            String param = String.format("",
                    settings.getContext().getPackageName(), settings.getDeviceIdentifierType(),
                    settings.getDeviceIdentifier(), settings.getVersionName(), settings.getVersionCode(),
                    settings.getChannel(), "", settings.getLanguage(),
                    settings.getCountry(), settings.getOsVersion(), settings.getManufacturer(),
                    settings.getScreenResolution());

            // The URL is the app-params URL followed by ?appkey= and the application token. The
            // timeout and the HTTPS flag are read from ServerConfigStorage on every request.
            HttpRequest.Builder request = new HttpRequest.Builder()
                    .method(1)
                    .contentType("text/plain; charset=ISO-8859-1")
                    .connectTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                    .useHttps(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                    .url(new URL(String.format("%s?appkey=%s",
                            settings.getAppParamsUrl(),
                            settings.getApplicationToken())))
                    .body(param.getBytes("UTF-8"));

            HttpResponse response = HttpClient.execute(new HttpRequest(request), settings.getCertSn1(), settings.getCertSn2());
            int responseCode = response.getStatusCode();

            // Any status other than 200 is only logged as a warning, and nothing is handed to
            // ServerConfigStorage.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                processResponse(response.getBody());

                LogHelper.info(TAG, "get app online configuration Success: " + response.getBody());
                LogHelper.verbose("get app online configuration success.");
            } else {
                LogHelper.warn(TAG, "get app online configuration fail, status code: " + responseCode);
            }
        } catch (UnknownHostException eHost) {
            // An unknown host is caught apart from other exceptions, but both are handled the same
            // way: logged with the stack trace and swallowed.
            LogHelper.error(TAG, "Get app configuration fail. " + eHost.getMessage(), eHost);
        } catch (Exception e) {
            LogHelper.error(TAG, "Get app configuration fail. " + e.getMessage(), e);
        }
    }

    /**
     * The base run reads this due flag only after the permission, transfer and connectivity checks
     * have passed.
     */
    @Override
    protected boolean isReady() {
        return ServerConfigStorage.getInstance().isAppUpdateDue();
    }
}
