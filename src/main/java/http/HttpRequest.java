package http;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * One request: method code, timeout (ms), content type, URL, headers and body.
 */
public class HttpRequest {
    final int method;
    final int timeout;
    final String contentType;
    final URL url;
    final Map<String, String> headers;
    final byte[] body;

    public HttpRequest(Builder builder) {
        this.method = builder.method;
        this.timeout = builder.timeout;
        this.contentType = builder.contentType;
        this.url = builder.url;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static class Builder {
        int method;
        int timeout;
        String contentType;
        URL url;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body;

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder useHttps(boolean logEnabled) {
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            this.headers.put(name, value);
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
