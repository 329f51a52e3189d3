/*
 * Watches the device's external image store and tells JavaScript whenever it changes, as a sign
 * that a screenshot may have been taken. subscribeScreenshotEvent registers a ContentObserver, and
 * each change notification emits a SCREENSHOT_TAKEN device event. unsubscribeScreenshotEvent and
 * invalidate remove the observer, and the contentObserver field records whether one is registered.
 */
package com.garvivo.JSBridge;

import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class Screenshot extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * Non-null exactly while subscribed; it also stops subscribe from registering a second
     * observer.
     */
    private ContentObserver contentObserver;

    public Screenshot(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "Screenshot";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("SCREENSHOT_TAKEN", "SCREENSHOT_TAKEN");
        return constants;
    }

    @ReactMethod
    public void subscribeScreenshotEvent() {
        // Below Android 10 subscribing does nothing, and a repeat call while subscribed is a
        // no-op, so at most one observer is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.contentObserver == null) {
            this.contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Any change under the observed images URI fires the event, so a screenshot is
                    // inferred from image changes rather than detected directly.
                    sendScreenshotEvent();
                }
            };
            // Passing true also reports changes to descendant URIs, such as individual image rows.
            this.reactContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, contentObserver);
        }
    }

    @ReactMethod
    public void unsubscribeScreenshotEvent() {
        if (this.contentObserver != null) {
            this.reactContext.getContentResolver().unregisterContentObserver(contentObserver);
            // Clearing the field lets a later subscribe register again.
            this.contentObserver = null;
        }
    }

    private void sendScreenshotEvent() {
        // The event carries no payload; JavaScript only learns that a change happened.
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SCREENSHOT_TAKEN", null);
    }

    @Override
    public void invalidate() {
        // Unregistering here keeps the observer from outliving the module when the React context
        // is torn down.
        this.unsubscribeScreenshotEvent();
        super.invalidate();
    }
}
