/*
 * Bridges AppsFlyer deep links to React Native JavaScript. Calling init once registers a listener
 * on the shared AppsFlyer wrapper. When a link is found, it is converted to a map and emitted as
 * an APP_LINK_RECEIVED device event. Not-found, error and unknown outcomes are only logged to
 * Embrace. getInitialDeepLink lets JavaScript pull the result the wrapper holds through a
 * callback, and both paths share transformAppsFlyerPayloadToJSPayload, which appends extra link
 * parameters to deepLinkValue as "&key=value" pairs.
 */
package com.garvivo.JSBridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garvivo.appsFlyer.AppsFlyerSingleton;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.Severity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkModule extends ReactContextBaseJavaModule {

    /**
     * Shared by every listener outcome, which the "status" property tells apart; handleDeepLink
     * appends " error" when the payload cannot be built.
     */
    private static final String APP_LINK_EMBRACE_LOG_MESSAGE = "[APP_LINK_NATIVE] AppLinkModule received deeplink";

    /**
     * Exported through getConstants with the same key and value, so JavaScript subscribes to
     * exactly the string emitted here.
     */
    private static final String E_APP_LINK_RECEIVED = "APP_LINK_RECEIVED";

    /**
     * Per module instance; once set, repeated init calls only log instead of registering another
     * listener.
     */
    private boolean initialised = false;

    AppLinkModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void init() {
        // The flag is set before registering, so if registration throws, the error is logged here
        // and later init calls take the "more than once" branch rather than retrying.
        try {
            if (!initialised) {
                initialised = true;
                AppsFlyerSingleton.getInstance().registerDeeplinkListener(new DeepLinkListener() {
                    @Override
                    public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
                        // FOUND is the only status whose data reaches JavaScript; the other
                        // branches only log.
                        final DeepLinkResult.Status result = deepLinkResult.getStatus();
                        switch (result) {
                            case FOUND: {
                                handleDeepLink(deepLinkResult);
                                break;
                            }
                            case NOT_FOUND: {
                                handleDeepLinkNotFound();
                                break;
                            }
                            case ERROR: {
                                handleDeepLinkError(deepLinkResult);
                                break;
                            }
                            default:
                                handleDeepLinkUnknownStatus();
                                break;
                        }

                    }
                });
            } else {
                Embrace.getInstance()
                    .logMessage("[APP_LINK_NATIVE] Init invoked more than once", Severity.ERROR);
            }
        } catch (Exception e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("error", e.getMessage());
            Embrace.getInstance()
                    .logMessage("[APP_LINK_NATIVE] Init error", Severity.ERROR, properties);
        }
    }

    /**
     * A JSONException from conversion skips both the emit and the Found log, and logs an error
     * with the exception message instead.
     */
    private void handleDeepLink(DeepLinkResult deepLinkResult) {
        final Map<String, Object> properties = new HashMap<>();
        try {
            WritableMap payload = transformAppsFlyerPayloadToJSPayload(deepLinkResult.getDeepLink());
            sendEvent(getReactApplicationContext(), E_APP_LINK_RECEIVED, payload);
            properties.put("status", "Found");
            Embrace.getInstance()
                .logMessage(APP_LINK_EMBRACE_LOG_MESSAGE, Severity.INFO, properties);
        } catch (JSONException e) {
            properties.put("error", e.getMessage());
            Embrace.getInstance()
                .logMessage(APP_LINK_EMBRACE_LOG_MESSAGE + " error", Severity.ERROR, properties);
        }
    }

    /**
     * The SDK's error value is stored as is under "error" and logged at INFO, the same level as
     * the other non-found statuses.
     */
    private void handleDeepLinkError(DeepLinkResult deepLinkResult) {
        DeepLinkResult.Error dlError = deepLinkResult.getError();
        final Map<String, Object> properties = new HashMap<>();
        properties.put("status", "Error");
        properties.put("error", dlError);
        Embrace.getInstance()
            .logMessage(APP_LINK_EMBRACE_LOG_MESSAGE, Severity.INFO, properties);
    }

    private void handleDeepLinkNotFound() {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("status", "Not Found");
        Embrace.getInstance()
            .logMessage(APP_LINK_EMBRACE_LOG_MESSAGE, Severity.INFO, properties);
    }

    private void handleDeepLinkUnknownStatus() {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("status", "Unknown");
        Embrace.getInstance()
            .logMessage(APP_LINK_EMBRACE_LOG_MESSAGE, Severity.INFO, properties);
    }

    /**
     * The callback is invoked with the payload only when a stored result has FOUND status; with no
     * stored result, any other status, or an exception (logged first), it is invoked with no
     * arguments.
     */
    @ReactMethod
    public void getInitialDeepLink(Callback callback) {
        try {
            DeepLinkResult deepLinkResult = AppsFlyerSingleton.getInstance().getInitialDeepLink();
            if (deepLinkResult != null) {
                final DeepLinkResult.Status result = deepLinkResult.getStatus();
                switch (result) {
                    case FOUND: {
                        DeepLink deepLink = deepLinkResult.getDeepLink();
                        WritableMap payload = transformAppsFlyerPayloadToJSPayload(deepLink);
                        callback.invoke(payload);
                        break;
                    }
                    default:
                        callback.invoke();
                        break;
                }
            } else {
                callback.invoke();
            }
        } catch (Exception e) {
            final Map<String, Object> properties = new HashMap<>();
            properties.put("error", e.getMessage());
            Embrace.getInstance()
                .logMessage("[APP_LINK_NATIVE] getInitialDeepLink error", Severity.ERROR, properties);
            callback.invoke();
        }
    }

    /**
     * Returns a map with isDeferred and deepLinkValue. If deep_link_params is present it is parsed
     * as a JSON string and each entry appended; otherwise the click event's remaining keys are
     * appended. Example: value "product" with deep_link_params {"id":"7"} gives "product&id=7".
     */
    private WritableMap transformAppsFlyerPayloadToJSPayload(DeepLink deepLink) throws JSONException {
        WritableMap payload = Arguments.createMap();

        payload.putBoolean("isDeferred", deepLink.isDeferred());
        // Each appended pair starts with "&", including the first, so no "?" is ever inserted.
        StringBuilder deepLinkValue = new StringBuilder(deepLink.getDeepLinkValue());
        String deep_link_params = deepLink.getStringValue("deep_link_params");
        if (deep_link_params != null) {
            try {
                JSONObject jsonObject = new JSONObject(deep_link_params);
                Iterator<String> keys = jsonObject.keys();
                buildDeepLink(deepLinkValue, keys, jsonObject);
            } catch (Exception e) {
                processDeepLinkError(e);
            }
        } else if (deepLink.getClickEvent() != null) {
            // The copy lets deep_link_value, af_dp and link be dropped without altering the click
            // event; keys are taken from the copy, and their values are read from the original.
            JSONObject extraParams = new JSONObject(deepLink.getClickEvent().toString());
            extraParams.remove("deep_link_value");
            extraParams.remove("af_dp");
            extraParams.remove("link");
            Iterator<String> keys = extraParams.keys();
            // When only the removed keys existed, nothing is appended.
            if (keys.hasNext()) {
                buildDeepLink(deepLinkValue, keys, deepLink.getClickEvent());
            }
        }

        payload.putString("deepLinkValue", deepLinkValue.toString());

        return payload;
    }

    private void processDeepLinkError(Exception e) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("error", e.getMessage());
        Embrace.getInstance()
            .logMessage("[APP_LINK_NATIVE] Process deep_link_params error", Severity.ERROR, properties);
    }

    /**
     * Appends "&key=value" for each key in iterator order, with nothing URL-encoded; nested
     * objects or arrays appear as their JSON text. A JSONException stops the loop but keeps the
     * pairs already appended.
     */
    private void buildDeepLink(StringBuilder deepLinkValue, Iterator<String> keys, JSONObject jsonObject) {
        String key;
        try {
            while (keys.hasNext()) {
                key = keys.next();
                deepLinkValue.append("&");
                deepLinkValue.append(key);
                deepLinkValue.append("=");
                deepLinkValue.append(jsonObject.get(key));
            }
        } catch (JSONException e) {
            processDeepLinkError(e);
        }
    }

    /**
     * Delivered through RCTDeviceEventEmitter, so JavaScript listeners receive params as the event
     * payload.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    @NonNull
    @Override
    public String getName() {
        return "AppLinkModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(E_APP_LINK_RECEIVED, E_APP_LINK_RECEIVED);
        return constants;
    }
}
