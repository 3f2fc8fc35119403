package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Sends the request's body by POST and reads the status and body of the answer.
 */
public class HttpClient {
    public static HttpResponse execute(HttpRequest request, String certSn1, String certSn2) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        try {
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getKey().length() > 0) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.body == null ? new byte[0] : request.body);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
