/* The start: runs the app under Robolectric (its host) with the stand-in servers, and plays the JS bundle's part from standard input. */
package com.garvivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import androidx.test.platform.app.InstrumentationRegistry;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.garvivo.MLFirebaseMessagingService;
import com.garvivo.keystore.Keys;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;
import com.kustomer.ui.Kustomer;
import com.renvilio.host.ChecksServer;
import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.spans.EmbraceSpan;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reads lines such as {@code RNSMS.isAvailable} or
 * {@code RNIngoMoney.startIngoSDK {"customerId":"c1","sessionId":"s1"}} (module name, method, and
 * the arguments as JSON: one value, or an array of them), calls that method of the module that the
 * app's own package list registers under that name on the native modules' thread, as React Native
 * does, and prints what comes back: the resolved or rejected promise, callback arguments, emitted
 * events, the activities a call starts (which are started too; their results go back to the
 * activity that started them) and what the stand-ins received; a promise that settles later is
 * printed with its call in the report of the line that settled it. {@code Module.getConstants} prints
 * the module's constants, {@code modules} lists the modules. The device's part: {@code back}
 * presses back, {@code link <uri>} opens a link from outside, {@code push <data as JSON>} and
 * {@code token <token>} play Firebase; {@code widgets}, {@code shake} and {@code screenshot} play the
 * phone ({@link Device}). An empty line or end of input stops (exec-maven-plugin never
 * ends the input: it keeps it open). The setting START_LINK launches the app with that link.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final PrintStream out = System.out;

    /** An activity that the start runs, with the activity that started it and the request it came with. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final Intent request;
        final int requestCode;
        boolean paused;

        Running(ActivityController<? extends Activity> controller, Activity starter, Intent request, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final List<Running> stack = new ArrayList<>();
    private final Set<ShadowActivity.IntentSenderRequest> sent = new HashSet<>();
    /** The activity that started each intent, as Android knows it. */
    private final Map<Intent, Activity> startedBy = new ConcurrentHashMap<>();
    /** The promises that had not settled when their line's report was printed, with their calls. */
    private final Map<RecordingPromise, String> pending = new LinkedHashMap<>();
    private Application app;
    private RecordingReactContext context;
    private Handler nativeModules;
    private CdipReceiver receiver;
    private WidgetApiServer widgets;
    private ChecksServer checks;
    private FacebookGraphServer facebook;
    private Device device;
    /** What had been recorded when the last line's report was printed. */
    private int[] marks = new int[8];

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Robolectric has created the manifest's application and run its onCreate.
        app = RuntimeEnvironment.getApplication();
        standIns();
        device = new Device(app);
        HandlerThread thread = new HandlerThread("mqt_native_modules");
        thread.start();
        nativeModules = new Handler(thread.getLooper());
        // Android hands a result to the activity that asked for it: which one starts each intent
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                if (who instanceof Activity) startedBy.put(intent, (Activity) who);
                return null;
            }
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getenv("START_LINK");
        if (link != null && !link.isEmpty()) launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        Activity launcher = start(null, launch, launch, -1);
        context = new RecordingReactContext(app);
        ShadowReactInstanceManager.currentReactContext = context;
        context.onHostResume(launcher);
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        // the instance's context, as when its JS has started (back presses go to JS through it)
        ReflectionHelpers.setField(manager, "mCurrentReactContext", context);
        // React Native adds its core modules (DeviceEventManager, ...) to the app's packages.
        Constructor<?> core = Class.forName("com.facebook.react.CoreModulesPackage").getDeclaredConstructor(
                ReactInstanceManager.class, DefaultHardwareBackBtnHandler.class, boolean.class, int.class);
        core.setAccessible(true);
        register((ReactPackage) core.newInstance(manager, launcher, false, -1));
        for (ReactPackage reactPackage : manager.getPackages()) {
            register(reactPackage);
        }
        out.println("started " + app.getClass().getName() + " and " + launcher.getClass().getName()
                + "; " + context.creators.size() + " modules (type 'modules' to list them)");
        settle(() -> true);
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.isBlank(); line = in.readLine()) {
            try {
                handle(line.trim());
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.println("error: " + cause);
            }
        }
    }

    /**
     * The outside servers' stand-ins, with a customer c1 whose session s1 the check-deposit SDK can
     * start and the ad click that installed the app (its deferred app link), and the device's settings.
     */
    private void standIns() {
        // Animations are off, so that a screen that animates for ever (a spinner) settles.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        receiver = CdipReceiver.start();
        Map<String, String> keys = Keys.getInstance().Store;
        Base64.Decoder base64 = Base64.getDecoder();
        widgets = new WidgetApiServer(new String(base64.decode(keys.get("SIGNATURE_API_KEY"))),
                new String(base64.decode(keys.get("SIGNATURE_API_SECRET"))));
        StandInServers.register(WidgetApiServer.HOST, widgets);
        // A widget user w1, with shakes waiting and spending today.
        widgets.addAccount("w1", "u1", "Ada").spend(LocalDate.now(), 42.5).pendingShakes = 2;
        checks = new ChecksServer();
        StandInServers.register("checks.example", checks);
        ChecksServer.Customer customer = checks.addCustomer("c1", "Ada", "Lee", "ada@mail.example");
        checks.addAccount(customer, "a1", "Everyday card", "visa");
        checks.issueSession("s1", "c1");
        facebook = FacebookGraphServer.start();
        facebook.click(com.facebook.FacebookSdk.getApplicationId(), "garvivo://action?screen=offers");
    }

    private void register(ReactPackage reactPackage) {
        if (reactPackage instanceof BaseReactPackage) {
            BaseReactPackage base = (BaseReactPackage) reactPackage;
            for (ReactModuleInfo info : base.getReactModuleInfoProvider().getReactModuleInfos().values()) {
                context.creators.put(info.name(), () -> base.getModule(info.name(), context));
            }
        } else {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.modules.put(module.getName(), module);
                context.creators.put(module.getName(), () -> module);
            }
        }
    }

    private void handle(String line) throws Exception {
        int space = line.indexOf(' ');
        String call = space < 0 ? line : line.substring(0, space);
        String json = space < 0 ? "" : line.substring(space + 1).trim();
        switch (call) {
            case "modules":
                out.println(String.join(", ", context.creators.keySet()));
                return;
            case "widgets":
                out.print(device.widgets());
                return;
            case "shake":
                device.shake(json);
                break;
            case "screenshot":
                out.println(device.screenshot());
                break;
            case "back":
                top().onBackPressed();
                break;
            case "link":
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(json));
                start(null, link, link, -1);
                break;
            case "token":
                Robolectric.setupService(MLFirebaseMessagingService.class).onNewToken(json);
                break;
            case "push":
                Map<String, String> data = new LinkedHashMap<>();
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, object.getString(key));
                }
                Robolectric.setupService(MLFirebaseMessagingService.class).onMessageReceived(
                        new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com").setData(data).build());
                break;
            default:
                call(call, json);
                return;
        }
        settle(() -> true);
        report();
    }

    /** Calls a module's method as JS would, and prints what comes back. */
    private void call(String call, String json) throws Exception {
        int dot = call.lastIndexOf('.');
        String name = call.substring(0, dot);
        NativeModule module = context.getNativeModule(name);
        if (module == null) throw new IllegalArgumentException("no module " + name);
        if (call.endsWith(".getConstants") && module instanceof BaseJavaModule) {
            // what JS reads as the module's constants
            out.println("constants: " + ((BaseJavaModule) module).getConstants());
            return;
        }
        Method method = reactMethod(module, call.substring(dot + 1));
        JSONArray values = new JSONArray();
        if (!json.isEmpty()) {
            Object parsed = new JSONTokener(json).nextValue();
            values = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray().put(parsed);
        }
        RecordingPromise promise = new RecordingPromise();
        Object[] args = arguments(method, values, promise, call);
        CompletableFuture<Object> returned = new CompletableFuture<>();
        nativeModules.post(() -> {
            try {
                returned.complete(method.invoke(module, args));
            } catch (Throwable e) {
                returned.completeExceptionally(e instanceof InvocationTargetException ? e.getCause() : e);
            }
        });
        boolean hasPromise = List.of(method.getParameterTypes()).contains(Promise.class);
        settle(() -> returned.isCompletedExceptionally() || returned.isDone() && (!hasPromise || settled(promise)));
        if (returned.isCompletedExceptionally()) {
            returned.exceptionally(e -> {
                out.println("error: " + e);
                return null;
            });
        } else if (returned.isDone() && method.getReturnType() != void.class) {
            out.println("returned: " + returned.get());
        }
        print(promise, "");
        if (hasPromise && !settled(promise)) pending.put(promise, call);
        report();
    }

    private static void print(RecordingPromise promise, String note) {
        for (Object value : promise.resolved) out.println("resolved: " + show(value) + note);
        for (Throwable error : promise.rejected) out.println("rejected: " + error.getMessage() + note);
    }

    private static boolean settled(RecordingPromise promise) {
        return !promise.resolved.isEmpty() || !promise.rejected.isEmpty();
    }

    /**
     * Turns the main looper, starting and finishing the activities asked for, for a second at least
     * and until done, or for at most 15 seconds.
     */
    private void settle(BooleanSupplier done) throws Exception {
        long begin = System.currentTimeMillis();
        long now = begin;
        while (now < begin + 15000 && (now < begin + 1000 || !done.getAsBoolean())) {
            // the device's clock goes on as the main thread works
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activities();
            Thread.sleep(20);
            now = System.currentTimeMillis();
        }
        shadowOf(Looper.getMainLooper()).idle();
        activities();
    }

    /** The counts of what has been recorded so far: events, records, screens, logs, notifications. */
    private int[] marks() {
        Embrace embrace = Embrace.getInstance();
        return new int[] {context.jsCalls.size(), receiver.records().size(),
                Kustomer.Companion.getInstance().getOpened().size(), embrace.getLogs().size(),
                embrace.getSpans().size(), notifications().size(),
                IterableFirebaseMessagingService.receivedMessages.size(), IterableFirebaseMessagingService.tokenRefreshes};
    }

    /** Prints what was recorded since the last report: the events, and what reached the stand-ins. */
    private void report() throws Exception {
        // the promises of earlier lines that this one settled
        for (Iterator<Map.Entry<RecordingPromise, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<RecordingPromise, String> entry = it.next();
            if (!settled(entry.getKey())) continue;
            print(entry.getKey(), " (" + entry.getValue() + ")");
            it.remove();
        }
        List<RecordingReactContext.JsCall> calls;
        synchronized (context.jsCalls) {
            calls = new ArrayList<>(context.jsCalls.subList(marks[0], context.jsCalls.size()));
        }
        for (RecordingReactContext.JsCall jsCall : calls) out.println("event: " + jsCall.method + " " + show(jsCall.args));
        List<JSONObject> records = receiver.records();
        for (JSONObject record : records.subList(marks[1], records.size())) {
            JSONObject analytics = record.getJSONObject("analytics");
            out.println("cdip: " + analytics.getString("type") + " " + analytics.optString("event"));
        }
        List<String> opened = Kustomer.Companion.getInstance().getOpened();
        for (String screen : opened.subList(marks[2], opened.size())) out.println("kustomer: opened " + screen);
        List<Embrace.Log> logs = Embrace.getInstance().getLogs();
        for (Embrace.Log log : new ArrayList<>(logs.subList(marks[3], logs.size()))) {
            out.println("embrace: " + log.getSeverity() + " " + log.getMessage() + " " + log.getProperties());
        }
        List<EmbraceSpan> spans = Embrace.getInstance().getSpans();
        for (EmbraceSpan span : new ArrayList<>(spans.subList(marks[4], spans.size()))) {
            out.println("embrace: span " + span.getName() + " " + span.getAttributes());
        }
        List<Notification> posted = notifications();
        for (Notification notification : posted.subList(marks[5], posted.size())) {
            Intent opens = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
            out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | opens " + show(opens));
        }
        List<Map<String, String>> kept = IterableFirebaseMessagingService.receivedMessages;
        for (Map<String, String> message : kept.subList(marks[6], kept.size())) out.println("iterable: push " + message);
        if (IterableFirebaseMessagingService.tokenRefreshes > marks[7]) out.println("iterable: token refreshed");
        out.print(device.redrawnWidgets());
        marks = marks();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Starts an activity as Android would for the starter (null: from outside the app): one of the
     * app's that shows the intent, or the running one if it is single-task; an intent that no
     * activity here shows comes back cancelled, if a result was asked for.
     */
    private Activity start(Activity starter, Intent intent, Intent request, int requestCode) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
            if (requestCode >= 0) {
                out.println("cancelled: no activity here shows it");
                answer(starter, request, requestCode, Activity.RESULT_CANCELED, null);
            }
            return null;
        }
        Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        for (Running running : stack) {
            if (resolved.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && type.isInstance(running.controller.get())) {
                // Android pauses a resumed activity to hand it the new intent; a link from another app
                // finds it stopped, behind that app.
                if (running.paused) {
                    running.controller.newIntent(intent);
                } else if (starter == null) {
                    running.controller.pause().stop();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    Thread.sleep(2000);
                    running.controller.newIntent(intent).restart().resume();
                } else {
                    running.controller.pause().newIntent(intent).resume();
                }
                return running.controller.get();
            }
        }
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).paused) {
            stack.get(stack.size() - 1).controller.pause();
            stack.get(stack.size() - 1).paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Running(controller, starter, request, requestCode));
        return controller.get();
    }

    /**
     * The result of an activity started for one, handed to the activity that asked (onActivityResult);
     * a null request is one made through an intent sender.
     */
    private void answer(Activity starter, Intent request, int requestCode, int resultCode, Intent data) {
        if (request == null) {
            shadowOf(starter).callOnActivityResult(requestCode, resultCode, data);
        } else {
            shadowOf(starter).receiveResult(request, resultCode, data);
        }
    }

    /** Starts what the running activities asked to start, and finishes those that finished. */
    private void activities() throws Exception {
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(top()).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult;
            do {
                forResult = shadowOf(top()).getNextStartedActivityForResult();
            } while (forResult.intent != next);
            asked.add(forResult);
        }
        // Screens started for a result through an intent sender (a payment sheet): their intents, the
        // activity that asked and its request code.
        Map<Intent, ShadowActivity.IntentSenderRequest> senders = new LinkedHashMap<>();
        Map<Intent, Activity> askedBy = new LinkedHashMap<>();
        for (Running running : stack) {
            ShadowActivity.IntentSenderRequest request = shadowOf(running.controller.get()).getLastIntentSenderRequest();
            if (request != null && sent.add(request)) {
                Intent sheet = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
                senders.put(sheet, request);
                askedBy.put(sheet, running.controller.get());
            }
        }
        for (ShadowActivity.IntentForResult started : asked) {
            // the activity that asked, which gets the result; the top one for a start from elsewhere
            Activity starter = startedBy.remove(started.intent);
            if (starter == null) starter = top();
            int requestCode = started.requestCode;
            Intent request = started.intent;
            for (Intent sheet : senders.keySet()) {
                if (sheet.filterEquals(started.intent)) {
                    starter = askedBy.get(sheet);
                    requestCode = senders.remove(sheet).requestCode;
                    request = null;
                    break;
                }
            }
            out.println("started activity: " + show(started.intent) + (requestCode >= 0 ? ", for result " + requestCode : ""));
            start(starter, started.intent, request, requestCode);
        }
        for (Running running : new ArrayList<>(stack)) {
            Activity activity = running.controller.get();
            if (stack.indexOf(running) == 0 || !activity.isFinishing()) continue;
            stack.remove(running);
            if (!running.paused) running.controller.pause();
            int resultCode = shadowOf(activity).getResultCode();
            Intent data = shadowOf(activity).getResultIntent();
            out.println("finished activity: " + activity.getClass().getName() + ", result " + resultCode
                    + (data == null ? "" : " " + show(data)));
            if (running.requestCode >= 0 && running.starter != null && !running.starter.isDestroyed()) {
                answer(running.starter, running.request, running.requestCode, resultCode, data);
            }
            Running top = stack.get(stack.size() - 1);
            if (top.paused) {
                top.controller.resume();
                top.paused = false;
            }
            running.controller.stop().destroy();
        }
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            // A method that overrides React Native's spec class carries @ReactMethod where the spec declares it.
            for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    if (type.getDeclaredMethod(name, method.getParameterTypes()).isAnnotationPresent(ReactMethod.class)) {
                        return method;
                    }
                } catch (NoSuchMethodException e) {
                    // declared further up
                }
            }
        }
        throw new IllegalArgumentException(module.getName() + " has no method " + name);
    }

    private static Object[] arguments(Method method, JSONArray values, RecordingPromise promise, String call)
            throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = promise;
            } else if (types[i] == Callback.class) {
                int index = i;
                args[i] = (Callback) callbackArgs -> out.println("callback " + index + ": " + show(List.of(callbackArgs)));
            } else {
                Object value = next < values.length() ? values.get(next) : JSONObject.NULL;
                next++;
                args[i] = convert(value, types[i]);
            }
        }
        return args;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == JSONObject.NULL) return type.isPrimitive() ? convert(0, type) : null;
        if (type == ReadableMap.class || type == JavaOnlyMap.class) return map((JSONObject) value);
        if (type == ReadableArray.class || type == JavaOnlyArray.class) return array((JSONArray) value);
        if (type == String.class) return value.toString();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == boolean.class || type == Boolean.class) return value;
        throw new IllegalArgumentException("can't pass " + value + " as " + type.getSimpleName());
    }

    private static JavaOnlyMap map(JSONObject json) throws Exception {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value == JSONObject.NULL) map.putNull(key);
            else if (value instanceof JSONObject) map.putMap(key, map((JSONObject) value));
            else if (value instanceof JSONArray) map.putArray(key, array((JSONArray) value));
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else map.putString(key, value.toString());
        }
        return map;
    }

    private static JavaOnlyArray array(JSONArray json) throws Exception {
        JavaOnlyArray array = new JavaOnlyArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value == JSONObject.NULL) array.pushNull();
            else if (value instanceof JSONObject) array.pushMap(map((JSONObject) value));
            else if (value instanceof JSONArray) array.pushArray(array((JSONArray) value));
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else array.pushString(value.toString());
        }
        return array;
    }

    private static String show(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap().toString();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList().toString();
        if (value instanceof android.os.Bundle) {
            android.os.Bundle bundle = (android.os.Bundle) value;
            Map<String, Object> shown = new LinkedHashMap<>();
            for (String key : bundle.keySet()) shown.put(key, show(bundle.get(key)));
            return shown.toString();
        }
        if (value instanceof Intent) {
            Intent intent = (Intent) value;
            ComponentName shows = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            return (shows != null ? shows.flattenToShortString() : intent.getAction() != null ? intent.getAction() : "")
                    + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.getExtras() != null ? " " + show(intent.getExtras()) : "");
        }
        if (value instanceof java.io.Serializable && value.getClass().getName().startsWith("support.ada")) {
            // the Ada chat's settings and meta fields, as their fields
            Map<String, Object> shown = new LinkedHashMap<>();
            for (java.lang.reflect.Field field : value.getClass().getFields()) {
                try {
                    shown.put(field.getName(), show(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return shown.toString();
        }
        if (value instanceof List) {
            List<String> shown = new ArrayList<>();
            for (Object item : (List<?>) value) shown.add(show(item));
            return shown.toString();
        }
        return String.valueOf(value);
    }
}
