/* Host-side stand-in: the web engine of android.webkit.WebView under Robolectric (pages fetched over HTTP(S), their history, client callbacks, scripts run by Rhino without a DOM). */
package financial.atomic.muppet.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the web engine's part: a load fetches the page (no redirects followed by the connection:
 * each one goes through shouldOverrideUrlLoading), sends the WebView's cookies and stores the ones
 * it sets, asks shouldInterceptRequest first, and reports started, history, visible, progress and
 * finished (or an error) to the clients. A loaded page joins the history, and going back or forward
 * loads its entry again. The page's inline scripts and evaluateJavascript run in
 * Rhino, with window, document (cookie, title, outerHTML, events), location, console, window.open
 * and window.close, and the objects added with addJavascriptInterface (their annotated methods).
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {
    /**
     * These globals are all a page gets, unlike WebView, which gives a full DOM: window.open
     * returns null, where WebView's returns the new window, and document has only cookie, title,
     * documentElement.outerHTML and events, with no elements to query.
     */
    private static final String PRELUDE = String.join("\n",
        "var window = this, self = this;",
        "function __events(o) { var l = {};",
        "  o.addEventListener = function (t, f) { (l[t] = l[t] || []).push(f); };",
        "  o.dispatchEvent = function (e) { (l[e.type] || []).forEach(function (f) { f(e); }); return true; };",
        "  return o; }",
        "function CustomEvent(type, init) { this.type = type; this.detail = init ? init.detail : null; }",
        "var location = { get href() { return __host.url(); } };",
        "var document = __events({ get cookie() { return __host.cookie(); }, set cookie(v) { __host.setCookie(String(v)); },",
        "  get title() { return __host.title(); }, documentElement: { get outerHTML() { return __host.html(); } } });",
        "__events(window);",
        "window.open = function (u) { __host.open(String(u)); return null; };",
        "window.close = function () { __host.close(); };",
        "var console = {};",
        "['log', 'info', 'warn', 'error', 'debug'].forEach(function (l) {",
        "  console[l] = function () { __host.log(l, Array.prototype.join.call(arguments, ' ')); }; });");
    private static final Pattern SCRIPT = Pattern.compile("<script(?![^>]*\\bsrc=)[^>]*>([\\s\\S]*?)</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>([\\s\\S]*?)</title>", Pattern.CASE_INSENSITIVE);
    private static final WrapFactory WRAP = new WrapFactory();

    static {
        WRAP.setJavaPrimitiveWrap(false);
    }

    @RealObject protected WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private String url;
    private String html = "";
    private int progress;
    private Scriptable scope;

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        main.post(() -> navigate(url, headers == null ? Map.of() : headers, false));
    }

    @Implementation
    protected void goBack() {
        if (!canGoBack()) return;
        super.goBack();
        revisit();
    }

    @Implementation
    protected void goForward() {
        if (!canGoForward()) return;
        super.goForward();
        revisit();
    }

    /** Loads the history entry that the index now points at, leaving the history as it is. */
    private void revisit() {
        String entry = super.getUrl();
        main.post(() -> navigate(entry, Map.of(), true));
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        main.post(() -> {
            String page;
            try {
                // Like a data: URL, the text is standard Base64 (whitespace aside).
                page = "base64".equals(encoding)
                    ? new String(Base64.getDecoder().decode(data.replaceAll("\\s", "")), StandardCharsets.UTF_8)
                    : Uri.decode(data);
            } catch (IllegalArgumentException e) {
                page = "";
            }
            // Only "data:" plus the MIME type reaches onPageStarted and becomes the page URL,
            // whereas WebView reports the whole data: URL it builds from the MIME type, encoding
            // and text.
            client().onPageStarted(view, "data:" + mimeType, null);
            commit("data:" + mimeType, page);
        });
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The script runs right here, on the caller's thread, before this method returns, and only
        // the callback is posted; WebView evaluates the script asynchronously.
        String result = run(script, "evaluate");
        if (callback != null) main.post(() -> callback.onReceiveValue(result));
    }

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        // Like the engine's, an added object is seen from the next page on.
        interfaces.put(name, object);
    }

    @Implementation
    protected String getUrl() {
        return url != null ? url : super.getUrl();
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }

    private WebChromeClient chrome() {
        return getWebChromeClient() != null ? getWebChromeClient() : new WebChromeClient();
    }

    private void navigate(String target, Map<String, String> headers, boolean revisit) {
        WebViewClient client = client();
        client.onPageStarted(view, target, null);
        progress = 10;
        boolean redirect = false;
        String body;
        while (true) {
            WebResourceRequest request = request(target, redirect, headers);
            if (redirect && client.shouldOverrideUrlLoading(view, request)) return;
            WebResourceResponse intercepted = client.shouldInterceptRequest(view, request);
            try {
                if (intercepted != null) {
                    body = read(intercepted.getData());
                    break;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setInstanceFollowRedirects(false);
                headers.forEach(connection::setRequestProperty);
                String cookie = CookieManager.getInstance().getCookie(target);
                if (cookie != null && !cookie.isEmpty()) connection.setRequestProperty("Cookie", cookie);
                connection.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
                int status = connection.getResponseCode();
                String from = target;
                connection.getHeaderFields().forEach((name, values) -> {
                    if ("Set-Cookie".equalsIgnoreCase(name)) values.forEach(c -> CookieManager.getInstance().setCookie(from, c));
                });
                String location = connection.getHeaderField("Location");
                if (status / 100 == 3 && location != null) {
                    target = URI.create(target).resolve(location).toString();
                    redirect = true;
                    continue;
                }
                // An error status only changes which stream is read, so the error body loads as
                // the page; WebView also reports such a status (400 and up) through
                // onReceivedHttpError, which this stub never calls.
                body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                break;
            } catch (IOException e) {
                int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : e instanceof ConnectException ? WebViewClient.ERROR_CONNECT : WebViewClient.ERROR_IO;
                client.onReceivedError(view, request, new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return code;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return String.valueOf(e);
                    }
                });
                return;
            }
        }
        if (!revisit) pushEntryToHistory(target);
        commit(target, body);
    }

    private void commit(String target, String page) {
        WebViewClient client = client();
        url = target;
        html = page;
        client.doUpdateVisitedHistory(view, target, false);
        client.onPageCommitVisible(view, target);
        scope = null;
        Matcher scripts = SCRIPT.matcher(page);
        while (scripts.find()) run(scripts.group(1), target);
        progress = 100;
        // Progress reaches the chrome client once, as 100; WebView reports it in several steps,
        // and the 10 set when navigate starts is never sent to the client.
        chrome().onProgressChanged(view, 100);
        client.onPageFinished(view, target);
    }

    /** Runs a script; the result is JSON text, "null" for undefined, a function or an error. */
    private String run(String script, String source) {
        Context cx = enter();
        try {
            if (scope == null) scope = newScope(cx);
            Object value = cx.evaluateString(scope, script, source, 1, null);
            Object json = value instanceof Undefined ? null : NativeJSON.stringify(cx, scope, value, null, null);
            return json instanceof String ? (String) json : "null";
        } catch (RhinoException e) {
            log("error", e.details());
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        cx.setWrapFactory(WRAP);
        return cx;
    }

    private Scriptable newScope(Context cx) {
        ScriptableObject global = cx.initStandardObjects();
        ScriptableObject.putProperty(global, "__host", Context.javaToJS(new Host(), global));
        interfaces.forEach((name, object) -> ScriptableObject.putProperty(global, name, bridge(global, object)));
        cx.evaluateString(global, PRELUDE, "prelude", 1, null);
        return global;
    }

    /** A page object whose functions call the object's @JavascriptInterface methods. */
    private static Scriptable bridge(ScriptableObject global, Object target) {
        NativeObject object = new NativeObject();
        object.setParentScope(global);
        object.setPrototype(ScriptableObject.getObjectPrototype(global));
        for (Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
            method.setAccessible(true);
            BaseFunction function = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) values[i] = toJava(i < args.length ? args[i] : null, types[i]);
                    try {
                        // The method runs synchronously on whatever thread is running the script;
                        // WebView instead calls injected interface methods on a background thread
                        // of its own.
                        Object result = method.invoke(target, values);
                        return result instanceof String || result instanceof Number || result instanceof Boolean ? result : Undefined.instance;
                    } catch (ReflectiveOperationException e) {
                        throw Context.reportRuntimeError(String.valueOf(e.getCause()));
                    }
                }
            };
            function.setParentScope(global);
            function.setPrototype(ScriptableObject.getFunctionPrototype(global));
            object.put(method.getName(), object, function);
        }
        return object;
    }

    private static Object toJava(Object value, Class<?> type) {
        boolean missing = value == null || value instanceof Undefined;
        if (type == String.class) return missing ? null : Context.toString(value);
        if (type == int.class || type == Integer.class) return missing ? 0 : (int) Context.toNumber(value);
        if (type == long.class || type == Long.class) return missing ? 0L : (long) Context.toNumber(value);
        if (type == double.class || type == Double.class) return missing ? 0.0 : Context.toNumber(value);
        if (type == boolean.class || type == Boolean.class) return !missing && Context.toBoolean(value);
        return missing ? null : value;
    }

    private WebResourceRequest request(String target, boolean redirect, Map<String, String> headers) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(target);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private void log(String level, String message) {
        ConsoleMessage.MessageLevel messageLevel = switch (level) {
            case "warn" -> ConsoleMessage.MessageLevel.WARNING;
            case "error" -> ConsoleMessage.MessageLevel.ERROR;
            case "debug" -> ConsoleMessage.MessageLevel.DEBUG;
            default -> ConsoleMessage.MessageLevel.LOG;
        };
        // The line number is always 0, while WebView gives the script line the message came from.
        chrome().onConsoleMessage(new ConsoleMessage(message, String.valueOf(url), 0, messageLevel));
    }

    /** What the page's globals reach: the WebView's cookies, page, windows and console. */
    public final class Host {
        public String url() {
            return String.valueOf(url);
        }

        public String title() {
            Matcher title = TITLE.matcher(html);
            return title.find() ? title.group(1).trim() : "";
        }

        public String html() {
            return html;
        }

        public String cookie() {
            String cookie = url == null ? null : CookieManager.getInstance().getCookie(url);
            return cookie == null ? "" : cookie;
        }

        public void setCookie(String cookie) {
            if (url != null) CookieManager.getInstance().setCookie(url, cookie);
        }

        public void open(String target) {
            String resolved = url == null ? target : URI.create(url).resolve(target).toString();
            Message message = Message.obtain(new Handler(Looper.getMainLooper(), m -> {
                WebView child = ((WebView.WebViewTransport) m.obj).getWebView();
                if (child != null) child.loadUrl(resolved);
                return true;
            }));
            message.obj = view.new WebViewTransport();
            if (!chrome().onCreateWindow(view, false, false, message)) message.recycle();
        }

        public void close() {
            chrome().onCloseWindow(view);
        }

        public void log(String level, String message) {
            ShadowWebEngine.this.log(level, message);
        }
    }
}
