/*
 * Records app-startup timing as Embrace spans. A process-wide singleton keeps start and end times
 * in a static map keyed by span name: setStartTime marks the overall startup, and JavaScript
 * starts and stops named child spans. When JavaScript reports a screen, stopAppStartupSpan creates
 * a parent span named after that screen from the recorded startup time, attaches every collected
 * child under it, and stops it, failing it if requested or if any child failed. A process
 * lifecycle observer records whether the app went to the background, added to the parent as an
 * attribute.
 */
package com.garvivo.JSBridge;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.spans.AutoTerminationMode;
import io.embrace.android.embracesdk.spans.EmbraceSpan;
import io.embrace.android.embracesdk.spans.ErrorCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AppStartupSpanUtil extends ReactContextBaseJavaModule {
    public static final String APP_STARTUP = "App Startup";
    public static final String ANDROID_SDK_INIT = "Android SDKs Initialisation";
    public static final String JS_RUNTIME_INIT = "JS Runtime Initialisation";

    /**
     * Created lazily by getInstance; the static map, set and flag below are shared with any
     * instance built through the package-private constructor.
     */
    private static AppStartupSpanUtil instance = null;
    // Key: spanName
    private static final Map<String, SpanProps> spanInfo = new HashMap<>();
    /**
     * Holds "startTime|screen" keys so each screen reports at most once per recorded startup time.
     */
    private static final Set<String> completedSpanKeys = new HashSet<>();
    private static final String TAG = "AppStartupSpanUtil";
    /**
     * Set true on any process stop after the observer is registered, and reset only when the
     * singleton is first created.
     */
    private static Boolean backgroundedDuringStartup = false;

    /**
     * Not synchronized; the first call resets the background flag and completed keys and registers
     * the lifecycle observer once.
     */
    public static AppStartupSpanUtil getInstance() {
        if (instance == null) {
            instance = new AppStartupSpanUtil();
            backgroundedDuringStartup = false;
            completedSpanKeys.clear();
            registerLifecycleObserver();
        }
        return instance;
    }

    private static void registerLifecycleObserver() {
        // ProcessLifecycleOwner dispatches onStop when the app as a whole moves to the background,
        // not for each activity.
        DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                backgroundedDuringStartup = true;
                Log.d(TAG, "App has entered background.");
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    /**
     * Attaches every collected span except App Startup under the parent. A span never stopped is
     * started at its stored start time and immediately stopped with FAILURE and
     * prematureEnd="true", but does not affect the return value. A stopped span with failure set
     * makes the method return true.
     */
    private boolean createChildSpanIfValid(EmbraceSpan app_startup) {
        boolean has_failure = false;
        for (Map.Entry<String, SpanProps> entry : spanInfo.entrySet()) {
            String key = entry.getKey();
            SpanProps value = entry.getValue();

            if (key.equals(APP_STARTUP)) continue;

            if (value.endTime == null) {
                Log.d(TAG, key + " Span ended prematurely.");
                EmbraceSpan premature_span = Embrace.getInstance().startSpan(
                    key,
                    app_startup,
                    value.startTime,
                    AutoTerminationMode.ON_BACKGROUND
                );
                if (premature_span != null) {
                    premature_span.addAttribute("prematureEnd", "true");
                    premature_span.stop(ErrorCode.FAILURE);
                }
                continue;
            }

            if (value.failure) {
                Log.d(TAG, key + " Span ended with error.");
                has_failure = true;
            }

                // Attributes exist only for spans stopped through stopSpanWithFailure; other spans
                // get an empty map.
                Embrace.getInstance().recordCompletedSpan(
                    key,
                    value.startTime,
                    value.endTime,
                    value.failure ? ErrorCode.FAILURE : null,
                    app_startup,
                    transformAttributesToString(value.attributes),
                    null
                );
        }
        Log.d(TAG, String.valueOf(has_failure));
        return has_failure;
    }

    /**
     * Keeps only string values: getString on another type throws and a null value fails
     * requireNonNull, so those keys are logged and dropped. A null map yields an empty map.
     */
    private Map<String, String> transformAttributesToString(ReadableMap attrs) {
        if (attrs == null) return new HashMap<>();

        Map<String, String> attributes = new HashMap<>();
        ReadableMapKeySetIterator attrKeysIter = attrs.keySetIterator();

        while (attrKeysIter.hasNextKey()) {
            String attrKey = attrKeysIter.nextKey();
            try {
                attributes.put(attrKey, Objects.requireNonNull(attrs.getString(attrKey)));
            } catch(Exception e) {
                Log.d(TAG, String.format("App Startup attribute \"%s\" is not a string: %s", attrKey, e));
            }
        }
        return attributes;
    }

    private void stopAppStartupSpan(String screen, ReadableMap attributes, boolean isFailure) {
        SpanProps appStartupSpanProps = spanInfo.get(APP_STARTUP);
        // Without a prior setStartTime there is no start to anchor to, so no span is created.
        if (appStartupSpanProps == null) {
            Log.d(TAG, "App Startup span time is null");
            return;
        }
        
        long startupStart = appStartupSpanProps.startTime;
        // Key combines the startup start time and the screen name
        String finalKey = startupStart + "|" + screen;
        if (completedSpanKeys.contains(finalKey)) return;
        
        // NONE plus a manual start at the stored time makes the span cover the time from native
        // startup, not from this call.
        EmbraceSpan app_startup = Embrace.getInstance().createSpan(screen, AutoTerminationMode.NONE);
        if (app_startup == null) {
            Log.d(TAG, "App Startup Span is null in AppStartupSpanUtil");
            return;
        }
        
        app_startup.start(startupStart);
        app_startup.addAttribute("backgroundedDuringStartup", backgroundedDuringStartup.toString());

        Map<String, String> attrs = transformAttributesToString(attributes);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            app_startup.addAttribute(key, value);
        }

        // Children are recorded before the parent is stopped, and their failure feeds the parent's
        // status.
        boolean hasFailure = createChildSpanIfValid(app_startup);

        if (isFailure || hasFailure) {
            app_startup.stop(ErrorCode.FAILURE);
        } else {
            app_startup.stop();
        }

        // Added only after a successful stop; the early returns above leave the key free for a
        // later call.
        completedSpanKeys.add(finalKey);
    }

    public void setStartTime() {
        long startTime = System.currentTimeMillis();
        // putIfAbsent keeps the first recorded time; later calls change nothing.
        spanInfo.putIfAbsent(APP_STARTUP, new SpanProps(startTime, null, null, false));
    }

    @ReactMethod
    public void startSpan(String spanName) {
        long startTime = System.currentTimeMillis();
        // Starting a name that already exists is ignored, so the first start time stands.
        spanInfo.putIfAbsent(spanName, new SpanProps(startTime, null, null, false));
    }

    @ReactMethod
    public void stopSpan(String spanName) {
        long endTime = System.currentTimeMillis();
        // An unknown name is ignored, and an already stopped span keeps its first end time.
        spanInfo.computeIfPresent(spanName, (k, spanProps) -> {
            if (spanProps.endTime == null) {
                return new SpanProps(spanProps.startTime, endTime, null, false);
            }
            return spanProps;
        });
    }

    @ReactMethod
    public void stopSpanWithFailure(String spanName, ReadableMap attributes) {
        long endTime = System.currentTimeMillis();
        // Unlike stopSpan, this always marks failure and replaces attributes, keeping an earlier
        // end time if the span was already stopped.
        spanInfo.computeIfPresent(spanName, (k, spanProps) -> {
            if (spanProps.endTime == null) {
                return new SpanProps(spanProps.startTime, endTime, attributes, true);
            }
            return new SpanProps(spanProps.startTime, spanProps.endTime, attributes, true);
        });
    }

    @ReactMethod
    public void stopAppStartupSpan(String screen, ReadableMap attributes) {
        stopAppStartupSpan(screen, attributes, false);
    }

    @ReactMethod
    public void stopAppStartupSpanWithFailure(String screen, ReadableMap attributes) {
        stopAppStartupSpan(screen, attributes, true);
    }

    /**
     * Bypasses getInstance, so it neither resets shared state nor registers the lifecycle
     * observer.
     */
    AppStartupSpanUtil(){}

    @NonNull
    @Override
    public String getName() {
        return "AppStartupSpanUtil";
    }
}
