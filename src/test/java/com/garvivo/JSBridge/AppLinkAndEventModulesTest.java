/*
 * Robolectric tests that build each native module from its package with a fresh recording React
 * context, then check the JS events it emits or the broadcasts it sends. The deep-link test finds
 * the listener the app subscribed with the AppsFlyer SDK by walking the SDK's object graph
 * reflectively, then feeds deep link results to it directly. The shake test drives a shadow
 * accelerometer with timestamped samples. The screenshot test posts MediaStore changes and idles
 * the main looper. The widget test places widgets through the shadow AppWidgetManager. Logged
 * outcomes are read back from the Embrace instance's log list.
 */
package com.garvivo.JSBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.garvivo.appsFlyer.AppsFlyerSingleton;
import com.garvivo.host.RecordingReactContext;

import io.embrace.android.embracesdk.Embrace;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Modules that hand JS events: deep links, shakes, screenshots, and the widget refresh broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkAndEventModulesTest {
    private Application app;
    private RecordingReactContext ctx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new recording context per test, so ctx.emitted counts only this test's events.
        ctx = new RecordingReactContext(app);
    }

    @SuppressWarnings("unchecked")
    static <T extends NativeModule> T module(ReactPackage reactPackage, RecordingReactContext ctx) {
        // Takes the first module the package creates. The unchecked cast lets callers assign it
        // straight to the concrete module type, and DeviceAndServiceModulesTest imports this
        // helper too.
        return (T) reactPackage.createNativeModules(ctx).get(0);
    }

    /** The listener AppsFlyerSingleton.init subscribes with the AppsFlyer SDK, which calls it with each link's outcome. */
    private DeepLinkListener appsFlyerListener() throws Exception {
        AppsFlyerSingleton.getInstance().init("dev-key", app);
        // Breadth-first search that starts at the SDK singleton and runs at most six levels deep.
        List<Object> level = new ArrayList<>(List.of(AppsFlyerLib.getInstance()));
        // An identity set, so objects with their own equals are not merged and cycles are not
        // walked twice.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int depth = 0; depth < 6; depth++) {
            List<Object> next = new ArrayList<>();
            for (Object o : level) {
                // A match is a DeepLinkListener whose class lives in the app's own package prefix,
                // so listeners belonging to the SDK itself are passed over.
                if (o instanceof DeepLinkListener && o.getClass().getName().startsWith("com.garvivo")) return (DeepLinkListener) o;
                // Only SDK objects are expanded further; nulls, objects already visited and
                // objects from other packages are leaves.
                if (o == null || !seen.add(o) || !o.getClass().getName().startsWith("com.appsflyer")) continue;
                // Climbs the superclass chain while it stays in the SDK's packages, so inherited
                // fields are searched too.
                for (Class<?> c = o.getClass(); c.getName().startsWith("com.appsflyer"); c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        // Primitive fields cannot hold the listener, and fields that refuse access
                        // are skipped rather than ending the search.
                        if (f.getType().isPrimitive() || !f.trySetAccessible()) continue;
                        // Static fields are read with a null receiver, which also puts the SDK's
                        // static singletons on the next level.
                        next.add(f.get(Modifier.isStatic(f.getModifiers()) ? null : o));
                    }
                }
            }
            level = next;
        }
        // Reached when six levels turn up no listener from the app.
        throw new AssertionError("no deep link listener subscribed with AppsFlyer");
    }

    private static DeepLinkResult found(String json) throws Exception {
        // Wraps a JSON payload as a found deep link with no error.
        return new DeepLinkResult(DeepLink.AFInAppEventType(new JSONObject(json)), null);
    }

    private static Object lastLogStatus() {
        List<Embrace.Log> logs = Embrace.getInstance().getLogs();
        // Reads the status property of the most recent Embrace log; an empty log list throws here.
        return logs.get(logs.size() - 1).getProperties().get("status");
    }

    @Test
    public void appLinkBuffersTheFirstLinkThenEmitsFoundAndLogsNotFoundAndError() throws Exception {
        DeepLinkListener sdk = appsFlyerListener();
        AppsFlyerSingleton.getInstance().registerDeeplinkListener(null);
        AppLinkModule module = module(new AppLinkPackage(), ctx);
        List<Object[]> callbacks = new ArrayList<>();

        // Before JS registers, the link is kept for getInitialDeepLink, once.
        sdk.onDeepLinking(found("{\"deep_link_value\":\"offers\",\"is_deferred\":true,"
                + "\"deep_link_params\":\"{\\\"id\\\":\\\"7\\\"}\"}"));
        module.getInitialDeepLink(args -> callbacks.add(args));
        // The second call finds the buffered link already handed out and gets a callback with no
        // arguments, as the length check below shows.
        module.getInitialDeepLink(args -> callbacks.add(args));
        JavaOnlyMap initial = (JavaOnlyMap) callbacks.get(0)[0];
        // The value joins deep_link_value with the decoded deep_link_params as key=value pairs:
        // "offers" with {id:7} gives "offers&id=7".
        assertEquals("offers&id=7", initial.getString("deepLinkValue"));
        assertTrue(initial.getBoolean("isDeferred"));
        assertEquals(0, callbacks.get(1).length);

        // After init, links are emitted as APP_LINK_RECEIVED instead of being buffered.
        module.init();
        sdk.onDeepLinking(found("{\"deep_link_value\":\"card\",\"is_deferred\":false,\"link\":\"x\",\"tab\":\"2\"}"));
        JavaOnlyMap payload = (JavaOnlyMap) ctx.emitted("APP_LINK_RECEIVED").get(0).args.get(1);
        // Without deep_link_params, the other payload fields are appended except deep_link_value
        // and link: "card" plus is_deferred=false and tab=2.
        assertEquals("card&is_deferred=false&tab=2", payload.getString("deepLinkValue"));
        assertEquals(false, payload.getBoolean("isDeferred"));
        // A found link without a value or a link field is logged and dropped.
        sdk.onDeepLinking(found("{\"is_deferred\":false}"));

        sdk.onDeepLinking(new DeepLinkResult(null, null));
        // A result with neither a link nor an error is logged with status Not Found.
        assertEquals("Not Found", lastLogStatus());
        sdk.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.NETWORK));
        assertEquals("Error", lastLogStatus());
        // Only the card link was emitted; the valueless link, the not-found result and the network
        // error each added no event.
        assertEquals(1, ctx.emitted("APP_LINK_RECEIVED").size());
    }

    @Test
    public void shakeEmitsOnceEnoughSamplesAreOverTheThresholdAndFollowsNewSettings() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RNShakeEventModule module = module(new RNShakeEventPackage(), ctx);
        // Shared timestamp in nanoseconds, held in an array so the lambdas can advance it.
        long[] t = {1_000_000_000L};
        Runnable calm = () -> sample(sensors, accelerometer, t, 9.8f);
        Runnable shake = () -> { for (int i = 0; i < 5; i++) sample(sensors, accelerometer, t, 30f); };

        calm.run();
        assertEquals(0, ctx.emitted("ShakeEvent").size());
        shake.run();
        // One calm sample followed by five samples at 30 is enough for the default settings to
        // emit a single shake.
        assertEquals(1, ctx.emitted("ShakeEvent").size());

        // With magnitudeThreshold 40 a magnitude of 30 no longer counts, and minNumShakes 2 asks
        // for two qualifying bursts before an event.
        JavaOnlyMap settings = JavaOnlyMap.of("minNumShakes", 2, "maxSample", 10, "minTimeBetweenSampleMS", 20,
                "visibleTimeRangeMS", 200, "magnitudeThreshold", 40, "percentOverThresholdForShake", 50, "shakingWindowS", 2);
        module.setShakeSensorValues(settings);
        shake.run();
        assertEquals("30 is under the new threshold", 1, ctx.emitted("ShakeEvent").size());
        Runnable hard = () -> { for (int i = 0; i < 5; i++) sample(sensors, accelerometer, t, 50f); };
        hard.run();
        // The first burst at 50 is only one of the two shakes minNumShakes asks for, so the second
        // burst raises the count to 2.
        assertEquals("one of the two shakes needed", 1, ctx.emitted("ShakeEvent").size());
        hard.run();
        assertEquals(2, ctx.emitted("ShakeEvent").size());
    }

    private static void sample(SensorManager sensors, Sensor sensor, long[] t, float magnitude) {
        // Each sample comes 50,000,000 ns (50 ms) after the last, more than the 20 ms
        // minTimeBetweenSampleMS set above.
        t[0] += 50_000_000L;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(t[0]).setValues(new float[] {magnitude, 0f, 0f}).build());
    }

    @Test
    public void screenshotEmitsOnMediaStoreChangesUntilTornDown() {
        Screenshot module = module(new ScreenshotPackage(), ctx);
        // The event name is read from the module's constants rather than spelled out.
        Map<String, Object> constants = module.getConstants();
        module.subscribeScreenshotEvent();
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The change notification is delivered through the main looper, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ctx.emitted((String) constants.get("SCREENSHOT_TAKEN")).size());

        // After invalidate, a further MediaStore change emits nothing and the count stays at one.
        module.invalidate();
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ctx.emitted("SCREENSHOT_TAKEN").size());
    }

    @Test
    public void widgetUpdateIsBroadcastToPlacedWidgetsOnly() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Places two widgets of the framework's base provider class with a stock layout; ids holds
        // both their ids.
        int[] ids = shadowOf(widgets).createWidgets(AppWidgetProvider.class, android.R.layout.simple_list_item_1, 2);
        RNWidgetModule module = module(new RNWidgetPackage(), ctx);

        module.broadcastUpdateActionTo(AppWidgetProvider.class.getName());
        // This provider has no placed widgets, so no broadcast is sent for it and only one intent
        // is recorded.
        module.broadcastUpdateActionTo("com.garvivo.widget.NotPlaced");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(0).getAction());
        assertEquals(AppWidgetProvider.class.getName(), sent.get(0).getComponent().getClassName());
        // The single broadcast carries every placed widget id, here two.
        assertEquals(ids.length, sent.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length);
    }
}
