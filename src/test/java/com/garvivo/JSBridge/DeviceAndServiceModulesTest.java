/*
 * Robolectric tests for modules that answer JS from device state or from third-party SDKs. Each
 * module is built with the module helper from AppLinkAndEventModulesTest and a fresh recording
 * context. Promise-based calls are checked through RecordingPromise's resolved and rejected lists,
 * and settled polls the main looper while background threads finish. Tests that need a foreground
 * activity build one and resume the context with it. notSetUp clears an SDK's set-up field by
 * reflection, so a test can reach the path taken before initialisation.
 */
package com.garvivo.JSBridge;

import static com.garvivo.JSBridge.AppLinkAndEventModulesTest.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Telephony;
import android.util.Base64;
import android.view.Display;

import com.facebook.FacebookSdk;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.garvivo.host.FacebookGraphServer;
import com.garvivo.host.RecordingPromise;
import com.garvivo.host.RecordingReactContext;
import com.garvivo.host.ShadowPlayServices;
import com.garvivo.util.GeneralUtilModule;
import com.garvivo.util.GeneralUtilPackage;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;
import com.kustomer.ui.Kustomer;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.spans.EmbraceSpan;
import io.embrace.android.embracesdk.spans.ErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import support.ada.embed.ui.AdaEmbedActivity;
import support.ada.embed.widget.AdaEmbedView;

