/*
 * Fetches server-side configuration and stores it, following the same pattern as the app
 * configuration task. isReady makes run() proceed only when ConfigStorage needs a server update.
 * sendRequest posts to the SDK config URL with request type 1 and, on HTTP 200, processResponse
 * parses the body as a JSON array and saves it through saveServerConfig. Unlike the app task, the
 * application token is passed as a format argument for the body rather than put in the URL.
 */
package app.report;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;

import analytics3.LogHelper;
import app.analytics.AnalysisSdk;
import app.settings.ConfigStorage;
import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

public final class ConfigurationUpdateTask extends AbstractReaperHttpRequestTask {
    /**
     * With no explicit constructor the no-arg super constructor runs, so force is false and run()
     * always applies the permission gate.
     */
    public boolean isReady() {
        return ConfigStorage.getInstance().needsServerUpdate();
    }

    public final void processResponse(String response) {
        try {
            // A body that is not a JSON array throws in the JSONArray constructor; the error is
            // logged and nothing is saved.
            ConfigStorage.getInstance().saveServerConfig(new JSONArray(response));
        } catch (Exception e) {
            LogHelper.error("ConfigurationUpdateTask", "process response fail. " + e.getMessage());
        }
    }

    @Override // app.report.AbstractReaperHttpRequestTask
    public void sendRequest() {
        AnalysisSdk sdkInstance = AnalysisSdk.getInstance();
        LogHelper.info("ConfigurationUpdateTask", "add configuration update task.");
        LogHelper.info("ConfigurationUpdateTask", sdkInstance.getConfigUrl());
        try {
            // The body is built first so the same string can be logged before the request is
            // executed.
            String requestBody = String.format("", new Object[]{"Config", sdkInstance.getSdkVersion(), sdkInstance.getScreenHeight(), sdkInstance.getScreenWidth(), sdkInstance.getApplicationToken(), sdkInstance.getVersionName(), Integer.valueOf(sdkInstance.getVersionCode()), sdkInstance.getChannel(), sdkInstance.getOsVersion(), sdkInstance.getLanguage(), sdkInstance.getCountry(), sdkInstance.getDeviceModel(), sdkInstance.getManufacturer(), sdkInstance.getScreenResolution()});
            // getBytes() without an argument encodes with the platform default charset.
            HttpRequest httpReq = new HttpRequest.HttpRequestBuilder().setRequestType(1).setContentType("text/plain; charset=ISO-8859-1").setTimeout(ConfigStorage.getInstance().getHttpTimeout()).setActiveSwitch(ConfigStorage.getInstance().isActiveSwitch()).setUrl(new URL(sdkInstance.getConfigUrl())).setBody(requestBody.getBytes()).build();
            LogHelper.debug("ConfigurationUpdateTask", "ConfigUpdate request: " + requestBody);
            HttpResponse httpResp = HttpClient.execute(httpReq, sdkInstance.getCertSn1(), sdkInstance.getCertSn2());
            // Only status 200 leads to saving; other statuses are logged with the code and the
            // task ends.
            if (httpResp.getStatusCode() == 200) {
                processResponse(httpResp.getBody());
                LogHelper.debug("ConfigurationUpdateTask", "ConfigUpdate Success: " + httpResp.getBody());
                return;
            }
            LogHelper.warn("ConfigurationUpdateTask", "Get configuration fail, status code: " + httpResp.getStatusCode());
        } catch (UnknownHostException e) {
            LogHelper.exception("ConfigurationUpdateTask", "Get configuration fail. " + e.getMessage(), e);
        } catch (Exception e) {
            LogHelper.exception("ConfigurationUpdateTask", "Get configuration fail. " + e.getMessage(), e);
        }
    }
}
