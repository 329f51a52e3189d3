/*
 * Opens the Kustomer support UI from JavaScript through the shared Kustomer instance. It can show
 * either the knowledge base alone or a single article by id. Neither call returns a result to
 * JavaScript.
 */
package com.garvivo.JSBridge;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.kustomer.core.models.KusPreferredView;
import com.kustomer.ui.Kustomer;

public class RNKustomerModule extends ReactContextBaseJavaModule {
    public RNKustomerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNKustomer";
    }

    @ReactMethod
    public void showHelpCenter() {
        // KB_ONLY limits the opened view to the knowledge base.
        Kustomer.Companion.getInstance().open(KusPreferredView.KB_ONLY);
    }

    @ReactMethod
    public void showSingleArticle(String articleId) {
        // The callback only logs the result under the "Kustomer" tag and returns null to satisfy
        // its return type.
        Kustomer.Companion.getInstance().openKbArticle(articleId,result -> {
            Log.d("Kustomer", result.toString());
            return null;
        });
    }
}
