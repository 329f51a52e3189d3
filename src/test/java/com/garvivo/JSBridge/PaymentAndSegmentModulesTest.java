/*
 * Tests RNGooglePay's availability check and payment flow and SegmentAnalyticsModule's track and
 * identify, each module built from its package on a recording context resumed with a plain
 * activity. A payment only finishes after several steps: start the payment, idle the main looper,
 * send the IntentSender request the activity received, read the started sheet, then answer with
 * onActivityResult on request code 1001, which settles the promise. PaymentsClient.readyToPay is a
 * static switch that decides the availability answer and is reset after each test. The Segment
 * test puts its own Analytics instance into the library's static singleton by reflection, and a
 * source middleware copies each payload into a static list for the assertions.
 */
package com.garvivo.JSBridge;

import static com.garvivo.JSBridge.AppLinkAndEventModulesTest.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.garvivo.host.RecordingPromise;
import com.garvivo.host.RecordingReactContext;
import com.google.android.gms.wallet.PaymentsClient;
import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.BasePayload;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.TrackPayload;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RNGooglePay payments and RNSegmentIO, the two modules that read MainApplication's build switch. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndSegmentModulesTest {
    /**
     * Payloads in arrival order; static because the recorder is kept between tests and its
     * middleware appends to this list.
     */
    private static final List<BasePayload> segment = new ArrayList<>();
    /**
     * Reused while it is still the library's singleton, so the builder runs again only when the
     * singleton has changed.
     */
    private static Analytics recorder;
    private Application app;
    private RecordingReactContext ctx;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ctx = new RecordingReactContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(activity);
    }

    /**
     * Runs every task queued on the main looper so callbacks posted there are delivered before the
     * assertions read the promises.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a payment and returns the payment sheet it opens (through Google Pay's resolution). */
    private Intent sheet(RNGooglePay module, JavaOnlyMap request, RecordingPromise promise) {
        module.startGooglePayPayment(request, promise);
        idle();
        // The module hands the activity an IntentSender for the resolution; sending it starts the
        // sheet, which is then read from the application's started activities.
        shadowOf(activity).getLastIntentSenderRequest().send();
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // readyToPay is static, so leaving it true would change isGooglePayAvailable's answer in
        // later tests.
        PaymentsClient.readyToPay = false;
    }

    @Test
    public void googlePayReportsAvailabilityAndResolvesThePaymentTokenOrRejectsACancel() throws Exception {
        RNGooglePay module = module(new RNGooglePayPackage(), ctx);
        RecordingPromise ready = new RecordingPromise();
        // Asked before readyToPay is set, then after, so the answers after idling read [false,
        // true] in call order.
        module.isGooglePayAvailable(ready);
        PaymentsClient.readyToPay = true;
        module.isGooglePayAvailable(ready);
        idle();
        assertEquals(List.of(false, true), ready.resolved);

        // The request has no currencyCode, and the token below reports USD for it.
        JavaOnlyMap request = JavaOnlyMap.of("totalPrice", "12.50", "merchantName", "Garvivo",
                "gateway", "example", "gatewayMerchantId", "m-1");
        RecordingPromise paid = new RecordingPromise();
        Intent paySheet = sheet(module, request, paid);
        assertEquals(PaymentsClient.ACTION_PAYMENT_SHEET, paySheet.getAction());
        // 1001 is the request code the payment result must arrive on; answerSheet builds the
        // result from the sheet intent, and the module resolves the token as a JSON string.
        ctx.onActivityResult(activity, 1001, Activity.RESULT_OK, PaymentsClient.answerSheet(paySheet));
        JSONObject token = new JSONObject((String) paid.resolved.get(0));
        assertEquals("m-1", token.getString("gatewayMerchantId"));
        assertEquals("12.50", token.getString("amount"));
        assertEquals("USD", token.getString("currency"));
        // A second payment's sheet carries its own request.
        RecordingPromise paidAgain = new RecordingPromise();
        // 99.99 EUR shows that each call's sheet carries its own totalPrice and currencyCode
        // instead of the first request's.
        Intent againSheet = sheet(module, JavaOnlyMap.of("totalPrice", "99.99", "currencyCode", "EUR",
                "merchantName", "Garvivo", "gateway", "example", "gatewayMerchantId", "m-1"), paidAgain);
        ctx.onActivityResult(activity, 1001, Activity.RESULT_OK, PaymentsClient.answerSheet(againSheet));
        JSONObject again = new JSONObject((String) paidAgain.resolved.get(0));
        assertEquals("99.99 EUR", again.getString("amount") + " " + again.getString("currency"));

        RecordingPromise cancelled = new RecordingPromise();
        sheet(module, request, cancelled);
        // A cancelled sheet is rejected with PAYMENT_CANCELED.
        ctx.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null);
        RecordingPromise noPrice = new RecordingPromise();
        // Without totalPrice the call rejects with ERROR_PAYMENT_INIT, checked only after the
        // looper is idled.
        module.startGooglePayPayment(JavaOnlyMap.of("merchantName", "Garvivo", "gateway", "example", "gatewayMerchantId", "m-1"), noPrice);
        idle();
        assertTrue(cancelled.rejected.get(0).getMessage().startsWith("PAYMENT_CANCELED"));
        assertTrue(noPrice.rejected.get(0).getMessage().startsWith("ERROR_PAYMENT_INIT"));
    }

    @Test
    public void segmentCallsCarryTheirOptionsAndEmptyMaps() throws Exception {
        // The Segment client the module reaches (MainApplication's, in the app), recording what it is given.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The recorder is written into Analytics' private static singleton field by reflection.
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The tag carries nanoTime so each client built here gets its own tag.
        if (recorder == null || singleton.get(null) != recorder) {
            recorder = new Analytics.Builder(app, "segment-key").tag("modules-test-" + System.nanoTime())
                    .useSourceMiddleware(chain -> segment.add(chain.payload())).build();
            singleton.set(null, recorder);
        }
        // Cleared so indexes 0 to 2 are this test's three calls.
        segment.clear();
        SegmentAnalyticsModule module = module(new SegmentAnalyticsPackage(), ctx);
        // The third argument holds options; its integrations map is carried into the payload's
        // integrations.
        module.track("Opened", JavaOnlyMap.of("screen", "home", "n", 2.0),
                JavaOnlyMap.of("integrations", JavaOnlyMap.of("Amplitude", false)));
        // Null options and an empty properties map still produce a track payload, with empty
        // properties.
        module.track("Viewed", new JavaOnlyMap(), null);
        module.identify("u1", new JavaOnlyMap());
        // Payloads arrive off the test thread; up to 300 rounds of 10 ms plus a looper idle give
        // about three seconds for all three.
        for (int i = 0; i < 300 && segment.size() < 3; i++) {
            Thread.sleep(10);
            idle();
        }

        TrackPayload opened = (TrackPayload) segment.get(0);
        assertEquals("home", opened.properties().getString("screen"));
        assertEquals(2.0, opened.properties().getDouble("n", 0), 0);
        assertEquals(false, opened.integrations().get("Amplitude"));
        TrackPayload viewed = (TrackPayload) segment.get(1);
        assertTrue(viewed.properties().isEmpty());
        assertNull("release builds send no integrations", viewed.integrations().get("All"));
        assertEquals("u1", ((IdentifyPayload) segment.get(2)).userId());
    }
}
