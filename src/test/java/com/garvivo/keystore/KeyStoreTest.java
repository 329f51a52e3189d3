/*
 * Checks that Keys turns the GARVIVO_KEYS setting into its Store map and that KeyStorePackage
 * exposes that same map as the constants of its one KeyStore module. The expected values pin what
 * comes out for DUPLICATE_KEY, COLON_KEY and an empty value, and the total of 17 pairs.
 */
package com.garvivo.keystore;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.garvivo.host.RecordingReactContext;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build runs the tests with GARVIVO_KEYS set to the pom's test.keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {
    @Test
    public void storeHoldsThePairsTheSettingGives() {
        // Store belongs to the Keys singleton, the same map the module returns as constants below.
        Map<String, String> store = Keys.getInstance().Store;
        assertEquals("sample-value", store.get("SAMPLE_KEY"));
        assertEquals("second", store.get("DUPLICATE_KEY"));
        assertEquals("before", store.get("COLON_KEY"));
        assertEquals("", store.get("EMPTY_KEY"));
        assertEquals(17, store.size());
    }

    @Test
    public void packageCreatesTheKeyStoreModuleWithThePairsAsConstants() {
        List<NativeModule> modules = new KeyStorePackage()
                .createNativeModules(new RecordingReactContext(RuntimeEnvironment.getApplication()));
        // The package creates only one module, named KeyStore.
        assertEquals(1, modules.size());
        KeyStoreModule module = (KeyStoreModule) modules.get(0);
        assertEquals("KeyStore", module.getName());
        // The constants equal Store, so JS reads every pair under its own key.
        assertEquals(Keys.getInstance().Store, module.getConstants());
    }
}
