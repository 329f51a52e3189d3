/*
 * Drives the GooglePay module's card provisioning on a device set up to report NFC and host card
 * emulation, with a plain resumed activity as the module's host. Each test calls
 * addToGoogleWallet, reads the activity it started for a result, and answers through the context's
 * onActivityResult, which makes the module start its next screen or settle the promise. Request
 * code 5 is the change-default-payment-app prompt and 6 the push-tokenize screen, so results must
 * come back in that order. After each test the data-changed listener is removed and the client's
 * tokens are cleared so no test sees another's token.
 */
package com.garvivo.JSBridge;

import static com.garvivo.JSBridge.AppLinkAndEventModulesTest.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.CardEmulation;

import com.facebook.react.bridge.JavaOnlyMap;
import com.garvivo.host.RecordingPromise;
import com.garvivo.host.RecordingReactContext;
import com.google.android.gms.tapandpay.TapAndPayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowNfcAdapter;

/** GooglePay: push provisioning a card to the wallet, as the activity results come back to React Native. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayModuleTest {
    /**
     * Full user info with an address, for calls meant to get past validation; the second test
     * sends a name-only map to reach the rejection path.
     */
    private static final JavaOnlyMap USER = JavaOnlyMap.of("name", "Ann Lee", "phoneNumber", "5550100",
            "address", JavaOnlyMap.of("addrLine1", "1 Main St", "addrLine2", "", "city", "Austin", "state", "TX", "postalCode", "73301"));

    private RecordingReactContext ctx;
    private GooglePay module;
    private Activity activity;
    /**
     * One promise is shared by every call in a test, so resolved and rejected collect values in
     * call order, which the index-based assertions depend on.
     */
    private final RecordingPromise promise = new RecordingPromise();

    @Before
    public void setUp() {
        // A device with NFC and card emulation.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The package manager feature flags are set along with the adapter shadow so both NFC and
        // host card emulation read as supported.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ctx = new RecordingReactContext(RuntimeEnvironment.getApplication());
        module = module(new GooglePayPackage(), ctx);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host gives the module a current activity to start intents from; the second
        // test destroys the host to take it away again.
        ctx.onHostResume(activity);
    }

    @After
    public void tearDown() {
        module.removeDataChangedListener();
        TapAndPayClient.getClient(activity).tokens.clear();
    }

    /**
     * Pops the next activity started for a result and checks its request code and action, so a
     * wrong or missing screen fails here; the record is returned so callers can read the intent's
     * extras.
     */
    private IntentForResult started(int requestCode, String action) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    @Test
    public void provisioningAsksForTheDefaultPaymentAppThenResolvesTheNewToken() {
        // Registered first so the new token also produces a GOOGLE_PAY_DATA_CHANGED event, counted
        // at the end.
        module.registerDataChangedListener();
        // checkNFC settles the same promise first, so its true sits at resolved index 0 and the
        // token map at index 1.
        module.checkNFC(promise);
        module.addToGoogleWallet("opc-1", USER, JavaOnlyMap.of("cardLastFour", "4242"), promise);
        // No default payment service is set in this test, so the module opens the change-default
        // prompt first.
        started(5, CardEmulation.ACTION_CHANGE_DEFAULT);
        // Declining the default payment app still goes on to provisioning.
        ctx.onActivityResult(activity, 5, Activity.RESULT_CANCELED, null);
        // lastDigits on the push-tokenize intent is taken from the card map's cardLastFour, here
        // 4242.
        assertEquals("4242", started(6, TapAndPayClient.ACTION_PUSH_TOKENIZE).intent.getStringExtra("lastDigits"));

        // The approval intent's extra_issuer_token_id is what the module resolves as tokenId.
        Intent approved = TapAndPayClient.getClient(activity).answerPushTokenize();
        ctx.onActivityResult(activity, 6, Activity.RESULT_OK, approved);
        assertEquals(true, promise.resolved.get(0));
        assertEquals(approved.getStringExtra("extra_issuer_token_id"), ((JavaOnlyMap) promise.resolved.get(1)).getString("tokenId"));
        assertEquals(1, ctx.emitted("GOOGLE_PAY_DATA_CHANGED").size());
    }

    @Test
    public void provisioningRejectsACancelAnErrorCodeAndAMissingActivity() {
        // User info without an address, once the default payment app prompt comes back.
        module.addToGoogleWallet("opc-1", JavaOnlyMap.of("name", "Ann Lee"), JavaOnlyMap.of("cardLastFour", "4242"), promise);
        // The prompt answered with RESULT_OK also moves on to provisioning, which rejects the
        // address-less user info with E_MISC_ERROR.
        started(5, CardEmulation.ACTION_CHANGE_DEFAULT);
        ctx.onActivityResult(activity, 5, Activity.RESULT_OK, null);
        // With the wallet's card emulation service as the payment default, the next call skips the
        // prompt and starts push-tokenize with code 6 directly.
        ShadowCardEmulation.setDefaultServiceForCategory(new ComponentName("com.google.android.gms",
                "com.google.android.gms.tapandpay.hce.service.TpHceService"), CardEmulation.CATEGORY_PAYMENT);
        module.addToGoogleWallet("opc-1", USER, JavaOnlyMap.of("cardLastFour", "4242"), promise);
        started(6, TapAndPayClient.ACTION_PUSH_TOKENIZE);
        ctx.onActivityResult(activity, 6, Activity.RESULT_CANCELED, null);
        module.addToGoogleWallet("opc-1", USER, JavaOnlyMap.of("cardLastFour", "4242"), promise);
        // No screen is read for this call; a result code other than OK or CANCELED, here 15003, is
        // rejected with the code in the message.
        ctx.onActivityResult(activity, 6, 15003, null);
        // After onHostDestroy there is no current activity, and the next call rejects with
        // E_NFC_NOT_SUPPORTED instead of starting anything.
        ctx.onHostDestroy();
        module.addToGoogleWallet("opc-1", USER, JavaOnlyMap.of("cardLastFour", "4242"), promise);

        // Four rejections in call order: missing address, user cancel, error code 15003, no
        // activity.
        assertEquals(4, promise.rejected.size());
        assertTrue(promise.rejected.get(0).getMessage().startsWith("E_MISC_ERROR"));
        assertTrue(promise.rejected.get(1).getMessage().startsWith("E_REJECT_PUSH_TOKENIZE"));
        assertTrue(promise.rejected.get(2).getMessage().startsWith("E_MISC_ERROR: Result code: 15003"));
        assertTrue(promise.rejected.get(3).getMessage().startsWith("E_NFC_NOT_SUPPORTED"));
    }
}
