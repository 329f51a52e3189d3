/*
 * Exposes one call that asks the Facebook SDK for deferred app link data and resolves the promise
 * with the link's target URI as a string, or with null. The promise is settled inside the SDK's
 * completion callback, so JavaScript waits until the fetch finishes.
 */
package com.garvivo.JSBridge;

import com.facebook.applinks.AppLinkData;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNFBSDKModule extends ReactContextBaseJavaModule {
    /**
     * Package-private constructor, so only code in this package can create the module.
     */
    RNFBSDKModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNFBSDK";
    }

    @ReactMethod
    public void fetchDeferredAppLink(Promise promise) {
        AppLinkData.fetchDeferredAppLinkData(this.getReactApplicationContext(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // App link data without a target URI resolves null, as no data does.
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    // toString gives the full URI text.
                    promise.resolve(appLinkData.getTargetUri().toString());
                }
                else {
                    promise.resolve(null);
                }
            }
        });
    }
}
