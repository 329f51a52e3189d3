/* Host-side stand-in: the widget API server (mobile.widget-api.example), answering the widgets' signed GETs from its own accounts. */
package com.garvivo.host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Knows its accounts by widget token. A request must carry a known bearer token and the
 * signature that the API key and secret give for it; anything else gets 401.
 */
public final class WidgetApiServer implements HttpHandler {
    public static final String HOST = "mobile.widget-api.example";
    private static final DateTimeFormatter TODAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");

    /** One user of the API: shakes, rewards and daily spending. */
    public static final class Account {
        final String userId;
        final String name;
        public volatile int pendingShakes;
        public volatile double rewardEarnedInDollar;
        public volatile boolean hasLinkedAccount = true;
        final Map<LocalDate, Double> spending = new ConcurrentHashMap<>();

        Account(String userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public Account spend(LocalDate day, double amount) {
            spending.merge(day, amount, Double::sum);
            return this;
        }
    }

    private final String apiKey;
    private final String secret;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** While set, every request gets 500. */
    public volatile boolean failing;

    public WidgetApiServer(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public Account addAccount(String token, String userId, String name) {
        Account account = new Account(userId, name);
        accounts.put(token, account);
        return account;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Account account = accounts.get(auth.replaceFirst("^Bearer ", ""));
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (failing) {
                send(exchange, 500, "{}");
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{}");
            } else if (account == null || !signed(exchange, path, query == null ? "" : query)) {
                send(exchange, 401, "{}");
            } else if (path.equals("/v1/shake/widget/pending-count")) {
                send(exchange, 200, new JSONObject().put("count", account.pendingShakes).toString());
            } else if (path.equals("/v1/shake/widget/top-shakers")) {
                send(exchange, 200, topShakers(account).toString());
            } else if (path.equals("/spend-insights/v1/spending/widget/daily") && query != null
                    && query.startsWith("todayDate=")) {
                LocalDate today = LocalDate.parse(query.substring("todayDate=".length()), TODAY);
                send(exchange, 200, dailySpending(account, today).toString());
            } else {
                send(exchange, 404, "{}");
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "{}");
        }
    }

    /** The top ten by reward, ranked from 1, and the caller's own entry. */
    private JSONObject topShakers(Account account) throws JSONException {
        List<Account> ranked = new ArrayList<>(accounts.values());
        ranked.sort(Comparator.comparingDouble((Account a) -> -a.rewardEarnedInDollar).thenComparing(a -> a.name));
        JSONArray leaderboard = new JSONArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            leaderboard.put(user(ranked.get(i)).put("position", i + 1));
        }
        return new JSONObject().put("leaderboard", leaderboard).put("currentUserData", user(account));
    }

    private static JSONObject user(Account a) throws JSONException {
        return new JSONObject().put("name", a.name).put("rewardEarnedInDollar", a.rewardEarnedInDollar)
                .put("userId", a.userId);
    }

    /**
     * One entry a day: this month up to today, and the whole of last month. The threshold is this
     * month's total less last month's up to the same day of the month.
     */
    private static JSONObject dailySpending(Account account, LocalDate today) throws JSONException {
        JSONArray current = new JSONArray();
        JSONArray last = new JSONArray();
        double currentTotal = 0;
        double lastToSameDay = 0;
        for (LocalDate d = today.withDayOfMonth(1); !d.isAfter(today); d = d.plusDays(1)) {
            double amount = account.spending.getOrDefault(d, 0.0);
            currentTotal += amount;
            current.put(new JSONObject().put("amount", amount).put("date", d.toString()));
        }
        LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(1);
        for (LocalDate d = lastMonth; d.getMonth() == lastMonth.getMonth(); d = d.plusDays(1)) {
            double amount = account.spending.getOrDefault(d, 0.0);
            if (d.getDayOfMonth() <= today.getDayOfMonth()) {
                lastToSameDay += amount;
            }
            last.put(new JSONObject().put("amount", amount).put("date", d.toString()));
        }
        return new JSONObject().put("hasLinkedBvOrRm", account.hasLinkedAccount)
                .put("currentMonthDailySpending", current).put("lastMonthDailySpending", last)
                .put("threshold", currentTotal - lastToSameDay);
    }

    /** Checks x-signed-auth against the key and the signature of the request's own fields. */
    private boolean signed(HttpExchange exchange, String path, String query) {
        Headers h = exchange.getRequestHeaders();
        String step2 = sha256(sha256(header(h, "x-ml-date") + secret) + secret);
        String data = String.join("\n", "GET", path, query, sha256(step2), header(h, "x-ml-time"),
                header(h, "x-user-agent-mobile"), header(h, "x-app-version"), header(h, "x-is-emulator"),
                header(h, "x-source"), header(h, "x-device-id"));
        return ("api_key=" + apiKey + ",signature=" + sha256(step2 + data)).equals(header(h, "x-signed-auth"));
    }

    private static String header(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
