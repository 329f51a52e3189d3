/*
 * Reads the device advertising identifier through Google Play services and resolves it to
 * JavaScript as a map with isLimitAdTrackingEnabled and advertisingId. Each of the three Play
 * services failures it catches rejects the promise with the caught exception unchanged.
 */
package com.garvivo.JSBridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class RNAdvertisingIdModule extends ReactContextBaseJavaModule {
    public RNAdvertisingIdModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNAdvertisingId";
    }

    @ReactMethod
    public void getAdvertisingId(Promise promise) {
        try {
            AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(this.getReactApplicationContext());

            WritableMap resultMap = Arguments.createMap();
            resultMap.putBoolean("isLimitAdTrackingEnabled", advertisingIdInfo.isLimitAdTrackingEnabled());
            // When ad tracking is limited, the identifier is replaced by an empty string, so
            // JavaScript always receives a string; limit on gives {isLimitAdTrackingEnabled: true,
            // advertisingId: ""}.
            resultMap.putString("advertisingId", advertisingIdInfo.isLimitAdTrackingEnabled() ? "" : advertisingIdInfo.getId());

            promise.resolve(resultMap);

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services.
            promise.reject(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play services are not present on the device.
            promise.reject(e);
        } catch (GooglePlayServicesRepairableException e) {
            // Play services are present but need repair or an update; this rejects like the other
            // failures and does not prompt the user.
            promise.reject(e);
        }
    }
}
