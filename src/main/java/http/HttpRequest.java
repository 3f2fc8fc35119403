package http;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the analytics servers, made with {@link Builder}.
 */
public class HttpRequest {

    final int method;
    final int timeout;
    final boolean logEnabled;
    final String contentType;
    final URL url;
    final Map<String, String> headers;
    final byte[] body;

    public HttpRequest(Builder builder) {
        this.method = builder.method;
        this.timeout = builder.timeout;
        this.logEnabled = builder.logEnabled;
        this.contentType = builder.contentType;
        this.url = builder.url;
        this.headers = new LinkedHashMap<String, String>(builder.headers);
        this.body = builder.body;
    }

    public static class Builder {
        private int method;
        private int timeout;
        private boolean logEnabled;
        private String contentType;
        private URL url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private byte[] body;

        /** 1: the request carries a body (POST); the callers use no other code. */
        public Builder method(int method) {
            this.method = method;
            return this;
        }

        /** Connect and read timeout in milliseconds. */
        public Builder connectTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Callers pass the server's log switch here: when on, the exchange is logged. */
        public Builder useHttps(boolean logEnabled) {
            this.logEnabled = logEnabled;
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
