/* Host-side stand-in: the CDIP event receiver (receiver.example), keeping the records that the client posts. */
package com.garvivo.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts {@code POST /v4/receive/json/<topic>} with a JSON body {@code {"record":[...]}}, checks each
 * record's shape (event of that topic, product, platform, identity_ml, analytics), keeps the records
 * and answers 200; a request of another shape gets 400 and is not kept.
 */
public final class CdipReceiver implements HttpHandler {
    public static final String HOST = "receiver.example";
    private static final Pattern PATH = Pattern.compile("/v4/receive/json/(\\d+)");

    private final List<JSONObject> records = new ArrayList<>();

    /** A new receiver, serving receiver.example from now on. */
    public static CdipReceiver start() {
        CdipReceiver receiver = new CdipReceiver();
        StandInServers.register(HOST, receiver);
        return receiver;
    }

    /** The records kept so far, in the order they arrived. */
    public synchronized List<JSONObject> records() {
        return new ArrayList<>(records);
    }

    /** Waits (the client posts in the background) for a kept record that matches; null if none comes in time. */
    public synchronized JSONObject await(Predicate<JSONObject> match, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (true) {
            for (JSONObject record : records) {
                if (match.test(record)) {
                    return record;
                }
            }
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
            status = 404;
            reply = "{\"error\":\"not found\"}";
        } else if (!type.startsWith("application/json")) {
            status = 415;
            reply = "{\"error\":\"not JSON\"}";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                List<JSONObject> got = check(new JSONObject(body), Integer.parseInt(path.group(1)));
                synchronized (this) {
                    records.addAll(got);
                    notifyAll();
                }
                status = 200;
                reply = new JSONObject().put("accepted", got.size()).toString();
            } catch (JSONException | IllegalArgumentException e) {
                status = 400;
                reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static List<JSONObject> check(JSONObject payload, int topic) throws JSONException {
        JSONArray list = payload.getJSONArray("record");
        if (list.length() == 0) {
            throw new IllegalArgumentException("no record");
        }
        List<JSONObject> got = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.getJSONObject(i);
            JSONObject event = record.getJSONObject("event");
            if (number(event, "type") != topic) {
                throw new IllegalArgumentException("event.type is not the topic " + topic);
            }
            number(event, "subtype");
            if (number(event, "time") <= 0) {
                throw new IllegalArgumentException("event.time");
            }
            number(record.getJSONObject("product"), "id");
            number(record.getJSONObject("platform"), "os");
            JSONObject identity = record.getJSONObject("identity_ml");
            if (!identity.has("user_id") && !identity.has("anonymous_id")) {
                throw new IllegalArgumentException("identity_ml holds no id");
            }
            record.getJSONObject("analytics").getString("type");
            got.add(record);
        }
        return got;
    }

    private static long number(JSONObject object, String key) throws JSONException {
        if (!(object.get(key) instanceof Number)) {
            throw new IllegalArgumentException(key + " is not a number");
        }
        return object.getLong(key);
    }
}
