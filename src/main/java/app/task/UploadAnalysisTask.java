/*
 * Uploads stored analysis records in one batch once at least THRESHOLD (5) are in the database,
 * and deletes them only after the server answers HTTP 200. sendRequest counts and loads the
 * records, formats one line per record, compresses the data, puts a CRC32 of the compressed bytes
 * in a header and posts it. Any failure leaves the records in place for a later run. The CRC32 and
 * the StringBuilder are static and shared by all instances.
 */
package app.task;

import android.util.Log;

import app.config.ServerConfigStorage;
import app.analytics.AnalyticsSdk;
import http.HttpClient;
import http.HttpRequest;

import http.HttpResponse;
import analytics3.StringUtils;
import analytics3.LogHelper;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * @FileName: app.task.UploadAnalysisTask.java
 * @Description: 上报统计信息的task
 */
public class UploadAnalysisTask extends ReaperHttpRequestTask {
	/** 上传统计信息所需的最少数量 **/
	private final static int THRESHOLD = 5;
	/** CRC32对象 **/
	private static final CRC32 crc = new CRC32();
	/** DB对象 **/
	private EventDbStorage database;
	// 用于拼接统计信息的StringBuilder
	private static final StringBuilder buffer = new StringBuilder(4096);

	/**
	 * TaskFactory creates this task with true.
	 */
	public UploadAnalysisTask(boolean ignoreTrafficPermission) {
		super(ignoreTrafficPermission);

	}

	public void setDatabase(EventDbStorage database) {
		this.database = database;
	}

	@Override
	protected void sendRequest() {
		// exec if enough
		if (database.countAnalyses() >= THRESHOLD) {
			try {
				Analysis[] analyses;

				int success = 0;
				analyses = database.loadAnalyses();
				// An empty load leaves success at 0, so nothing is deleted.
				if (analyses.length != 0) {
					try {
						String data = formatAnalyses(analyses);
						uploadBytes(data.getBytes("UTF-8"));
						LogHelper.i("UploadSendAnalysisTask", analyses.length + " analysis(s) send success!");
						// Reached only when uploadBytes returns without throwing, which needs a
						// 200 reply.
						success = analyses.length;
					} catch (Exception e) {
						LogHelper.e("UploadSendAnalysisTask", "",
								e);
					}
				}
				if (success == 0) {
					LogHelper.d("UploadSendAnalysisTask", "no reported analysis.");
				} else {
					// Deletes the same records that were loaded and sent.
					database.deleteAnalyses(analyses);
				}
			} catch (Exception e) {
				Log.e("UploadSendAnalysisTask", "some error occured when dispatch. "
						+ e.getMessage());
			}
		} else {
			LogHelper.i("UploadSendAnalysisTask", "analysis number is not enough!");
		}
	}

	private String formatAnalyses(Analysis[] analyses) {
		
		// Clears the shared buffer so each call starts from empty.
		buffer.delete(0, buffer.length());
		
		String deviceId = AnalyticsSdk.getInstance().getDeviceIdentifier();
		String channel = AnalyticsSdk.getInstance().getChannel();
		String versionName = AnalyticsSdk.getInstance().getVersionName();
		for (Analysis a : analyses) {
			String tmp = String.format("", deviceId, channel, versionName,
					a.getStartTime(),
					a.getEndTime(), a.getCount(), a.getStatus(),
					a.getNetworkType(), a.getBytes(), a.getRssi());
			buffer.append(tmp).append("\n");
		}

		return buffer.toString();
	}

	/**
	 * Null or empty input throws before any network work; sendRequest catches the exception and
	 * logs it.
	 */
	private void uploadBytes(byte[] bytes) throws Exception {
		if (bytes == null || bytes.length == 0) {
			throw new Exception("bytes empty!");
		}

		// compress data
		byte[] transit = StringUtils.compress(bytes);

		// crc32
		// use checksum value as the signature
		crc.reset();
		// Resetting first clears the static checksum from any earlier call, so the value covers
		// only these compressed bytes, which are also the request body.
		crc.update(transit);

		// make up request
		HttpRequest.Builder request = new HttpRequest.Builder()
				.method(1).connectTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
				.useHttps(ServerConfigStorage.getInstance().isLogSwitchEnabled())
				.url(new URL(AnalyticsSdk.getInstance().getStatisUrl()))
				.contentType("binary/octet-stream").header("", String.valueOf(crc.getValue()))
				.body(transit);

		// process request
		HttpRequest connection = new HttpRequest(request);
		AnalyticsSdk application = AnalyticsSdk.getInstance();

		// get result
		HttpResponse response = HttpClient.execute(connection, application.getCertSn1(),
				application.getCertSn2());

		int code = response.getStatusCode();
		// Any status other than 200 throws, so sendRequest leaves success at 0 and keeps the
		// records.
		if (code == HttpURLConnection.HTTP_OK) {
			// success
		} else {
			throw new IOException("response is not ok! reponse code = " + code);
		}
	}
}
