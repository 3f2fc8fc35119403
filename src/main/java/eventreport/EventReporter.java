/*
 * Builds and uploads batches of stored events as one text payload. postEventsFiltered drops events
 * by the app info's filter type and groups the remaining array positions by version name, version
 * code and channel through addToGroup. buildPayload then writes a device header line, one header
 * line per group and one line per event. sendPayload optionally compresses the bytes, picks one of
 * four URLs depending on compression and on whether the app info is enabled, adds checksum and
 * token headers on some paths and records a response code for each kind of failure. The
 * logBuilder, eventGroups, crc32 and reportWithIp fields are reused by every call, so each batch
 * overwrites the state of the one before it.
 */
package eventreport;

import com.lenovo.lps.reaper.sdk.db.Event;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import app.analytics.AnalyticsSdk;
import app.config.ServerConfigStorage;
import app.telemetry.NetworkState;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;
import analytics3.ReaperException;
import analytics3.StringUtils;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import appinfo.OtherAppInfo;

import monitor.ReportMonitor;
import monitor.ReportStats;

/**
 * @功能 发送请求向服务器
 */
public class EventReporter {
    /**
     * Makes sendPayload use the random-host URIs instead of the fixed ones. It is read once at
     * construction and read again from server config after every request that gets a response,
     * including non-200 ones.
     */
    public boolean reportWithIp = ServerConfigStorage.getInstance().isCanIpEnabled();

    /**
     * Maps a key made of version name, version code and channel joined by | to positions in the
     * current events array. addToGroup fills it and buildPayload reads it, so the positions are
     * only valid for the array passed in the same batch.
     */
    public HashMap<String, List<Integer>> eventGroups = new HashMap<String, List<Integer>>();

