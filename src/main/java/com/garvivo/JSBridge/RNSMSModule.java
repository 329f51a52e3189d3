/*
 * Opens the default messaging app's compose screen prefilled with recipients and a body, and
 * reports whether the device has telephony. send resolves true once the activity has been started,
 * not when a message is sent.
 */
package com.garvivo.JSBridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Telephony;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

public class RNSMSModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    private final String ERROR_TAG = "RN_SMS";

    public RNSMSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNSMS";
    }

    @ReactMethod
    public void send(ReadableArray recipients, String body, Promise promise) {
        ArrayList recipientList = recipients.toArrayList();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        // Recipients are joined with commas into one smsto URI; ["111","222"] gives smsto:111,222.
        sendIntent.setData(Uri.parse("smsto:" + String.join(",", recipientList)));

        // Returns null when no default messaging app is set; that case rejects with
        // RN_SMS_NO_SMS_APP before anything is started.
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getReactApplicationContext());
        if (defaultSmsPackage == null) {
            promise.reject(ERROR_TAG + "_NO_SMS_APP", "No messaging application available");
            return;
        }

        // Targeting the default package sends the intent straight to that app, with no chooser.
        sendIntent.setPackage(defaultSmsPackage);
        sendIntent.putExtra("exit_on_sent", true);
        sendIntent.putExtra("compose_mode", true);
        sendIntent.putExtra("sms_body", body);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(sendIntent, sendIntent.getExtras());
        promise.resolve(true);
    }

    @ReactMethod
    public void isAvailable(Promise promise) {
        // Checks only for the telephony feature, not for a messaging app, so true here does not
        // ensure send will find a default app.
        promise.resolve(reactContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }
}
