/*
 * Registers the KeyStore native module with React Native and contributes no view managers.
 */
package com.garvivo.keystore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KeyStorePackage implements ReactPackage {
    public KeyStorePackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built for each context passed in, and each build resets KeyStoreModule's
        // shared static context.
        return Arrays.asList(new KeyStoreModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
