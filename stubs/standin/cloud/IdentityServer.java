// Stand-in for the identity (sign-in) service the OCR SDK signs in to, on loopback.
package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the identity (sign-in) service the OCR SDK's EaipAuthenticator signs in to: a plain
 * service on loopback (TLS). {@code apis/v3.0/auth/rnd-code} hands out a random value under a
 * one-use key; {@code apis/v3.0/auth/login-apd} takes that key in the {@code rndKey} header and
 * issues a token for whatever account and access word are sent. Tokens expire
 * {@link #tokenLifetimeMs} after issue (two hours unless set).
 */
public class IdentityServer {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> rndCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger logins = new AtomicInteger();
    private HttpsServer server;

    public volatile long tokenLifetimeMs = 2 * 3600_000L;

    /** Starts on a free loopback port; returns {@code host:port/} for the SDK's host settings. */
    public String start() throws Exception {
        server = StandinTls.open();
        server.createContext("/apis/v3.0/auth/rnd-code", this::rndCode);
        server.createContext("/apis/v3.0/auth/login-apd", this::login);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many sign-ins succeeded. */
    public int logins() {
        return logins.get();
    }

    /** Whether {@code token} was issued here and has not expired. */
    public boolean isValid(String token) {
        Long expire = token == null ? null : tokens.get(token);
        return expire != null && expire > System.currentTimeMillis();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void rndCode(HttpExchange exchange) throws IOException {
        Exchanges.readBody(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            Exchanges.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String key = UUID.randomUUID().toString();
        String value = randomHex(16);
        rndCodes.put(key, value);
        JsonObject data = new JsonObject();
        data.addProperty("rndValue", value);
        data.addProperty("rndKey", key);
        JsonObject reply = Exchanges.reply(1000, "success");
        reply.add("data", data);
        Exchanges.sendJson(exchange, reply);
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = Exchanges.readJson(exchange);
        String key = exchange.getRequestHeaders().getFirst("rndKey");
        // A random code serves one sign-in only.
        if (key == null || rndCodes.remove(key) == null) {
            Exchanges.sendJson(exchange, Exchanges.reply(1001, "unknown rndKey"));
            return;
        }
        if (body == null || !body.has("account") || !body.has("accessWord")) {
            Exchanges.sendJson(exchange, Exchanges.reply(1002, "account and accessWord are required"));
            return;
        }
        long now = System.currentTimeMillis();
        String token = randomHex(24);
        tokens.put(token, now + tokenLifetimeMs);
        logins.incrementAndGet();

        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("token", token);
        tokenInfo.addProperty("refreshToken", randomHex(24));
        tokenInfo.addProperty("creatTime", now);
        tokenInfo.addProperty("tokenExpire", now + tokenLifetimeMs);
        tokenInfo.addProperty("refreshExpire", now + 2 * tokenLifetimeMs);
        JsonObject data = new JsonObject();
        data.add("tokenInfo", tokenInfo);
        JsonObject reply = Exchanges.reply(1000, "success");
        reply.add("data", data);
        Exchanges.sendJson(exchange, reply);
    }
}
