/*
 * Exposes two Iterable SDK settings to React Native: setEmail passes the user's email, possibly
 * null, to the SDK, and setAutoDisplayPaused passes its flag to the in-app manager.
 */
package com.garvivo.JSBridge;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.iterable.iterableapi.IterableApi;

public class IterableModule extends ReactContextBaseJavaModule {

  public IterableModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    // React Native exposes this module to JavaScript under this name.
    return "Iterable";
  }

  @ReactMethod
  public void setEmail(String email) {
    // A null email (signing the user out) is logged as "null", since Log rejects a null message.
    Log.d("IterableModule", String.valueOf(email));
    IterableApi.getInstance().setEmail(email);
  }

  @ReactMethod
  public void setAutoDisplayPaused(Boolean autoDisplayPaused) {
    IterableApi.getInstance().getInAppManager().setAutoDisplayPaused(autoDisplayPaused);
  }
}
