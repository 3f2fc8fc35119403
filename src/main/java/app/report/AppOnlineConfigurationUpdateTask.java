/*
 * Fetches app-level online configuration and stores it. isReady makes the inherited run() proceed
 * only when ConfigStorage reports that an app update is needed. sendRequest builds a request to
 * the SDK's app-params URL with the application token as the appkey query parameter, executes it
 * through HttpClient with the two certificate values from the SDK, and on HTTP 200 passes the body
 * to processResponse, which parses it as a JSON object and hands it to ConfigStorage. Every
 * failure is logged rather than rethrown, so sendRequest itself does not throw.
 */
package app.report;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;
import app.analytics.AnalysisSdk;
import app.settings.ConfigStorage;
import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

public final class AppOnlineConfigurationUpdateTask extends AbstractReaperHttpRequestTask {
    public AppOnlineConfigurationUpdateTask(boolean force) {
        super(force);
    }

    @Override // app.report.AbstractReaperHttpRequestTask
    public boolean isReady() {
        // Because run() checks isReady after the force check, even a forced task sends nothing
        // unless an app update is pending.
        return ConfigStorage.getInstance().needsAppUpdate();
    }

    public final void processResponse(String response) {
        try {
            // A body that is not a JSON object makes the JSONObject constructor throw; the error
            // is logged and saveAppConfig is not called.
            ConfigStorage.getInstance().saveAppConfig(new JSONObject(response));
        } catch (Exception e) {
            LogHelper.error("AppOnlineConfigurationUpdateTask", "process response fail. " + e.getMessage());
        }
    }

    @Override // app.report.AbstractReaperHttpRequestTask
    public void sendRequest() {
        AnalysisSdk sdkInstance = AnalysisSdk.getInstance();
        LogHelper.info("AppOnlineConfigurationUpdateTask", "add app online configuration update task.");
        LogHelper.info("AppOnlineConfigurationUpdateTask", sdkInstance.getAppParamsUrl());
        AnalyticsLog.logStatus("try get app online configuration.");
        try {
            // Timeout and active switch come from ConfigStorage at send time; the URL is the
            // params URL followed by ?appkey= and the token, so params URL P and token T give
            // P?appkey=T.
            HttpResponse httpResp = HttpClient.execute(new HttpRequest.HttpRequestBuilder().setRequestType(1).setContentType("text/plain; charset=ISO-8859-1").setTimeout(ConfigStorage.getInstance().getHttpTimeout()).setActiveSwitch(ConfigStorage.getInstance().isActiveSwitch()).setUrl(new URL(String.format("%s?appkey=%s", sdkInstance.getAppParamsUrl(), sdkInstance.getApplicationToken()))).setBody(String.format("", new Object[]{sdkInstance.getSdkVersion(), sdkInstance.getScreenHeight(), sdkInstance.getScreenWidth(), sdkInstance.getVersionName(), Integer.valueOf(sdkInstance.getVersionCode()), sdkInstance.getChannel(), sdkInstance.getOsVersion(), sdkInstance.getLanguage(), sdkInstance.getCountry(), sdkInstance.getDeviceModel(), sdkInstance.getManufacturer(), sdkInstance.getScreenResolution()}).getBytes("UTF-8")).build(), sdkInstance.getCertSn1(), sdkInstance.getCertSn2());
            int statusCode = httpResp.getStatusCode();
            // Only status 200 is accepted; any other status is logged as a warning and the task
            // ends without retrying.
            if (statusCode == 200) {
                processResponse(httpResp.getBody());
                LogHelper.debug("AppOnlineConfigurationUpdateTask", "get app online configuration Success: " + httpResp.getBody());
                AnalyticsLog.logStatus("get app online configuration success.");
                return;
            }
            LogHelper.warn("AppOnlineConfigurationUpdateTask", "get app online configuration fail, status code: " + statusCode);
        } catch (UnknownHostException e) {
            LogHelper.exception("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
        } catch (Exception e) {
            LogHelper.exception("AppOnlineConfigurationUpdateTask", "Get app configuration fail. " + e.getMessage(), e);
        }
    }
}
