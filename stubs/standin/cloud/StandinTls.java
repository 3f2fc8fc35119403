// Part of the stand-ins for the OCR SDK's cloud servers: their TLS server socket on loopback.
package standin.cloud;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Part of the stand-ins for the OCR SDK's cloud servers (identity service and AI gateway): opens a
 * TLS server on loopback with the self-signed key the build makes with keytool. The keystore is
 * named by the JVM settings {@code standin.tls.keystore} and {@code standin.tls.password}; clients
 * trust it through {@code javax.net.ssl.trustStore} (see pom.xml).
 */
final class StandinTls {

    private StandinTls() {
    }

    static HttpsServer open() throws Exception {
        String path = System.getProperty("standin.tls.keystore");
        if (path == null) {
            throw new IllegalStateException("JVM setting standin.tls.keystore is not set");
        }
        char[] password = System.getProperty("standin.tls.password", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // The JDK's own provider: the server side needs none of the ones a test sandbox installs.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }
}
