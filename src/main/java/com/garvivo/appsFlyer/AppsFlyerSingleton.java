/*
 * Wraps the AppsFlyer SDK in a process-wide singleton that starts it once and hands its deep-link
 * results to a listener that the JavaScript bridge registers later. init subscribes a callback,
 * then initialises and starts the SDK. The callback logs through Embrace, then forwards each
 * result to the registered listener or stores it if none is registered yet. getInitialDeepLink
 * hands over the stored result once and clears it, so a listener registered after a link arrived
 * must call it to receive that link.
 */
package com.garvivo.appsFlyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.Severity;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSingleton {
    private static final AppsFlyerSingleton instance = new AppsFlyerSingleton();
    /**
     * Set before any SDK call, so an init that throws is only logged; later calls take the
     * "invoked more than once" branch and do not retry.
     */
    private Boolean initialised = false;
    private DeepLinkListener listener;
    private DeepLinkResult initialDeepLink;

    private AppsFlyerSingleton() { }

    public static AppsFlyerSingleton getInstance() {
        return instance;
    }

    public void init(String appsFlyerDevKey, Context context) {

        try {
            if(!initialised) {
                initialised = true;

                AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();

                // Turns AppsFlyer debug/verbose logs off.
                appsFlyerLib.setDebugLog(false);

                // Lets AppsFlyer resolve deep links wrapped in the custom link domain.
                appsFlyerLib.setResolveDeepLinkURLs("links.app.example");

                appsFlyerLib.subscribeForDeepLink(new DeepLinkListener(){
                    @Override
                    public void onDeepLinking(DeepLinkResult deepLinkResult) {
                        // A FOUND result without a deep link value is logged with its link and
                        // deferred flag, then dropped, so it is neither stored nor forwarded.
                        if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND && deepLinkResult.getDeepLink().getDeepLinkValue() == null) {
                            // A HashMap, since either field may be missing (Map.of rejects null).
                            Map<String, String> valueNullLog = new HashMap<>();
                            valueNullLog.put("link", deepLinkResult.getDeepLink().getStringValue("link"));
                            valueNullLog.put("is_deferred", deepLinkResult.getDeepLink().getStringValue("is_deferred"));
                            Embrace.getInstance().logMessage("[APPS_FLYER] Deeplink found but value is null", Severity.INFO, valueNullLog);

                            return;
                        }

                        // NOT_FOUND and ERROR results carry no deep link.
                        DeepLink deepLink = deepLinkResult.getDeepLink();
                        if (deepLink != null) {
                            Map<String, String> mediaSourceLog = new HashMap<>();
                            mediaSourceLog.put("media source", deepLink.getMediaSource());
                            mediaSourceLog.put("campaign", deepLink.getCampaign());

                            Embrace.getInstance().logMessage("[APPS_FLYER] Deeplink info", Severity.INFO, mediaSourceLog);
                        }

                        // Keep the deep link until the JS side registers its listener.
                        if (listener == null) {
                            Embrace.getInstance().logMessage("[APPS_FLYER] JS not ready yet; store deeplink.", Severity.INFO, Map.of("url", deepLink != null ? deepLink.getDeepLinkValue() : deepLinkResult.getStatus().toString()) );
                            // Only the latest result is kept, and a second result arriving before
                            // JavaScript registers overwrites the first.
                            initialDeepLink = deepLinkResult;
                        } else {
                            listener.onDeepLinking(deepLinkResult);
                        }
                    }
                });

                // The deep-link callback is already attached when the SDK is initialised and
                // started.
                appsFlyerLib.init(appsFlyerDevKey, null, context);
                appsFlyerLib.start(context);
            } else {
                // Repeat calls change nothing and only log an error.
                Embrace.getInstance().logMessage("[APPS_FLYER] AppsFlyer wrapper init invoked more than once", Severity.ERROR);
            }
        } catch (Exception e) {
            Map<String, String> errorMessage = new HashMap<>();
            errorMessage.put("error", e.getMessage());
            Embrace.getInstance().logMessage("[APPS_FLYER] AppsFlyer wrapper init error", Severity.ERROR, errorMessage );
        }
    }

    public void registerDeeplinkListener(DeepLinkListener listener) {
        // Later results go straight to this listener, but a result already stored is not replayed
        // and must be fetched with getInitialDeepLink. Passing null switches back to storing
        // results.
        this.listener = listener;
    }

    public DeepLinkResult getInitialDeepLink() {
        DeepLinkResult deepLink = initialDeepLink;
        // Clearing makes this one-shot, so a second call returns null until another result is
        // stored.
        initialDeepLink = null;
        return deepLink;
    }
}
