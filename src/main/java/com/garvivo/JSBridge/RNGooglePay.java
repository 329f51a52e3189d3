/*
 * Bridges Google Pay to JavaScript. isGooglePayAvailable reports readiness, and
 * startGooglePayPayment loads payment data and resolves with the payment token string. A payment
 * finishes either through the task's success listener or, after a resolvable failure, through
 * onActivityResult with GOOGLE_PAY_REQUEST_CODE. Both paths settle the promise stored in the field
 * and then set it to null. The field holds only the latest payment started. The wallet environment
 * is test in debug or beta builds and production otherwise.
 */
package com.garvivo.JSBridge;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.garvivo.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class RNGooglePay extends ReactContextBaseJavaModule {
    /**
     * Request code for the resolution screen; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int GOOGLE_PAY_REQUEST_CODE = 1001;
    /**
     * These codes are passed to promise.reject so JavaScript can tell failure kinds apart;
     * PAYMENT_CANCELED comes only from a RESULT_CANCELED activity result.
     */
    private static final String ERROR_GOOGLE_PAY_UNAVAILABLE = "ERROR_GOOGLE_PAY_UNAVAILABLE";
    private static final String ERROR_PAYMENT_DATA_PARSE = "ERROR_PAYMENT_DATA_PARSE";
    private static final String ERROR_INVALID_JSON = "ERROR_INVALID_JSON";
    private static final String ERROR_PAYMENT_INIT = "ERROR_PAYMENT_INIT";
    private static final String PAYMENT_CANCELED = "PAYMENT_CANCELED";
    private static final String PAYMENT_FAILED = "PAYMENT_FAILED";

    /**
     * Built once in the constructor and reused by every call.
     */
    private PaymentsClient paymentsClient;
    /**
     * Promise of the pending payment, or null when none is pending. onActivityResult checks it, so
     * a result that arrives with no pending payment is dropped.
     */
    private Promise promise;

    /**
     * Registered with the React context in the constructor, so it sees activity results from the
     * whole app and filters them by request code.
     */
    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == GOOGLE_PAY_REQUEST_CODE && promise != null) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK with data goes through the same success handler as the direct
                        // task path; that handler already nulls the field, and the assignment
                        // below nulls it again.
                        if (data != null) {
                            PaymentData paymentData = PaymentData.getFromIntent(data);
                            handlePaymentSuccess(paymentData);
                        } else {
                            promise.reject(ERROR_PAYMENT_DATA_PARSE, "Payment data is null");
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        promise.reject(PAYMENT_CANCELED, "Google Pay payment canceled");
                        break;
                    // Any result code other than OK and CANCELED rejects as PAYMENT_FAILED.
                    default:
                        promise.reject(PAYMENT_FAILED, "Google Pay payment failed");
                        break;
                }
                // After this, a later result with the same request code finds no promise and is
                // ignored.
                promise = null;
            }
        }
    };

    public RNGooglePay(ReactApplicationContext reactContext) {
        super(reactContext);
        // The environment is chosen once per module instance from MainApplication.isDebugOrBeta.
        paymentsClient = Wallet.getPaymentsClient(
                reactContext,
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(MainApplication.isDebugOrBeta() ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION)
                        .build());
        reactContext.addActivityEventListener(activityEventListener);
    }

    @Override
    public String getName() {
        return "RNGooglePay";
    }

    @ReactMethod
    public void isGooglePayAvailable(Promise promise) {
        try {
            // GooglePayUtils builds the request JSON and fromJson parses it; a null result rejects
            // with ERROR_INVALID_JSON.
            IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(GooglePayUtils.getIsReadyToPayRequest().toString());
            if (isReadyToPayRequest == null) {
                promise.reject(ERROR_INVALID_JSON, "Failed to parse the payment data request.");
                return;
            }

            paymentsClient.isReadyToPay(isReadyToPayRequest)
                    .addOnCompleteListener(task -> {
                        try {
                            // getResult rethrows a task failure of type ApiException, which is
                            // reported as ERROR_GOOGLE_PAY_UNAVAILABLE.
                            boolean isReadyToPay = task.getResult(ApiException.class);
                            promise.resolve(isReadyToPay);
                        } catch (ApiException e) {
                            promise.reject(ERROR_GOOGLE_PAY_UNAVAILABLE, "Google Pay availability check failed.");
                        }
                    });
        } catch (Exception e) {
            // This catch covers building the request and starting the task, not the completion
            // listener, which runs later.
            promise.reject(ERROR_INVALID_JSON, "Invalid JSON request provided.");
        }
    }

    @ReactMethod
    public void startGooglePayPayment(ReadableMap requestParams, Promise promise) {
        // Stored in the field because the outcome may arrive later through onActivityResult
        // instead of through this call's listeners.
        this.promise = promise;
        PaymentDataRequest request = PaymentDataRequest.fromJson(GooglePayUtils.getPaymentDataRequest(requestParams).toString());

        Task<PaymentData> task = paymentsClient.loadPaymentData(request);
        // The success path settles the field promise rather than this call's parameter.
        task.addOnSuccessListener(this::handlePaymentSuccess)
                .addOnFailureListener(e -> {
                    // A resolvable failure opens Google Pay's own screen over the current activity.
                    // Its outcome returns through onActivityResult with GOOGLE_PAY_REQUEST_CODE.
                    // With no current activity the failure rejects, as other failures do.
                    if (e instanceof ResolvableApiException && getCurrentActivity() != null) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(getCurrentActivity(), GOOGLE_PAY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException ex) {
                            // Here promise is the method parameter and this.promise is the field;
                            // they are the same object unless a newer call has replaced the field.
                            promise.reject(ERROR_PAYMENT_INIT, "Failed to start Google Pay resolution.");
                            this.promise = null;
                        }
                    } else {
                        promise.reject(ERROR_PAYMENT_INIT, "Error initiating Google Pay payment: " + e.getMessage());
                        this.promise = null;
                    }
                });
    }

    /**
     * Resolves with paymentMethodData.tokenizationData.token from the payment JSON; for example,
     * {"paymentMethodData":{"tokenizationData":{"token":"abc"}}} resolves "abc". A missing key
     * throws JSONException, which rejects with ERROR_PAYMENT_DATA_PARSE.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        try {
            JSONObject paymentDataJson = new JSONObject(paymentData.toJson());
            String paymentToken = paymentDataJson.getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData")
                    .getString("token");
            promise.resolve(paymentToken);
        } catch (JSONException e) {
            promise.reject(ERROR_PAYMENT_DATA_PARSE, "Failed to parse payment data", e);
        } finally {
            // finally clears the field on both outcomes, so this method settles a given stored
            // promise at most once.
            promise = null;
        }
    }
}
