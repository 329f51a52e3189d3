/*
 * Bridges JavaScript analytics calls to the Segment Analytics client, which each method obtains
 * through Analytics.with on the application context. Incoming ReadableMaps become Segment Traits,
 * Properties or Options through the converters. Traits and Properties use the recursive
 * toMap/toArray pair, which copies nested maps and arrays into plain Java maps and lists. Options
 * for track are built from an integrations map, with a debug or beta fallback that enables all
 * integrations.
 */
package com.garvivo.JSBridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.garvivo.MainApplication;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentAnalyticsModule extends ReactContextBaseJavaModule {

    public SegmentAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under the class name.
        return "RNSegmentIO";
    }

    @ReactMethod
    public void identify(String userId, ReadableMap traits) {
        // Options are passed as null, so identify never carries per-call integration settings.
        Analytics.with(getReactApplicationContext()).identify(userId, toTraits(traits), null);
    }

    @ReactMethod
    public void track(String event, ReadableMap properties, ReadableMap options) {
        Analytics.with(getReactApplicationContext()).track(event, toProperties(properties), toOptions(options));
    }

    @ReactMethod
    public void screen(String name, ReadableMap properties) {
        // The category argument is null, so only a name and properties are sent.
        Analytics.with(getReactApplicationContext()).screen(null, name, toProperties(properties));
    }

    @ReactMethod
    public void alias(String newId) {
        Analytics.with(getReactApplicationContext()).alias(newId, null);
    }

    @ReactMethod
    public void flush() {
        Analytics.with(getReactApplicationContext()).flush();
    }

    @ReactMethod
    public void reset() {
        Analytics.with(getReactApplicationContext()).reset();
    }

    /**
     * A null map gives null rather than an empty Properties object.
     */
    public Properties toProperties(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Properties props = new Properties();
        // toMap gives null for an empty map, which stays an empty Properties.
        Map<String, Object> values = toMap(map);
        if (values != null) {
            props.putAll(values);
        }
        return props;
    }


    public Traits toTraits(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Traits traits = new Traits();
        // toMap gives null for an empty map, which stays an empty Traits.
        Map<String, Object> values = toMap(map);
        if (values != null) {
            traits.putAll(values);
        }
        return traits;
    }

    /**
     * Without a map, debug and beta builds enable every integration through the "All" key, while
     * other builds pass null and leave the client's defaults in place.
     */
    public Options toOptions(ReadableMap map) {
        if (map == null) {
            if (MainApplication.isDebugOrBeta()) {
                Options options = new Options();
                options.setIntegration("All", true);
                return options;
            } else {
                return null;
            }
        }
        // Only the integrations entry is read, and any other keys in the options map are ignored.
        ReadableMap frag = map.getMap("integrations");

        Options options = new Options();
        ReadableMapKeySetIterator keys = frag.keySetIterator();
        // An empty integrations map yields null options, as release builds do without a map; it
        // never triggers the "All" fallback.
        if (!keys.hasNextKey()) {
            return null;
        }

        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            // Each entry must be a boolean. For example, {"integrations": {"X": false, "Y": true}}
            // disables X and enables Y for this one event.
            options.setIntegration(key, frag.getBoolean(key));
        }

        return options;
    }

    private Map<String, Object> toMap(ReadableMap map) {
        if (map == null) {
            return null;
        }

        ReadableMapKeySetIterator it = map.keySetIterator();
        // Empty maps come back as null, so a nested empty map is stored in its parent as a null
        // value, not as an empty map.
        if (!it.hasNextKey()) {
            return null;
        }

        Map<String, Object> result = new HashMap<>();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case Null:
                    result.put(key, null);
                    break;
                case Boolean:
                    result.put(key, map.getBoolean(key));
                    break;
                case Map:
                    result.put(key, toMap(map.getMap(key)));
                    break;
                case Array:
                    result.put(key, toArray(map.getArray(key)));
                    break;
                case Number:
                    // JavaScript numbers all arrive as doubles, so an integer 3 is stored as 3.0.
                    result.put(key, map.getDouble(key));
                    break;
                case String:
                    result.put(key, map.getString(key));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }
        return result;
    }

    private List<Object> toArray(ReadableArray array) {
        if (array == null) {
            return null;
        }

        List<Object> result = new ArrayList<>();
        // Elements are converted by index with the same rules as toMap, but an empty array gives
        // an empty list, unlike an empty map.
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    result.add(null);
                    break;
                case Boolean:
                    result.add(array.getBoolean(i));
                    break;
                case Map:
                    result.add(toMap(array.getMap(i)));
                    break;
                case Array:
                    result.add(toArray(array.getArray(i)));
                    break;
                case Number:
                    result.add(array.getDouble(i));
                    break;
                case String:
                    result.add(array.getString(i));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
            }
        }
        return result;
    }

}
