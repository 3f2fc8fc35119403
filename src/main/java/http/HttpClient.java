/*
 * Performs one blocking HTTP exchange described by an HttpRequest and wraps the status code and
 * body text in an HttpResponse. execute sets up the connection from the request's timeout, method
 * code, content type and headers, and streams any POST body. It then reads whichever stream
 * matches the status and disconnects on every path.
 */
package http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection (HTTPS for https URLs) and reads the reply.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * certSn1 and certSn2 are the manifest's lenovo:certsn1/certsn2; what they are checked
     * against is not in the source, so they are not applied.
     */
    public static HttpResponse execute(HttpRequest request, String certSn1, String certSn2) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        try {
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setUseCaches(false);
            // Only method code 1 means POST; any other value, including the Builder's default of
            // 0, sends a GET.
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.logEnabled) {
                Log.i(TAG, request.url + " " + connection.getRequestProperties());
            }
            if (request.method == 1 && request.body != null) {
                connection.setDoOutput(true);
                // Fixed-length mode declares the exact body size before writing, so the body goes
                // out with a Content-Length header instead of being buffered first.
                connection.setFixedLengthStreamingMode(request.body.length);
                OutputStream out = connection.getOutputStream();
                out.write(request.body);
                out.close();
            }
            int code = connection.getResponseCode();
            // For statuses of 400 and above the body sits on the error stream, so a 503's reply
            // text is still returned. getErrorStream may give null when there is no body, which is
            // why in is checked below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // The collected bytes are always decoded as UTF-8, whatever charset the server
            // declared.
            HttpResponse response = new HttpResponse(code, bytes.toString("UTF-8"));
            if (request.logEnabled) {
                Log.i(TAG, code + " " + response.getBody());
            }
            return response;
        } finally {
            // Runs after a normal return and after an IOException alike, so the connection is
            // released either way.
            connection.disconnect();
        }
    }
}
