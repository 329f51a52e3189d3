/*
 * Launches the embedded chat screen from JavaScript. openChatBot copies two string maps into
 * separate meta-field builders and combines them with the device token into a settings object. It
 * then starts AdaEmbedActivity with those settings as an intent extra, under request code
 * WEBVIEW_ACTIVITY_RESULT. No state is kept between calls.
 */
package com.garvivo.JSBridge;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import support.ada.embed.ui.AdaEmbedActivity;
import support.ada.embed.widget.AdaEmbedView;

public class RNAdaBot extends ReactContextBaseJavaModule {

    public static final String DEEPLINK = "DeepLink";
    /**
     * Request code passed to startActivityForResult, so the chat activity's result can be told
     * apart from other activity results.
     */
    public static final int WEBVIEW_ACTIVITY_RESULT = 9;

    public RNAdaBot(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNAdaBot";
    }

    @ReactMethod
    public void openChatBot(ReadableMap metaFieldsMap, String deviceToken, ReadableMap sensitiveMetaFieldsMap) {
        AdaEmbedView.MetaFields.Builder metaFields = new AdaEmbedView.MetaFields.Builder();
        AdaEmbedView.MetaFields.Builder sensitiveMetaFields = new AdaEmbedView.MetaFields.Builder();

        // Keys come from toHashMap and each value is read with getString, so values are taken as
        // strings; an empty map gives a builder with no fields.
        for (String key : metaFieldsMap.toHashMap().keySet()) {
            metaFields.setField(key, metaFieldsMap.getString(key));
        }

        // Sensitive fields stay in their own builder and reach the settings through
        // sensitiveMetaFields, not metaFields.
        for (String key : sensitiveMetaFieldsMap.toHashMap().keySet()) {
            sensitiveMetaFields.setField(key, sensitiveMetaFieldsMap.getString(key));
        }

        // Language is fixed to "en" whatever the device locale.
        AdaEmbedView.Settings  settings = new AdaEmbedView.Settings.Builder("garvivo")
                .language("en")
                .metaFields(metaFields)
                .sensitiveMetaFields(sensitiveMetaFields)
                .deviceToken(deviceToken)
                .build();

        Intent intent = new Intent(getReactApplicationContext(), AdaEmbedActivity.class);
        // The activity receives the whole settings object under the "EXTRA_SETTINGS" key.
        intent.putExtra("EXTRA_SETTINGS", settings);
        getReactApplicationContext().startActivityForResult(intent, WEBVIEW_ACTIVITY_RESULT, Bundle.EMPTY);
    }
}
