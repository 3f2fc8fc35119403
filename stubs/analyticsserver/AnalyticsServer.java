// Stand-in for the analytics server and the other-app collector (outside servers), on loopback.
package analyticsserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the analytics server and the other-app collector (outside servers that can't be
 * had), on loopback over TLS (plain sockets and a small HTTP/1.1 reader: the SDK's CRC32 header
 * has a blank name, which stock HTTP servers refuse): config2 and appparams answer with the config
 * it is started with; every request is kept as received (report3, post3, statis, server/game and
 * server/gameCompress posts with deflated bodies inflated, the CRC32 header checked, APPTOKEN
 * read). Every reply carries the
 * status code it is told to give (200 unless set).
 * Its key comes from the PKCS12 keystore named by -Danalyticsserver.keystore (password
 * "changeit"), which the build makes with keytool; clients trust it through javax.net.ssl.trustStore.
 */
public final class AnalyticsServer {

    /** One request as received. */
    public static final class Received {
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        /** The bytes as sent. */
        public final byte[] body;
        /** The body inflated when the endpoint takes deflated data, else the body. */
        public final byte[] data;
        /** null when no CRC32 header came, else whether it matches the body as sent. */
        public final Boolean crcOk;
        public final String token;
        /** The status code the reply carried. */
        public final int code;

        Received(String path, String query, Map<String, List<String>> headers, byte[] body, byte[] data,
                 Boolean crcOk, String token, int code) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.data = data;
            this.crcOk = crcOk;
            this.token = token;
            this.code = code;
        }

        /** Lines of the (inflated) text. */
        public int lines() {
            int n = 0;
            for (byte b : data) {
                if (b == '\n') {
                    n++;
                }
            }
            return n;
        }

        @Override
        public String toString() {
            return path + (query == null ? "" : "?" + query) + " bytes=" + body.length + " data=" + data.length
                    + " lines=" + lines() + " crc=" + (crcOk == null ? "none" : crcOk ? "ok" : "bad")
                    + " APPTOKEN=" + token + " -> " + code;
        }
    }

    private final String config2;
    private final String appParams;
    private volatile int replyCode = 200;
    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private ExecutorService executor;

    /**
     * @param config2   reply to config2: a JSON array of one-key objects
     * @param appParams reply to appparams: a JSON object
     */
    public AnalyticsServer(String config2, String appParams) {
        this.config2 = config2;
        this.appParams = appParams;
    }

    public void setReplyCode(int code) {
        this.replyCode = code;
    }

    public List<Received> received() {
        return received;
    }

    /** Requests whose path ends with the given text. */
    public List<Received> received(String pathEnd) {
        List<Received> list = new ArrayList<Received>();
        for (Received r : received) {
            if (r.path.endsWith(pathEnd)) {
                list.add(r);
            }
        }
        return list;
    }

    public void clear() {
        received.clear();
    }

    /** Listens on each address (e.g. the report/config port and the collector's port 443). */
    public void start(InetSocketAddress... addresses) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("analyticsserver.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool();
        for (InetSocketAddress address : addresses) {
            final SSLServerSocket server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
            server.setReuseAddress(true);
            server.bind(address);
            servers.add(server);
            executor.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        executor.execute(() -> serve(socket));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        }
    }

    public void stop() {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** One request per connection: request line, headers, Content-Length body; the reply closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? line : line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").get(0)) : 0;
            byte[] body = new byte[length];
            for (int off = 0, n; off < length && (n = in.read(body, off, length - off)) > 0; off += n) {
            }
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            int q = target.indexOf('?');
            int code = replyCode;
            byte[] out = handle(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
                    headers, body, code).getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + code + " Reply\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // a client that went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null ? null : values.get(0);
    }

    private String handle(String path, String query, Map<String, List<String>> headers, byte[] body, int code) {
        byte[] data = body;
        if (path.endsWith("/post3") || path.endsWith("/statis") || path.endsWith("/gameCompress")) {
            data = inflate(body);
        }
        // the CRC32 header's name is blank in the SDK's source: it arrives with an empty name
        Boolean crcOk = null;
        String crc = first(headers, "");
        if (crc != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(body);
            crcOk = String.valueOf(crc32.getValue()).equals(crc);
        }
        received.add(new Received(path, query, headers, body, data, crcOk, first(headers, "apptoken"), code));
        return path.endsWith("/config2") ? config2 : path.endsWith("/appparams") ? appParams : "";
    }

    private static byte[] inflate(byte[] body) {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return body;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Runs the stand-in alone: PORT CONFIG2_FILE APPPARAMS_FILE [CODE]; prints each request it
     * keeps until stopped.
     */
    public static void main(String[] args) throws Exception {
        AnalyticsServer server = new AnalyticsServer(
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        if (args.length > 3) {
            server.setReplyCode(Integer.parseInt(args[3]));
        }
        server.start(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
        for (int seen = 0; ; Thread.sleep(500)) {
            List<Received> list = server.received();
            for (; seen < list.size(); seen++) {
                System.out.println(list.get(seen));
            }
        }
    }
}