/** Modules that answer JS from the device or an SDK: storage, display, SMS, ids, risk, links, support and spans. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndServiceModulesTest {
    private Application app;
    private RecordingReactContext ctx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ctx = new RecordingReactContext(app);
    }

    /** Runs the main looper until the promise settles, as the bridge would while other threads work. */
    private static RecordingPromise settled(RecordingPromise promise) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, and stops once the
        // promise resolves or rejects. It returns the promise either way, so a timeout shows up as
        // an assertion failing on an empty list.
        for (int i = 0; i < 500 && promise.resolved.isEmpty() && promise.rejected.isEmpty(); i++) {
            Thread.sleep(10);
            // Idling runs any work the module posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return promise;
    }

    private Activity resumedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the activity the context's current one; the soft-key flags and the chat launch
        // read it.
        ctx.onHostResume(activity);
        return activity;
    }

    /** Undoes an SDK set-up that an earlier test (or the app's start) made in this process. */
    private static void notSetUp(Class<?> type, Object owner, String field) {
        try {
            // owner is null for a static field and the instance for an instance field.
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than passing silently.
            throw new AssertionError(e);
        }
    }

    @Test
    public void sharedGroupPreferencesStoreInBothModesAndRejectPathsOutsideTheGroup() {
        RNSharedGroupPreferencesModule module = module(new RNSharedGroupPreferencesPackage(), ctx);
        // With useAndroidSharedPreferences true, items go to SharedPreferences named after the
        // group; the empty options map stores them in files.
        JavaOnlyMap prefs = JavaOnlyMap.of("useAndroidSharedPreferences", true);
        JavaOnlyMap files = new JavaOnlyMap();
        RecordingPromise p = new RecordingPromise();

        module.setItem("widgetTokenData", "{\"widgetToken\":\"t1\"}", "group.com.garvivo", prefs, p);
        // One promise records all four calls in order, so resolved index 1 is this read and index
        // 3 is the file read.
        module.getItem("widgetTokenData", "group.com.garvivo", prefs, p);
        module.setItem("k", "line1\nline2", "shared", files, p);
        module.getItem("k", "shared", files, p);
        assertEquals("{\"widgetToken\":\"t1\"}", app.getSharedPreferences("group.com.garvivo", 0).getString("widgetTokenData", null));
        assertEquals("{\"widgetToken\":\"t1\"}", p.resolved.get(1));
        assertEquals("line1\nline2", p.resolved.get(3));

        // The rejected list holds, in order, this escaping write (WRITE_ERROR), the read from the
        // ".." group (READ_ERROR) and the read of the missing key.
        module.setItem("../../escape", "x", "shared", files, p);
        module.getItem("k", "..", files, p);
        module.getItem("missing", "shared", files, p);
        assertEquals(3, p.rejected.size());
        assertTrue(p.rejected.get(0).getMessage().startsWith("WRITE_ERROR"));
        assertTrue(p.rejected.get(1).getMessage().startsWith("READ_ERROR"));
    }

    @Test
    public void hasSoftKeysComparesTheRealAndUsableDisplayInBothModules() {
        NativeModule general = module(new GeneralUtilPackage(), ctx);
        NativeModule props = module(new RNAndroidPropsPackage(), ctx);
        // getConstants is called again on each get, so later display changes show up.
        Supplier<List<Object>> flags = () -> List.of(((GeneralUtilModule) general).getConstants().get("hasSoftKeys"),
                ((RNAndroidProps) props).getConstants().get("hasSoftKeys"));
        assertEquals("no activity: assumed", List.of(true, true), flags.get());
        Display display = resumedActivity().getWindowManager().getDefaultDisplay();
        assertEquals(List.of(false, false), flags.get());
        // Making the real display 126 px taller than the usable one turns both flags true.
        shadowOf(display).setRealHeight(display.getHeight() + 126);
        assertEquals(List.of(true, true), flags.get());
    }

    @Test
    public void smsOpensTheDefaultAppsComposerOrRejectsWithoutOne() {
        RNSMSModule module = module(new RNSMSPackage(), ctx);
        RecordingPromise p = new RecordingPromise();
        module.send(JavaOnlyArray.of("555", "777"), "hello", p);
        // With no default SMS app yet, send rejects with RN_SMS_NO_SMS_APP.
        assertTrue(p.rejected.get(0).getMessage().startsWith("RN_SMS_NO_SMS_APP"));

        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        module.send(JavaOnlyArray.of("555", "777"), "hello", p);
        Intent composer = shadowOf(app).getNextStartedActivity();
        // Recipients are joined with commas into an smsto: URI, and the intent is aimed at the
        // default SMS package.
        assertEquals("smsto:555,777", composer.getDataString());
        assertEquals("com.example.sms", composer.getPackage());
        assertEquals("hello", composer.getStringExtra("sms_body"));
        // The earlier rejection left resolved empty, so the successful send sits at index 0 and
        // the isAvailable answer at index 1.
        assertEquals(List.of(true), p.resolved);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        module.isAvailable(p);
        assertEquals(false, p.resolved.get(1));
    }

    /** Asks for the advertising id off the main thread, as the bridge calls modules (Play services requires it). */
    private static RecordingPromise advertisingId(RNAdvertisingIdModule module) throws InterruptedException {
        RecordingPromise p = new RecordingPromise();
        // A plain thread keeps the module off the main looper, which settled keeps idling.
        new Thread(() -> module.getAdvertisingId(p)).start();
        return settled(p);
    }

    @Test
    public void advertisingIdIsTheDevicesOwnOrEmptyWhenTrackingIsLimited() throws Exception {
        RNAdvertisingIdModule module = module(new RNAdvertisingIdPackage(), ctx);
        Map<String, Object> first = ((JavaOnlyMap) advertisingId(module).resolved.get(0)).toHashMap();
        assertEquals(false, first.get("isLimitAdTrackingEnabled"));
        // 36 characters is the length of a UUID in its canonical text form.
        assertEquals(36, ((String) first.get("advertisingId")).length());
        // A second call gives back the same id and flag.
        assertEquals(first, ((JavaOnlyMap) advertisingId(module).resolved.get(0)).toHashMap());
        // A static switch on the Play services shadow; with tracking limited, the id comes back
        // empty.
        ShadowPlayServices.limitAdTracking = true;
        assertEquals(Map.of("isLimitAdTrackingEnabled", true, "advertisingId", ""),
                ((JavaOnlyMap) advertisingId(module).resolved.get(0)).toHashMap());
    }

    @Test
    public void blackboxIsCollectedFromTheDevice() throws Exception {
        RNTransUnionDeviceRiskModule module = (RNTransUnionDeviceRiskModule)
                new RNTransUnionDeviceRiskPackage("subscriber-1").createNativeModules(ctx).get(0);
        RecordingPromise p = settled(new RecordingPromise());
        module.getBlackbox(p);
        // The blackbox is Base64 text of a JSON object holding the subscriber key given to the
        // package, the device model and the app's package name.
        JSONObject device = new JSONObject(new String(Base64.decode((String) settled(p).resolved.get(0), Base64.NO_WRAP)));
        assertEquals("subscriber-1", device.getString("subscriberKey"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(app.getPackageName(), device.getString("package"));
    }

    @Test
    public void deferredAppLinkIsTheInstallingClicksTargetOnce() throws Exception {
        FacebookGraphServer graph = FacebookGraphServer.start();
        // The graph server records a click for app id 1234 with a target link, and the SDK is
        // given the same id below.
        graph.click("1234", "garvivo://action?screen=offers");
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.sdkInitialize(app);
        RNFBSDKModule module = module(new RNFBSDKPackage(), ctx);
        RecordingPromise p = new RecordingPromise();
        module.fetchDeferredAppLink(p);
        assertEquals("garvivo://action?screen=offers", settled(p).resolved.get(0));
        RecordingPromise again = new RecordingPromise();
        module.fetchDeferredAppLink(again);
        // A second fetch resolves null, so a deferred link is handed out only once.
        assertNull(settled(again).resolved.get(0));
        // A click whose link carries no target URL resolves null too.
        graph.click("1234", "");
        RecordingPromise noTarget = new RecordingPromise();
        module.fetchDeferredAppLink(noTarget);
        assertNull(settled(noTarget).resolved.get(0));
    }

    @Test
    public void adaBotOpensTheChatWithItsSettings() {
        RNAdaBot module = module(new RNAdaBotPackage(), ctx);
        Activity activity = resumedActivity();
        module.openChatBot(JavaOnlyMap.of("name", "Ann"), "device-token", JavaOnlyMap.of("email", "a@example.com"));
        org.robolectric.shadows.ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        // The chat is started for a result under the module's request code.
        assertEquals(RNAdaBot.WEBVIEW_ACTIVITY_RESULT, chat.requestCode);
        assertEquals(AdaEmbedActivity.class.getName(), chat.intent.getComponent().getClassName());
        // The settings travel as one serializable extra holding the handle, the meta fields, the
        // sensitive meta fields and the device token from the call.
        AdaEmbedView.Settings settings = (AdaEmbedView.Settings) chat.intent.getSerializableExtra("EXTRA_SETTINGS");
        assertEquals("garvivo", settings.handle);
        assertEquals("Ann", settings.metaFields.fields.get("name"));
        assertEquals("a@example.com", settings.sensitiveMetaFields.fields.get("email"));
        assertEquals("device-token", settings.deviceToken);
    }

    @Test
    public void kustomerOpensTheHelpCentreAndArticlesOnceSetUp() {
        RNKustomerModule module = module(new RNKustomerPackage(), ctx);
        // Clears the static instance field so the module reaches the SDK before init.
        notSetUp(Kustomer.class, null, "instance");
        try {
            module.showHelpCenter();
            throw new AssertionError("Kustomer was not set up");
        } catch (IllegalStateException expected) {
            // The SDK refuses until the app has set it up.
        }
        Kustomer.Companion.init(app, "kustomer-key", null, result -> null);
        module.showHelpCenter();
        module.showSingleArticle("a-42");
        // The opened list records the help centre as KB_ONLY and the article as its id prefixed
        // with "article:".
        assertEquals(List.of("KB_ONLY", "article:a-42"), Kustomer.Companion.getInstance().getOpened());
    }

    @Test
    public void iterableTakesTheUserAndInAppPauseOnceInitialised() {
        IterableModule module = module(new IterablePackage(), ctx);
        // Clearing apiKey on the existing singleton makes the SDK act as if it was never
        // initialised.
        notSetUp(IterableApi.class, IterableApi.getInstance(), "apiKey");
        try {
            module.setAutoDisplayPaused(false);
            throw new AssertionError("Iterable was not initialised");
        } catch (RuntimeException expected) {
            // getInAppManager refuses before initialize.
        }
        IterableApi.initialize(app, "iterable-key", new IterableConfig.Builder().build());
        module.setEmail("a@example.com");
        module.setAutoDisplayPaused(true);
        // Both the email and the paused flag reach the SDK singleton.
        assertEquals("a@example.com", IterableApi.getInstance().getEmail());
        assertTrue(IterableApi.getInstance().getInAppManager().isAutoDisplayPaused());
    }

    @Test
    public void startupSpanIsReportedOnceWithItsChildren() {
        AppStartupSpanUtil module = module(new AppStartupSpanUtilPackage(), ctx);
        module.setStartTime();
        module.startSpan("Load Home");
        module.stopSpan("Load Home");
        // Never Stopped is left open; the assertions below expect it to be closed as FAILURE when
        // the startup span ends.
        module.startSpan("Never Stopped");
        module.startSpan("Fetch Offers");
        module.stopSpanWithFailure("Fetch Offers", JavaOnlyMap.of("reason", "timeout"));
        // spans is read again after the later stop calls, so the sizes taken below include spans
        // added after this line.
        List<EmbraceSpan> spans = Embrace.getInstance().getSpans();
        // Spans added after this index belong to the startup span: the parent first, then its
        // children.
        int before = spans.size();

        module.stopAppStartupSpan("Modules Home", JavaOnlyMap.of("route", "home"));
        int after = spans.size();
        // A second stop adds no spans.
        module.stopAppStartupSpan("Modules Home", JavaOnlyMap.of("route", "home"));
        assertEquals("reported once", after, spans.size());
        EmbraceSpan parent = spans.get(before);
        assertEquals("Modules Home", parent.getName());
        assertEquals("home", parent.getAttributes().get("route"));
        // A single failed child marks the parent FAILURE.
        assertEquals("a child failed", ErrorCode.FAILURE, parent.getErrorCode());
        Map<String, ErrorCode> children = new HashMap<>();
        for (EmbraceSpan child : spans.subList(before + 1, after)) {
            assertEquals(parent, child.getParent());
            children.put(child.getName(), child.getErrorCode());
        }
        assertTrue(children.containsKey("Load Home"));
        // Load Home was stopped normally, so its error code is null.
        assertNull(children.get("Load Home"));
        assertEquals(ErrorCode.FAILURE, children.get("Fetch Offers"));
        assertEquals("never stopped", ErrorCode.FAILURE, children.get("Never Stopped"));
        assertFalse(parent.getAttributes().get("backgroundedDuringStartup").isEmpty());
    }
}
