/*
 * Adds a card to Google Pay through push provisioning for React Native. addToGoogleWallet stores
 * the card data and promise in fields. If Google Pay is the default NFC payment service it
 * provisions at once; otherwise it asks the user to change the default, and the activity result
 * continues to provisioning. pushTokenize opens the Google Pay flow, and its result resolves with
 * a token id or rejects, after which the fields are cleared. Separately, JavaScript can subscribe
 * to Google Pay data changes, forwarded as a GOOGLE_PAY_DATA_CHANGED event, and check for NFC
 * hardware.
 */
package com.garvivo.JSBridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.UserAddress;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.Severity;

import java.util.HashMap;
import java.util.Map;

public class GooglePay extends ReactContextBaseJavaModule {
    private static final String E_CHECK_NFC_FAILED = "E_CHECK_NFC_FAILED";

    private static final String E_NFC_NOT_SUPPORTED = "E_NFC_NOT_SUPPORTED";
    private static final String E_MISC_ERROR = "E_MISC_ERROR";

    /**
     * The two request codes tell the listener which activity result it received, so they must stay
     * distinct.
     */
    private static final int REQUEST_CODE_PUSH_TOKENIZE = 6;

    private static final int SET_DEFAULT_PAYMENTS_REQUEST_CODE = 5;
    private static final String E_REJECT_PUSH_TOKENIZE = "E_REJECT_PUSH_TOKENIZE";

    private static final String GOOGLE_PAY_DATA_CHANGED = "GOOGLE_PAY_DATA_CHANGED";
    /**
     * Google Pay's card-emulation service inside the Google Play services package, compared
     * against the current default payment service.
     */
    private static final String GOOGLE_PAY_TP_HCE_SERVICE = "com.google.android.gms.tapandpay.hce.service.TpHceService";

    /**
     * Pending flow state, written by addToGoogleWallet and read after an activity round trip by
     * googlePushProvision and the listener; a second call before the first settles overwrites all
     * of it, including the promise.
     */
    private String mOpc;
    private ReadableMap mUserInfo;
    private ReadableMap mCardInfo;
    private Promise mPromise;

    /**
     * Set only just before resolving and cleared right after.
     */
    private String mTokenisedTokenId;

    private TapAndPayClient mTapAndPayClient;
    private TapAndPay.DataChangedListener mDataChangedListener;

