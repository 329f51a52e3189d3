/* Host-side stand-in: the HTTPS front of the stand-in servers, on 127.0.0.1:443; the run's hosts file points the outside servers' names here. */
package com.garvivo.host;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Hands each request to the stand-in registered for its Host header; an unknown host gets 404.
 * The certificate comes from the key store that the build makes ({@code standin.keystore}), which
 * the run also trusts ({@code javax.net.ssl.trustStore}).
 */
public final class StandInServers {
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StandInServers() {
    }

    /** Serves {@code host} with {@code handler} from now on, starting the front on first use. */
    public static synchronized void register(String host, HttpHandler handler) {
        handlers.put(host, handler);
        if (server == null) {
            server = start();
        }
    }

    private static HttpsServer start() {
        try {
            char[] password = System.getProperty("standin.keystore.password", "stand-in").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("standin.port", 443);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", exchange -> {
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                HttpHandler handler = handlers.get(host);
                if (handler == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                } else {
                    handler.handle(exchange);
                }
            });
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            https.start();
            return https;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("stand-in servers can't start", e);
        }
    }
}
