/* The start: runs the app under Robolectric (its host) with the stand-in servers, and plays the JS bundle's part from standard input. */
package com.garvivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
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
import com.garvivo.keystore.Keys;
import com.renvilio.host.ChecksServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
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

/**
 * Reads lines such as {@code RNSMS.isAvailable} or
 * {@code RNIngoMoney.startIngoSDK {"customerId":"c1","sessionId":"s1"}} (module name, method, and
 * the arguments as JSON: one value, or an array of them), calls that method of the module that the
 * app's own package list registers under that name, and prints what comes back: the resolved or
 * rejected promise, callback arguments, emitted events and the activities a call starts, which
 * are started too. {@code Module.getConstants} prints the module's constants, {@code modules}
 * lists the modules; {@code widgets}, {@code shake} and {@code screenshot} play the device
 * ({@link Device}); an empty line or end of input stops.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final PrintStream out = System.out;
    private final Map<String, Supplier<NativeModule>> registered = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private RecordingReactContext context;
    private Activity launcher;
    private Device device;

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
        Application app = RuntimeEnvironment.getApplication();
        standIns(app);
        device = new Device(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher = startActivity(launch);
        context = new RecordingReactContext(app);
        ShadowReactInstanceManager.currentReactContext = context;
        context.onHostResume(launcher);
        ReactApplication reactApp = (ReactApplication) app;
        for (ReactPackage reactPackage : reactApp.getReactNativeHost().getReactInstanceManager().getPackages()) {
            register(reactPackage);
        }
        out.println("started " + app.getClass().getName() + " and " + launcher.getClass().getName()
                + "; " + registered.size() + " modules (type 'modules' to list them)");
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

    /** The outside servers' stand-ins, with a customer c1 whose session s1 the check-deposit SDK can start. */
    private static void standIns(Application app) {
        // A device has an ANDROID_ID (the widget requests carry it); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        CdipReceiver.start();
        Map<String, String> keys = Keys.getInstance().Store;
        Base64.Decoder base64 = Base64.getDecoder();
        WidgetApiServer widgets = new WidgetApiServer(new String(base64.decode(keys.get("SIGNATURE_API_KEY"))),
                new String(base64.decode(keys.get("SIGNATURE_API_SECRET"))));
        StandInServers.register(WidgetApiServer.HOST, widgets);
        // A widget user w1, with shakes waiting and spending today.
        widgets.addAccount("w1", "u1", "Ada").spend(LocalDate.now(), 42.5).pendingShakes = 2;
        ChecksServer checks = new ChecksServer();
        StandInServers.register("checks.example", checks);
        ChecksServer.Customer customer = checks.addCustomer("c1", "Ada", "Lee", "ada@mail.example");
        checks.addAccount(customer, "a1", "Everyday card", "visa");
        checks.issueSession("s1", "c1");
    }

    private void register(ReactPackage reactPackage) {
        if (reactPackage instanceof BaseReactPackage) {
            BaseReactPackage base = (BaseReactPackage) reactPackage;
            for (ReactModuleInfo info : base.getReactModuleInfoProvider().getReactModuleInfos().values()) {
                registered.put(info.name(), () -> base.getModule(info.name(), context));
            }
        } else {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.modules.put(module.getName(), module);
                registered.put(module.getName(), () -> module);
            }
        }
    }

    private NativeModule module(String name) {
        NativeModule module = context.modules.get(name);
        if (module == null && registered.containsKey(name)) {
            module = registered.get(name).get();
            module.initialize();
            context.modules.put(name, module);
        }
        if (module == null) throw new IllegalArgumentException("no module " + name);
        return module;
    }

    private void handle(String line) throws Exception {
        if (line.equals("modules")) {
            out.println(String.join(", ", registered.keySet()));
            return;
        }
        int calls = context.jsCalls.size();
        if (line.equals("widgets")) {
            out.print(device.widgets());
            return;
        }
        if (line.equals("shake") || line.startsWith("shake ")) {
            device.shake(line.substring(5).trim());
            printEvents(calls);
            return;
        }
        if (line.equals("screenshot")) {
            out.println(device.screenshot());
            printEvents(calls);
            return;
        }
        int space = line.indexOf(' ');
        String call = space < 0 ? line : line.substring(0, space);
        String json = space < 0 ? "" : line.substring(space + 1).trim();
        int dot = call.lastIndexOf('.');
        NativeModule module = module(call.substring(0, dot));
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
        Object returned = method.invoke(module, args);
        if (method.getReturnType() != void.class) out.println("returned: " + returned);
        boolean hasPromise = List.of(method.getParameterTypes()).contains(Promise.class);
        long end = System.currentTimeMillis() + (hasPromise ? 15000 : 1000);
        while (System.currentTimeMillis() < end && !(hasPromise && settled(promise))) {
            shadowOf(Looper.getMainLooper()).idle();
            startNewActivities();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        startNewActivities();
        for (Object value : promise.resolved) out.println("resolved: " + show(value));
        for (Throwable error : promise.rejected) out.println("rejected: " + error.getMessage());
        printEvents(calls);
        out.print(device.redrawnWidgets());
    }

    private void printEvents(int calls) {
        for (RecordingReactContext.JsCall jsCall : context.jsCalls.subList(calls, context.jsCalls.size())) {
            out.println("event: " + jsCall.method + " " + show(jsCall.args));
        }
    }

    private static boolean settled(RecordingPromise promise) {
        return !promise.resolved.isEmpty() || !promise.rejected.isEmpty();
    }

    private Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts what the running activities asked to start, and prints it. */
    private void startNewActivities() throws ClassNotFoundException {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Intent next;
            while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                out.println("started activity: " + next.resolveActivity(launcher.getPackageManager()) + " "
                        + (next.getData() == null ? "" : next.getData() + " ") + show(next.getExtras()));
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(launcher.getPackageName())) {
                    startActivity(next);
                }
            }
        }
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) return method;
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
            for (String key : bundle.keySet()) shown.put(key, bundle.get(key));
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
