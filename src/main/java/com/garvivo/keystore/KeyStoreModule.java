/*
 * Exposes the string pairs loaded by Keys as constants of the JavaScript module named KeyStore,
 * and keeps the React context in a static field for emitting device events.
 */
package com.garvivo.keystore;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class KeyStoreModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "KeyStore";

    /**
     * Static, so each new module instance replaces the context that every emit uses.
     */
    private static ReactApplicationContext reactContext = null;

    public KeyStoreModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Keys.getInstance loads the native store on first use, so the first constants request
        // triggers that load.
        constants.putAll(Keys.getInstance().Store);
        return constants;
    }


    private static void emitDeviceEvent(String eventName, WritableMap eventData) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }

}
