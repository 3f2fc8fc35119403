package app.task;

import android.util.Log;

import app.config.ServerConfigStorage;
import app.core.AppSettings;
import app.http.HttpClient;
import app.http.HttpConnection;
import app.http.Request;
import app.http.Response;
import app.util.FileUtil;
import app.util.Logger;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import java.io.IOException;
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

	public UploadAnalysisTask(boolean checkTraffic) {
		super(checkTraffic);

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
				if (analyses.length != 0) {
					try {
						String data = formatAnalyses(analyses);
						uploadBytes(data.getBytes("UTF-8"));
						Logger.i("UploadSendAnalysisTask", analyses.length + " analysis(s) send success!");
						success = analyses.length;
					} catch (Exception e) {
						Logger.e("UploadSendAnalysisTask", "",
								e);
					}
				}
				if (success == 0) {
					Logger.d("UploadSendAnalysisTask", "no reported analysis.");
				} else {
					database.deleteAnalyses(analyses);
				}
			} catch (Exception e) {
				Log.e("UploadSendAnalysisTask", "some error occured when dispatch. "
						+ e.getMessage());
			}
		} else {
			Logger.i("UploadSendAnalysisTask", "analysis number is not enough!");
		}
	}

	private String formatAnalyses(Analysis[] analyses) {
		
		buffer.delete(0, buffer.length());
		
		String deviceId = AppSettings.getInstance().getDeviceId();
		String channel = AppSettings.getInstance().getReportChannel();
		String versionName = AppSettings.getInstance().getVersionName();
		for (Analysis a : analyses) {
			String tmp = String.format("", deviceId, channel, versionName,
					a.getStartTime(),
					a.getEndTime(), a.getCount(), a.getStatus(),
					a.getNetworkType(), a.getBytes(), a.getRssi());
			buffer.append(tmp).append("\n");
		}

		return buffer.toString();
	}

	private void uploadBytes(byte[] bytes) throws Exception {
		if (bytes == null || bytes.length == 0) {
			throw new Exception("bytes empty!");
		}

		// compress data
		byte[] transit = FileUtil.compress(bytes);

		// crc32
		// use checksum value as the signature
		crc.reset();
		crc.update(transit);

		// make up request
		Request request = new Request()
				.setMethod(1).setTimeout(ServerConfigStorage.getInstance().getHttpTimeout())
				.setLogEnabled(ServerConfigStorage.getInstance().isLogSwitchEnabled())
				.setUrl(new URL(AppSettings.getInstance().getAnalysisUploadUrl()))
				.setContentType("binary/octet-stream").addHeader("", String.valueOf(crc.getValue()))
				.setBody(transit);

		// process request
		HttpConnection connection = new HttpConnection(request);
		AppSettings application = AppSettings.getInstance();

		// get result
		Response response = HttpClient.execute(connection, application.getProxyHost(),
				application.getProxyPort());

		int code = response.getStatusCode();
		if (code == 200) {
			// success
		} else {
			throw new IOException("response is not ok! reponse code = " + code);
		}
	}
}
