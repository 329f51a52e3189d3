/*
 * Turns CustomShakeDetector detections into "ShakeEvent" device events for JavaScript, with a null
 * payload. The detector starts listening on the sensor service in the constructor and is
 * unregistered in invalidate. setShakeSensorValues passes tuning values from JavaScript to the
 * same detector and can be called at any time while the module lives.
 */
package com.garvivo.JSBridge;

import android.content.Context;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garvivo.CustomShakeDetector;

public class RNShakeEventModule extends ReactContextBaseJavaModule {
    /**
     * One detector per module instance; it is also the registered sensor listener, which is why
     * invalidate can unregister it directly.
     */
    private final CustomShakeDetector mShakeDetector;

    public RNShakeEventModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mShakeDetector = new CustomShakeDetector(new CustomShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // Uses the reactContext captured at construction, so events go to the context the
                // module was built with.
                sendEvent(reactContext, "ShakeEvent", null);
            }
        });
        // Detection starts as soon as the module is built and stops when React Native drops the
        // module (invalidate), so a rebuilt module does not leave the old listener running.
        mShakeDetector.start((SensorManager) reactContext.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Unregisters from the same sensor service it was started on; unregisterListener with only a
     * listener removes it from every sensor it was registered for.
     */
    @Override
    public void invalidate() {
        ((SensorManager) getReactApplicationContext().getSystemService(Context.SENSOR_SERVICE))
                .unregisterListener(mShakeDetector);
    }

    @Override
    public String getName() {
        return "RNShakeEvent";
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // Events are dropped when no active JavaScript runtime exists, for example during a
        // reload.
        if (reactContext.hasActiveCatalystInstance()) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @ReactMethod
    public void setShakeSensorValues(ReadableMap options) {
        // All seven options are read as ints and passed unchanged, in this order, to setValue.
        int minNumShakes = options.getInt("minNumShakes");
        int maxSample = options.getInt("maxSample");
        int minTimeBetweenSampleMS = options.getInt("minTimeBetweenSampleMS");
        int visibleTimeRangeMS = options.getInt("visibleTimeRangeMS");
        int magnitudeThreshold = options.getInt("magnitudeThreshold");
        int percentOverThresholdForShake = options.getInt("percentOverThresholdForShake");
        int shakingWindowS = options.getInt("shakingWindowS");

        mShakeDetector.setValue(minNumShakes,
                maxSample,
                minTimeBetweenSampleMS,
                visibleTimeRangeMS,
                magnitudeThreshold,
                percentOverThresholdForShake,
                shakingWindowS);
    }
}
