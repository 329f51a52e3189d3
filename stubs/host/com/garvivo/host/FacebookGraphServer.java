/* Host-side stand-in: Facebook's Graph API (graph.facebook.com) as the Facebook SDK uses it: hands each app the deferred app link of the ad click that installed it. */
package com.garvivo.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code POST /v<version>/<app id>/activities} with the form field {@code event=DEFERRED_APP_LINK} answers the
 * next link clicked for that app (once) as app-link arguments, or an empty object; other events and requests
 * get an empty object.
 */
public final class FacebookGraphServer implements HttpHandler {
    public static final String HOST = "graph.facebook.com";
    private static final Pattern ACTIVITIES = Pattern.compile("/v[0-9.]+/([^/]+)/activities");
    private static final Pattern EVENT = Pattern.compile("name=\"event\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([A-Z_]+)|(?:^|&)event=([A-Z_]+)");

    private final Map<String, Deque<String>> clicked = new HashMap<>();

    /** A new Graph API stand-in, serving graph.facebook.com from now on. */
    public static FacebookGraphServer start() {
        FacebookGraphServer server = new FacebookGraphServer();
        StandInServers.register(HOST, server);
        return server;
    }

    /** An ad click that led to the app's install: the link the app is to open on its first start ("" for none). */
    public synchronized void click(String appId, String targetUrl) {
        clicked.computeIfAbsent(appId, id -> new ArrayDeque<>()).add(targetUrl);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Matcher path = ACTIVITIES.matcher(exchange.getRequestURI().getPath());
        Matcher event = EVENT.matcher(body);
        JSONObject reply = new JSONObject();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.matches() && event.find()
                    && "DEFERRED_APP_LINK".equals(event.group(1) != null ? event.group(1) : event.group(2))) {
                String target;
                synchronized (this) {
                    Deque<String> links = clicked.get(path.group(1));
                    target = links == null ? null : links.poll();
                }
                if (target != null) {
                    JSONObject args = new JSONObject().put("version", "2")
                            .put("bridge_args", new JSONObject().put("method", "applink"))
                            .put("method_args", new JSONObject().put("target_url", target.isEmpty() ? null : target));
                    reply.put("applink_args", args.toString()).put("click_time", System.currentTimeMillis() / 1000);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
