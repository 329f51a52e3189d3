package com.garvivo.keystore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Built lazily on the first getInstance call and reused afterwards.
 */
public class Keys {
    private static Keys single_instance = null;

    public native String storeJNI();

    public final Map<String, String> Store;

    private Keys()
    {

        Map<String, String> keys = new HashMap<>();

        // The native store is a "|"-separated list of "key:value" pairs.
        String storedPairs = storeJNI();

        String[] pairs = storedPairs.split("\\|");
        for (String pair : pairs) {
            if(pair != null && pair.contains(":")) {
                // Only the text before the first colon and between the first and second colon is
                // kept; for example "a:b:c" stores a mapped to b, and "a:" stores a mapped to "".
                // A duplicate key keeps the later value.
                String[] keyValuePair = pair.split(":", -1);
                keys.put(keyValuePair[0], keyValuePair[1]);
            }
        }

        this.Store = Collections.unmodifiableMap(keys);
    }

    public static Keys getInstance()
    {
        if (single_instance == null)
            single_instance = new Keys();

        return single_instance;
    }

    static {
        // Runs when the class is initialised, before storeJNI can be called.
        System.loadLibrary("store_jni");
    }
}