    /**
     * Receives activity results for the whole React context, so results with other request codes
     * fall through untouched.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(
            Activity activity,
            int requestCode,
            int resultCode,
            Intent data
        ) {
            if (requestCode == SET_DEFAULT_PAYMENTS_REQUEST_CODE) {
                // Both cancelling and accepting the default-app dialog continue to provisioning;
                // only other result codes reject.
                if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
                    // A request that can't be built (user info without its address map, no card
                    // info) rejects and clears the flow, like addToGoogleWallet's catch, so the
                    // promise settles.
                    try {
                        googlePushProvision();
                    } catch (Exception e) {
                        mPromise.reject(E_MISC_ERROR, e.getMessage());
                        clearGooglePayVariables();
                    }
                } else {
                    mPromise.reject(E_MISC_ERROR, "Result code: " + resultCode + ". " +
                            "Please refer to https://developers.google.com/pay/issuers/apis/push-provisioning/android/enumerated-values#tapandpay_status_codes for more info on the error code.");
                    clearGooglePayVariables();
                }
            } else if (requestCode == REQUEST_CODE_PUSH_TOKENIZE) {
                // 0: user cancelled, -1: success, 1: ignored, anything else: error
                if (resultCode == Activity.RESULT_CANCELED) {
                    mPromise.reject(E_REJECT_PUSH_TOKENIZE, "User drop off from push provisioning process");
                    clearGooglePayVariables();
                } else if (resultCode == Activity.RESULT_OK) {
                    // getStringExtra returns null when the extra is absent, and the promise then
                    // resolves with a null tokenId.
                    String issuerTokenId = data.getStringExtra("extra_issuer_token_id");
                    mTokenisedTokenId = issuerTokenId;
                    // With no pending promise, the fields are left as they are.
                    if (mPromise != null) {
                        WritableMap payload = Arguments.createMap();
                        payload.putString("tokenId", mTokenisedTokenId);
                        mPromise.resolve(payload);
                        clearGooglePayVariables();
                    }
                } else if (resultCode != 1) {
                    mPromise.reject(E_MISC_ERROR, "Result code: " + resultCode + ". " +
                            "Please refer to https://developers.google.com/pay/issuers/apis/push-provisioning/android/enumerated-values#tapandpay_status_codes for more info on the error code.");
                    clearGooglePayVariables();
                }
            }
        }
    };

    public GooglePay(ReactApplicationContext reactContext) {
        super(reactContext);
        // One client for the module's lifetime; registering the listener is what routes activity
        // results into this module.
        mTapAndPayClient = TapAndPayClient.getClient(getReactApplicationContext());
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @NonNull
    @Override
    public String getName() {
        return "GooglePay";
    }


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("NFC_NOT_SUPPORTED_ERROR_CODE", E_NFC_NOT_SUPPORTED);
        constants.put("MISC_ERROR_CODE", E_MISC_ERROR);
        constants.put("REJECT_PUSH_TOKENIZE", E_REJECT_PUSH_TOKENIZE);

        constants.put("TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION", 3);
        constants.put("TOKEN_STATE_PENDING", 2);
        constants.put("TOKEN_STATE_SUSPENDED", 4);
        constants.put("TOKEN_STATE_ACTIVE", 5);
        constants.put("TOKEN_STATE_FELICA_PENDING_PROVISIONING", 6);
        constants.put("TOKEN_STATE_UNTOKENIZED", 1);
        constants.put("TOKEN_NOT_FOUND", 15003);

        constants.put("GOOGLE_PAY_DATA_CHANGED", GOOGLE_PAY_DATA_CHANGED);
        return constants;
    }

    @ReactMethod
    public void registerDataChangedListener() {
        // Only one data-changed listener is kept; a repeat call logs a warning instead of
        // registering a second.
        if (mDataChangedListener == null) {
            mDataChangedListener = new TapAndPay.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    sendEvent(getReactApplicationContext(), GOOGLE_PAY_DATA_CHANGED);
                }
            };
            mTapAndPayClient.registerDataChangedListener(mDataChangedListener);
        } else {
            logMessage("[BANKING] Multiple registration of Google Pay data changed listener");
        }
    }

    @ReactMethod
    public void removeDataChangedListener() {
        // Clearing the field lets a later registerDataChangedListener register again.
        if (mDataChangedListener != null) {
            mTapAndPayClient.removeDataChangedListener(mDataChangedListener);
            mDataChangedListener = null;
        } else {
            logMessage("[BANKING] No data changed listener available to remove");
        }
    }

    @ReactMethod
    public void addToGoogleWallet(
        String opc,
        ReadableMap userInfo,
        ReadableMap cardInfo,
        final Promise promise
    ) {
        // Fields are stored before any check because the non-default path finishes in
        // onActivityResult, which reads them. Any exception here, including a missing activity or
        // NFC service or one from googlePushProvision, rejects with E_NFC_NOT_SUPPORTED.
        try {
            mOpc = opc;
            mPromise = promise;
            mUserInfo = userInfo;
            mCardInfo = cardInfo;

            Activity activity = getCurrentActivity();
            // Check default NFC payment
            NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            CardEmulation cardEmulation = CardEmulation.getInstance(nfcAdapter);
            ComponentName componentName = new ComponentName("com.google.android.gms", GOOGLE_PAY_TP_HCE_SERVICE);
            if (cardEmulation.isDefaultServiceForCategory(componentName, CardEmulation.CATEGORY_PAYMENT)) {
                googlePushProvision();
            } else {
                // Opens the system dialog asking the user to make Google Pay the default payment
                // service; its result returns with SET_DEFAULT_PAYMENTS_REQUEST_CODE.
                Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
                intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
                intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, componentName);
                activity.startActivityForResult(intent, SET_DEFAULT_PAYMENTS_REQUEST_CODE);
            }
        } catch (Exception e) {
            mPromise.reject(E_NFC_NOT_SUPPORTED, e.getMessage());
            clearGooglePayVariables();
        }
    }

    @ReactMethod
    public void checkNFC(final Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

            // getDefaultAdapter returns null when the device has no NFC hardware; whether NFC is
            // switched on is not checked.
            if (nfcAdapter != null) {
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            promise.reject(E_CHECK_NFC_FAILED, e.getMessage());
        }
    }

    /**
     * Needs userInfo with name, phoneNumber and an address map (addrLine1, addrLine2, city, state,
     * postalCode), plus cardInfo with cardLastFour. A missing address map or card info throws to
     * the caller, which turns it into a rejection. The Google Pay result arrives with
     * REQUEST_CODE_PUSH_TOKENIZE.
     */
    private void googlePushProvision() {
        if (mOpc != null && mUserInfo != null) {
            // Encoded with the platform default charset.
            byte [] opcByteArr = mOpc.getBytes();

            ReadableMap address = mUserInfo.getMap("address");
            UserAddress userAddress = UserAddress.newBuilder()
                    .setName(mUserInfo.getString("name"))
                    .setAddress1(address.getString("addrLine1"))
                    .setAddress2(address.getString("addrLine2"))
                    .setLocality(address.getString("city"))
                    .setAdministrativeArea(address.getString("state"))
                    .setCountryCode("US")
                    .setPostalCode(address.getString("postalCode"))
                    .setPhoneNumber(mUserInfo.getString("phoneNumber"))
                    .build();

            PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                    .setOpaquePaymentCard(opcByteArr)
                    .setNetwork(TapAndPay.CARD_NETWORK_MASTERCARD)
                    .setTokenServiceProvider(TapAndPay.TOKEN_PROVIDER_MASTERCARD)
                    .setDisplayName("Example Bank Card")
                    .setLastDigits(mCardInfo.getString("cardLastFour"))
                    .setUserAddress(userAddress)
                    .build();
            mTapAndPayClient.pushTokenize(getCurrentActivity(), request, REQUEST_CODE_PUSH_TOKENIZE);
        } else {
            // This rejection does not clear the stored fields.
            mPromise.reject(E_MISC_ERROR, "OPC/User info is null in google push provision phase, please contact the developer as the class variable might not be assigned properly.");
        }
    }

    /**
     * Run after each settled promise so the next addToGoogleWallet starts from empty state.
     */
    private void clearGooglePayVariables() {
        mOpc = null;
        mUserInfo = null;
        mCardInfo = null;
        mPromise = null;
        mTokenisedTokenId = null;
    }

    private void sendEvent(ReactApplicationContext context, String eventName) {
        context
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, null);
    }

    /**
     * Warnings carry fixed "pod" and "class" properties so they can be grouped in Embrace.
     */
    private void logMessage(String message) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("pod", "Banking");
        properties.put("class", "BANKING");
        Embrace.getInstance().logMessage(message, Severity.WARNING, properties);
    }
}
