/*
 * Formats each event as one self-contained line that carries device data, app version data and
 * event fields, then uploads the batch. postEvents filters events by the app info's filter type,
 * appends one line per kept event to the static builder and passes the UTF-8 bytes to sendPayload.
 * sendPayload picks a compressed or plain body and one of four URLs. Unlike EventReporter there
 * are no groups, no checksum header and no monitor calls, and a non-200 status fails as an
 * IOException. The builder is static, so all instances share it.
 */
package eventreport;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import analytics2.AnalyticsEvent;

import app.analytics.AnalyticsSdk;
import app.config.ServerConfigStorage;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;
import analytics3.StringUtils;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import appinfo.OtherAppInfo;

/**
 * @功能 KLog上传
 */
public class KLogReporter {
    /**
     * Makes sendPayload use the random-host URIs; it starts false and nothing in this class sets
     * it.
     */
    public boolean reportWithIp = false;

    private static final String TAG = "EventReportHandler";
    /**
     * Shared by all instances; postEvents clears it at the start of each batch.
     */
    public static final StringBuilder builder = new StringBuilder(4096);

    /**
     * Needs a non-null SDK application token even when app info replaces it with its app key. App
     * info always overrides version name and code. An enabled app info also adds its suffix to the
     * SDK version and supplies the channel, while a disabled one uses the SDK application token as
     * the channel. Optional device fields are empty unless additional logging is enabled, and the
     * check value is random ^ sessionId ^ ENC_KEY.
     */
    public final String formatEvent(AnalyticsEvent event, OtherAppInfo appInfo) throws Exception {
        AnalyticsSdk analyticsSdk = AnalyticsSdk.getInstance();

        String applicationToken = analyticsSdk.getApplicationToken();
        if (applicationToken == null) {
            throw new Exception("applicationToken is error.");
        }

        String appVersionName = event.getAppVersionName();
        int appVersionCode = event.getAppVersionCode();
        String appChannel = event.getAppChannel();
        String sdkVersion = analyticsSdk.getSdkVersion();

        if (appInfo != null) {
            applicationToken = appInfo.getAppKey();

            appVersionName = appInfo.getVersionName();
            appVersionCode = appInfo.getVersionCode();

            if (appInfo.isEnabled()) {
                sdkVersion = sdkVersion + "_" + appInfo.getSuffix();
                appChannel = appInfo.getChannel();
            } else {
                appChannel = analyticsSdk.getApplicationToken();
            }
        }

        int randomValue = event.getRandomValue();
        int sessionId = event.getSessionId();
        boolean canReportMore = ServerConfigStorage.getInstance().isAdditionLogEnabled();
        return String.format(Locale.CHINA, "",
                "KLog",
                sdkVersion,
                analyticsSdk.getDeviceIdentifierType(),
                analyticsSdk.getDeviceIdentifier(),
                applicationToken,
                appVersionName,
                appVersionCode,
                appChannel,
                analyticsSdk.getOsVersion(),
                canReportMore ? analyticsSdk.getLanguage() : "",
                canReportMore ? analyticsSdk.getCountry() : "",
                analyticsSdk.getDeviceModel(),
                analyticsSdk.getManufacturer(),
                analyticsSdk.getScreenResolution(),
                randomValue,
                event.getPageViewValue(),
                event.getTimestamp(),
                event.getNetworkStatus(),
                StringUtils.urlEncode(event.getUserIdClass()),
                StringUtils.urlEncode(event.getUserId()),
                StringUtils.urlEncode(event.getCategory()),
                StringUtils.urlEncode(event.getAction()),
                StringUtils.urlEncode(event.getLabel()),
                event.getValue(),
                StringUtils.urlEncode(event.getCustomParamName(1)),
                StringUtils.urlEncode(event.getCustomParamValue(1)),
                StringUtils.urlEncode(event.getCustomParamName(2)),
                StringUtils.urlEncode(event.getCustomParamValue(2)),
                StringUtils.urlEncode(event.getCustomParamName(3)),
                StringUtils.urlEncode(event.getCustomParamValue(3)),
                StringUtils.urlEncode(event.getCustomParamName(4)),
                StringUtils.urlEncode(event.getCustomParamValue(4)),
                StringUtils.urlEncode(event.getCustomParamName(5)),
                StringUtils.urlEncode(event.getCustomParamValue(5)),
                sessionId,
                event.getVisits(),
                randomValue ^ sessionId ^ ENC_KEY,
                canReportMore ? analyticsSdk.getUserAgent() : "",
                canReportMore ? analyticsSdk.getDeviceChannel() : "",
                canReportMore ? analyticsSdk.getCarrier() : "",
                canReportMore ? analyticsSdk.getDeviceId() : "",
                event.getDispatchType(),
                canReportMore ? analyticsSdk.getOaid() : "",
                event.getExtraParamsString());
    }