    /**
     * Clears each position list and then the map itself. postEventsFiltered calls this first, so
     * positions from a previous batch never mix with a new array.
     */
    public final void clearGroups() {
        Iterator<Map.Entry<String, List<Integer>>> iter = eventGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<Integer>> entry = iter.next();
            List<Integer> list = entry.getValue();
            if (list != null) {
                list.clear();
            }
        }
        eventGroups.clear();
    }

    /**
     * Text fields go through urlEncode, numbers go in as they are, and the custom parameter pairs
     * are read from slots 1 to 5. The random value and the session id are each read once, so the
     * same numbers appear both as fields and in the check value random ^ sessionId ^ ENC_KEY. For
     * random 5 and session 3, 5 ^ 3 gives 6, which is then XORed with ENC_KEY.
     */
    public final String formatEventLine(Event event) {
        int randomValue = event.getRandomVal();
        int sessionId = event.getSessionId();
        return String.format(Locale.CHINA, "",
                randomValue, event.getLogType(), event.getTimestampEvent(), event.getNetworkStatus(),
                StringUtils.urlEncode(event.getUserIdClass()),
                StringUtils.urlEncode(event.getUserId()),
                StringUtils.urlEncode(event.getCategory()),
                StringUtils.urlEncode(event.getAction()),
                StringUtils.urlEncode(event.getLabel()),
                event.getValue(),
                StringUtils.urlEncode(event.getParamName(1)),
                StringUtils.urlEncode(event.getParamValue(1)),
                StringUtils.urlEncode(event.getParamName(2)),
                StringUtils.urlEncode(event.getParamValue(2)),
                StringUtils.urlEncode(event.getParamName(3)),
                StringUtils.urlEncode(event.getParamValue(3)),
                StringUtils.urlEncode(event.getParamName(4)),
                StringUtils.urlEncode(event.getParamValue(4)),
                StringUtils.urlEncode(event.getParamName(5)),
                StringUtils.urlEncode(event.getParamValue(5)),
                sessionId, event.getVisits(), randomValue ^ sessionId ^ ENC_KEY,
                event.getNetSubType(), event.getExtraParamsWithString());
    }

    /**
     * Builds the batch-wide header line from AnalyticsSdk device data. The SDK application token
     * must be non-null even when app info replaces it with its own key, or the exception aborts
     * the batch. Language, country, user agent, device channel, carrier, device id and OAID become
     * empty strings unless server config enables additional logging.
     */
    public final String formatHeader(OtherAppInfo appInfo) throws Exception {
        AnalyticsSdk analyticsSdk = AnalyticsSdk.getInstance();

        String applicationToken = analyticsSdk.getApplicationToken();
        if (applicationToken == null) {
            throw new Exception("applicationToken is error.");
        }

        String sdkVersion = analyticsSdk.getSdkVersion();

        if (appInfo != null) {
            applicationToken = appInfo.getAppKey();
            // Only an enabled app info appends its suffix, so SDK version 2.1 with suffix g
            // becomes 2.1_g.
            if (appInfo.isEnabled()) {
                sdkVersion = sdkVersion + "_" + appInfo.getSuffix();
            }
        }

        boolean canReportMore = ServerConfigStorage.getInstance().isAdditionLogEnabled();

        return String.format(Locale.CHINA, "",
                "HLog", sdkVersion,
                analyticsSdk.getDeviceIdentifierType(),
                analyticsSdk.getDeviceIdentifier(),
                applicationToken,
                analyticsSdk.getOsVersion(),
                canReportMore ? analyticsSdk.getLanguage() : "",
                canReportMore ? analyticsSdk.getCountry() : "",
                analyticsSdk.getDeviceModel(),
                analyticsSdk.getManufacturer(),
                analyticsSdk.getScreenResolution(),
                canReportMore ? analyticsSdk.getUserAgent() : "",
                canReportMore ? analyticsSdk.getDeviceChannel() : "",
                canReportMore ? analyticsSdk.getCarrier() : "",
                canReportMore ? analyticsSdk.getDeviceId() : "",
                canReportMore ? analyticsSdk.getOaid() : "",
                analyticsSdk.getMeid(),
                analyticsSdk.getImsi());
    }

    /**
     * Takes version name, code and channel from the group's first event. addToGroup keys groups on
     * exactly these three values, so every event in the group shares them. App info overrides
     * them, and a disabled app info puts the SDK application token in the channel slot. A null
     * group or an empty position list throws.
     */
    public final String formatGroupHeader(Map.Entry<String, List<Integer>> group, OtherAppInfo appInfo, Event[] events) throws Exception {
        AnalyticsSdk analyticsSdk = AnalyticsSdk.getInstance();

        if (group == null) {
            throw new Exception("event group error.");
        }

        List<Integer> list = group.getValue();
        if (list == null || list.isEmpty()) {
            throw new Exception("event group error too.");
        }

        Event event = events[list.get(0)];

        String versionName = event.getAppVersionName();
        int versionCode = event.getAppVersionCode();
        String channel = event.getAppChannel();
        if (appInfo != null) {
            versionName = appInfo.getVersionName();
            versionCode = appInfo.getVersionCode();
            channel = appInfo.isEnabled() ? appInfo.getChannel() : analyticsSdk.getApplicationToken();
        }

        return String.format(Locale.CHINA, "",
                versionName,
                versionCode,
                channel);
    }

    /**
     * Needs eventGroups already filled for this same events array. Resets logBuilder, writes the
     * header, then writes each group's header followed by its event lines, each ending in a
     * newline. HashMap iteration decides the group order, so groups need not appear in arrival
     * order, but positions within a group keep array order.
     */
    public final String buildPayload(Event[] events, OtherAppInfo appInfo) throws Exception {
        logBuilder.delete(0, logBuilder.length());
        logBuilder.append(formatHeader(appInfo)).append("\n");

        Iterator<Map.Entry<String, List<Integer>>> iter = eventGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<Integer>> group = iter.next();
            logBuilder.append(formatGroupHeader(group, appInfo, events)).append("\n");

            Iterator<Integer> indexIter = group.getValue().iterator();
            while (indexIter.hasNext()) {
                Integer index = indexIter.next();
                logBuilder.append(formatEventLine(events[index])).append("\n");
            }
        }

        return logBuilder.toString();
    }

    /**
     * Creates the list when the key is missing or maps to null. For example, events at positions 0
     * and 2 with version 1.0, code 3 and channel a both go into the list for 1.0|3|a, which
     * becomes [0, 2].
     */
    public final void addToGroup(int index, Event event) {
        String groupName = event.getAppVersionName() + "|" + event.getAppVersionCode() + "|" + event.getAppChannel();
        List<Integer> group = null;
        if (eventGroups.containsKey(groupName)) {
            group = eventGroups.get(groupName);
            if (group == null) {
                group = new ArrayList<Integer>();
                eventGroups.put(groupName, group);
            }
        } else {
            group = new ArrayList<Integer>();
            eventGroups.put(groupName, group);
        }
        group.add(index);
    }

    /**
     * Returns -1 for a null array and 0 when building or sending throws. Otherwise it returns the
     * full array length, counting events that the filter removed.
     */
    public int postEventsFiltered(Event[] events, OtherAppInfo appInfo) {
        LogHelper.debug(TAG, "in postEvents");

        if (events == null) {
            return DISPATCHER_ERROR;
        }

        try {
            AnalyticsLog.logStatus(events.length + " event(s) is(are) reporting");
            clearGroups();
            logBuilder.delete(0, logBuilder.length());

            // Server config decides compression from the batch size before filtering. The steps
            // below can only turn it off.
            boolean canCompress = ServerConfigStorage.getInstance().isCompressAllowed(events.length);

            int index = 0;
            // One timestamp string, taken before the loop, is given to every recorded event and to
            // the batch record.
            String reportTime = String.valueOf(System.currentTimeMillis());
            for (int position = 0; position < events.length; position++) {
                Event event = events[position];
                if (appInfo != null) {
                    // Filter type 0 drops page-view events and type 1 keeps only those; any other
                    // type, or a null app info, keeps everything. A null category throws here, and
                    // the batch then ends in the catch with 0.
                    if (appInfo.getFilterType() == 0 && event.getCategory().equals(PAGE_VIEW_CATEGORY)) {
                        continue;
                    } else if (appInfo.getFilterType() == 1 && !event.getCategory().equals(PAGE_VIEW_CATEGORY)) {
                        continue;
                    }
                }
                // groups hold positions in the events array
                addToGroup(position, event);
                ReportMonitor.getInstance().recordEvent(event, reportTime);
                // index counts only the kept events, unlike the length that is returned.
                index++;
            }

            String payload = buildPayload(events, appInfo);
            LogHelper.info(TAG, payload);
            LogHelper.info(TAG, "events length: " + logBuilder.length());

            // With app info, a batch of two or more kept events goes uncompressed; the log switch
            // below also forces an uncompressed send.
            if ((appInfo != null && index > 1)) {
                canCompress = false;
            }

            if (ServerConfigStorage.getInstance().isLogSwitchEnabled()) {
                canCompress = false;
            }

            ReportMonitor.getInstance().recordBatch(index, NetworkState.getNetworkState(), reportTime);
            // Any failure in sendPayload, including a non-200 status, ends in the catch, which
            // records a failure instead of a success.
            sendPayload(payload.getBytes("UTF-8"), canCompress, appInfo);
            LogHelper.info(TAG, "post finished.");
            AnalyticsLog.logStatus(events.length + " event(s) report success");
            ReportStats.getInstance().recordSuccess();
        } catch (Exception e) {
            LogHelper.exception(TAG, "Exception when post events. " + e.getMessage(), e);
            AnalyticsLog.logWarning(events.length + " event(s) report fail: " + e.getMessage());
            ReportStats.getInstance().recordFailure();
            return DISPATCHER_NETWORK_ERROR;
        }

        return events.length;
    }

    /**
     * A null or empty payload sends nothing. The compressed SDK path always carries the CRC32 of
     * the compressed bytes and the application token header. The uncompressed SDK path adds the
     * CRC32 of the raw bytes only while the log switch is off. The log switch also turns on HTTPS.
     */
    public final void sendPayload(final byte[] payload, boolean canCompress, OtherAppInfo appInfo) throws IOException {
        if (payload == null || payload.length == 0)
            return;

        AnalyticsSdk analyticsSdk = AnalyticsSdk.getInstance();

        HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder()
                .method(1)
                .connectTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
                .useHttps(ServerConfigStorage.getInstance().isLogSwitchEnabled())
                .contentType("binary/octet-stream");

        if (canCompress) {
            byte[] compressedEvents = StringUtils.compress(payload);

            if ((appInfo != null && appInfo.isEnabled())) {
                httpRequestBuilder.url(new URL("https://collector.example/server/gameCompress?appKey=" + appInfo.getAppKey()));
                httpRequestBuilder.body(compressedEvents);
            } else {
                // crc32 is shared, so reset drops the value left by an earlier payload before the
                // checksum of exactly the bytes being sent is computed.
                crc32.reset();
                crc32.update(compressedEvents);
                httpRequestBuilder.header(CRC_HEADER, String.valueOf(crc32.getValue()))
                        .body(compressedEvents)
                        .url(new URL((reportWithIp ? analyticsSdk.getPostUriRandom() : analyticsSdk.getPostUri()).toString()))
                        .header(HEADER_ATK, AnalyticsSdk.getInstance().getApplicationToken());
                LogHelper.info(TAG, "url: " + (reportWithIp ? analyticsSdk.getPostUriRandom() : analyticsSdk.getPostUri()));
            }
        } else {
            LogHelper.info(TAG, "no compress: " + payload.length);
            if ((appInfo != null && appInfo.isEnabled())) {
                httpRequestBuilder.url(new URL("https://collector.example/server/game?appKey=" + appInfo.getAppKey()))
                        .body(payload);
            } else {
                if (!ServerConfigStorage.getInstance().isLogSwitchEnabled()) {
                    crc32.reset();
                    crc32.update(payload);
                    httpRequestBuilder.header(CRC_HEADER, String.valueOf(crc32.getValue()));
                }
                httpRequestBuilder.url(new URL((reportWithIp ? analyticsSdk.getReportUriRandom() : analyticsSdk.getReportUri())
                        .toString())).body(payload);
                LogHelper.info(TAG, "url: " + (reportWithIp ? analyticsSdk.getReportUriRandom() : analyticsSdk.getReportUri()));
            }
        }

        HttpResponse response = null;
        HttpRequest request = httpRequestBuilder.build();
        try {
            response = HttpClient.execute(request,
                    analyticsSdk.getCertSn1(),
                    analyticsSdk.getCertSn2());
            reportWithIp = ServerConfigStorage.getInstance().isCanIpEnabled();

            ReportMonitor.getInstance().setResponseCode(response.getStatusCode());

            // A non-200 status becomes a ReaperException, which the matching catch below wraps
            // again and rethrows.
            if (response.getStatusCode() != 200) {
                throw new ReaperException("response is not ok!");
            }
        } catch (ProtocolException e) {
            // Each failure kind stores its own code in the monitor and then rethrows, so the
            // caller still sees the exception.
            ReportMonitor.getInstance().setResponseCode(600);
            throw e;
        } catch (SocketTimeoutException e) {
            ReportMonitor.getInstance().setResponseCode(602);
            throw e;
        } catch (UnknownHostException e) {
            ReportMonitor.getInstance().setResponseCode(603);
            throw e;
        } catch (ReaperException e) {
            throw new ReaperException(e);
        } catch (InterruptedIOException e) {
            ReportMonitor.getInstance().setResponseCode(605);
            throw e;
        } catch (IOException e) {
            ReportMonitor.getInstance().setExceptionName(e.getClass().getName());
            ReportMonitor.getInstance().setResponseCode(604);
            ReportMonitor.getInstance().recordError();
            throw e;
        } catch (RuntimeException e) {
            ReportMonitor.getInstance().setExceptionName(e.getClass().getName());
            ReportMonitor.getInstance().setResponseCode(601);
            ReportMonitor.getInstance().recordError();
            throw e;
        }
    }

    /**
     * Sends every event with no filtering, no app-specific URL and no app-info overrides.
     */
    public int postEvents(Event[] events) {
        return postEventsFiltered(events, null);
    }

    private static final String TAG = "EventReportHandler";
    private static final String CRC_HEADER = "";
    private static final String HEADER_ATK = "APPTOKEN";
    private static final String PAGE_VIEW_CATEGORY = "__PAGEVIEW__";
    /**
     * Mixed into the check value of each event line; KLogReporter uses the same constant.
     */
    private static final int ENC_KEY = 20111225;
    private static final int DISPATCHER_NETWORK_ERROR = 0;
    private static final int DISPATCHER_ERROR = -1;
    /**
     * Reused by postEventsFiltered and buildPayload; 4096 is only its starting capacity.
     */
    public final StringBuilder logBuilder = new StringBuilder(4096);
    public final CRC32 crc32 = new CRC32();
}
