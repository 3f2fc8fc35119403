/*
 * Reports stored network analysis records in batches once the storage holds at least five.
 * dispatch fetches the records, buildContent turns each into one newline-terminated line, and
 * upload compresses the UTF-8 text and sends it with a CRC32 checksum header. Records are deleted
 * only after a nonzero send count. setStorage must be called before sendRequest, since every path
 * reads the storage field. The formatting buffer and the checksum are static, so all instances
 * share them.
 */
package app.report;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.storge.EventDbStorage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

import analytics3.LogHelper;
import analytics3.StringUtils;
import app.analytics.AnalyticsSdk;
import app.settings.ConfigStorage;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public class AnalysisUploadTask extends AbstractReaperHttpRequestTask {
    /**
     * Reused for every batch; buildContent clears it first, so its contents are only valid until
     * the next call.
     */
    public static final StringBuilder builder = new StringBuilder(4096);
    /**
     * Shared checksum state; upload resets it before each use so the header covers only the
     * current compressed body.
     */
    public static final CRC32 crc = new CRC32();
    public EventDbStorage storage;

    public AnalysisUploadTask(boolean forced) {
        super(forced);
    }

    public void setStorage(EventDbStorage storage) {
        this.storage = storage;
    }

    @Override
    public void sendRequest() {
        if (hasEnoughData()) {
            dispatch();
        } else {
            LogHelper.debug("UploadSendAnalysisTask", "analysis number is not enough!");
        }
    }

    public final void upload(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            throw new Exception("bytes empty!");
        }

        // The checksum is taken over the compressed bytes, which are the body actually sent, not
        // over the raw text.
        byte[] compressBytes = StringUtils.compress(bytes);

        crc.reset();
        crc.update(compressBytes);
        try {
            final HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .method(1)
                    .timeout(ConfigStorage.getInstance().getHttpTimeout())
                    .useCache(ConfigStorage.getInstance().isActiveSwitch())
                    .url(new URL(AnalyticsSdk.getInstance().getStatisUrl()))
                    .contentType("binary/octet-stream")
                    .header("", String.valueOf(crc.getValue()))
                    .body(compressBytes)
                    .build();

            final AnalyticsSdk sdk = AnalyticsSdk.getInstance();
            HttpResponse response = HttpClient.execute(request, sdk.getCertSn1(), sdk.getCertSn2());
            // Any status other than 200 becomes an IOException, which sendAnalyses catches and
            // turns into a zero count, so nothing is deleted.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("response is not ok! reponse code = " + response.getStatusCode());
            }

        } catch (UnknownHostException ex) {
            throw ex;
        }
    }

    public final String buildContent(Analysis[] analyses) {
        // Clears text left over from the previous batch before appending.
        builder.delete(0, builder.length());

        String src_res_x = AnalyticsSdk.getInstance().getDeviceIdentifier();
        String src_res_y = AnalyticsSdk.getInstance().getDeviceIdentifierType();
        String appId = AnalyticsSdk.getInstance().getApplicationToken();

        for (Analysis analysis : analyses) {
            String line = String.format(
                    "",
                    src_res_x,
                    src_res_y,
                    appId,
                    analysis.getStartTime(),
                    analysis.getEndTime(),
                    analysis.getCount(),
                    analysis.getStatus(),
                    analysis.getNetworkType(),
                    analysis.getBytes(),
                    analysis.getRssi()
            );
            AnalysisUploadTask.builder.append(line).append("\n");
        }

        return AnalysisUploadTask.builder.toString();
    }

    public final boolean hasEnoughData() {
        // Threshold of five stored records; with four or fewer, the batch waits for a later run.
        return storage.countAnalysis() >= 5;
    }

    public final int sendAnalyses(Analysis[] analyses) {
        if (analyses == null || analyses.length == 0) {
            return 0;
        }

        // Any exception from formatting, encoding, compression or sending is logged and yields 0
        // rather than propagating.
        try {
            String content = buildContent(analyses);
            upload(content.getBytes("UTF-8"));
            LogHelper.debug("UploadSendAnalysisTask",
                    analyses.length + " analysis(s) send success!");
            return analyses.length;
        } catch (Exception e) {
            LogHelper.exception("UploadSendAnalysisTask", "", e);
        }
        return 0;
    }

    public final void dispatch() {
        try {
            Analysis[] analyses = storage.fetchAnalysis();
            // A result of 0 covers both an empty fetch and a failed upload, and in either case the
            // rows stay stored for the next attempt. Only a positive count deletes the same array
            // that was sent.
            int res = sendAnalyses(analyses);
            if (res == 0) {
                LogHelper.info("UploadSendAnalysisTask", "no reported analysis.");
            } else {
                storage.deleteAnalysis(analyses);
            }
        } catch (Exception e) {
            LogHelper.error("UploadSendAnalysisTask", "some error occured when dispatch. " + e.getMessage());
        }
    }
}