    /**
     * Returns 0 for a null array and for any failure. Otherwise it returns the full array length,
     * counting filtered events.
     */
    public int postEvents(AnalyticsEvent[] events, OtherAppInfo appInfo) {
        LogHelper.debug(TAG, "in postEvents");

        if (events == null) {
            return 0;
        }

        try {
            AnalyticsLog.logStatus(events.length + " event(s) is(are) reporting");
            builder.delete(0, builder.length());

            boolean canCompress = ServerConfigStorage.getInstance().isCompressAllowed(events.length);

            int index = 0;
            for (AnalyticsEvent event : events) {
                if (appInfo != null) {
                    // Filter type 0 drops page views and type 1 keeps only page views; a null app
                    // info keeps everything.
                    if (appInfo.getFilterType() == 0 && event.getCategory().equals("__PAGEVIEW__")) {
                        continue;
                    } else if (appInfo.getFilterType() == 1 && !event.getCategory().equals("__PAGEVIEW__")) {
                        continue;
                    }
                }
                ++index;
                builder.append(formatEvent(event, appInfo)).append("\n");
            }
            String payload = builder.toString();
            LogHelper.info(TAG, payload);
            LogHelper.info(TAG, "events length: " + builder.length());

            // With app info and more than one kept event, the payload is compressed whatever
            // server config chose.
            if ((appInfo != null && index > 1)) {
                canCompress = true;
            }
            sendPayload(payload.getBytes("UTF-8"), canCompress, appInfo);
            LogHelper.info(TAG, "post finished.");
            AnalyticsLog.logStatus(events.length + " event(s) report success");
        } catch (Exception e) {
            LogHelper.exception(TAG, "Exception when post events. " + e.getMessage(), e);
            AnalyticsLog.logWarning(events.length + " event(s) report fail: " + e.getMessage());
            return 0;
        }

        return events.length;
    }

    /**
     * Nothing is sent for a null or empty payload. An enabled app info selects the app-key URL.
     * Otherwise compressed bodies go to the SDK post URI with the application token header, and
     * plain bodies go to the report URI. The log switch turns on HTTPS.
     */
    public final void sendPayload(final byte[] payload, boolean canCompress, OtherAppInfo appInfo) throws IOException {
        if (payload == null || payload.length == 0)
            return;

        LogHelper.info(TAG, "reportWithIP: " + reportWithIp);
        AnalyticsSdk analyticsSdk = AnalyticsSdk.getInstance();

        HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder()
                .method(1)
                .connectTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                .useHttps(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                .contentType("binary/octet-stream");

        if (canCompress) {
            byte[] compressedEvents = StringUtils.compress(payload);
            httpRequestBuilder.body(compressedEvents);

            LogHelper.info(TAG, "bytes length after compress: " + compressedEvents.length);

            if ((appInfo != null && appInfo.isEnabled())) {
                httpRequestBuilder.url(new URL("https://collector.example/server/gameCompress?appKey=" + appInfo.getAppKey()));
            } else {
                httpRequestBuilder.url(new URL((reportWithIp ? analyticsSdk.getPostUriRandom() : analyticsSdk.getPostUri()).toString()))
                        .header(HEADER_ATK, AnalyticsSdk.getInstance().getApplicationToken());
            }
        } else {
            LogHelper.info(TAG, "no compress: " + payload.length);
            httpRequestBuilder.body(payload);

            if ((appInfo != null && appInfo.isEnabled())) {
                httpRequestBuilder.url(new URL("https://collector.example/server/game?appKey=" + appInfo.getAppKey()));
            } else {
                httpRequestBuilder.url(new URL((reportWithIp ? analyticsSdk.getReportUriRandom() : analyticsSdk.getReportUri())
                        .toString()));
            }
        }

        HttpResponse response = HttpClient.execute(httpRequestBuilder.build(),
                analyticsSdk.getCertSn1(),
                analyticsSdk.getCertSn2());

        // Only status 200 counts as success; any other status throws, so postEvents returns 0.
        if (response.getStatusCode() != 200) {
            throw new IOException("response is not ok!");
        }
    }

    private static final String HEADER_ATK = "APPTOKEN";
    private static final int ENC_KEY = 20111225;
}
