/*
 * Supplies a device-risk blackbox string to JavaScript through FraudForceManager. The constructor
 * initializes the shared manager with the subscriber key and with network calls enabled.
 * getBlackbox refreshes the manager, collects the blackbox on a background thread and resolves on
 * the main thread.
 */
package com.garvivo.JSBridge;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.iovation.mobile.android.FraudForceConfiguration;
import com.iovation.mobile.android.FraudForceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RNTransUnionDeviceRiskModule extends ReactContextBaseJavaModule {
    private final String DEVICE_RISK_UNKNOWN_ERROR = "DEVICE_RISK_UNKNOWN_ERROR";
    /**
     * Kept so it can be passed to refresh and getBlackbox.
     */
    private ReactApplicationContext context;

    /**
     * Package-private; the subscriber key is supplied by the code that creates the module.
     */
    RNTransUnionDeviceRiskModule(ReactApplicationContext context, String subscriberKey) {
        super(context);
        this.context = context;
        FraudForceConfiguration config = new FraudForceConfiguration.Builder()
                .subscriberKey(subscriberKey)
                .enableNetworkCalls(true)
                .build();
        // INSTANCE is one shared object, so every module instance configures and uses the same
        // manager.
        FraudForceManager fraudForceManager = FraudForceManager.INSTANCE;
        fraudForceManager.initialize(config, context);
    }

    @Override
    public String getName() {
        return "RNTransUnionDeviceRisk";
    }

    @ReactMethod
    public void getBlackbox(Promise promise) {
        try {
            FraudForceManager fraudForceManager = FraudForceManager.INSTANCE;
            fraudForceManager.refresh(context);
            // Each call creates a new single-thread executor; shutdown below still lets the
            // already queued task run to completion.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            final Handler mainThread = new Handler(Looper.getMainLooper());
            // Collect the blackbox off the main thread, then resolve on the main thread
            executorService.execute(() -> {
                String blackbox = fraudForceManager.getBlackbox(context);
                // Posting through a main-looper Handler makes the promise resolve on the main
                // thread.
                mainThread.post(() -> promise.resolve(blackbox));
            });

            executorService.shutdown();
            } catch (Exception ex) {
                // Only exceptions thrown while refreshing or queuing the work reach this catch;
                // the background task runs outside it.
                promise.reject(DEVICE_RISK_UNKNOWN_ERROR, ex);
            }
    }
}
