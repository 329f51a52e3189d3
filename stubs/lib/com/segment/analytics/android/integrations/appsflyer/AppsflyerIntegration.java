/* Stand-in for Segment's AppsFlyer destination (not served here): hands Segment's calls to the AppsFlyer SDK. */
package com.segment.analytics.android.integrations.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.TrackPayload;

public class AppsflyerIntegration extends Integration<AppsFlyerLib> {
    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            // These settings are ignored here, so AppsFlyer never gets a dev key; Segment's real
            // factory initializes and starts AppsFlyer from these settings.
            return new AppsflyerIntegration(analytics.getApplication(), AppsFlyerLib.getInstance());
        }

        @Override
        public String key() {
            return "AppsFlyer";
        }
    };

    private final Context context;
    private final AppsFlyerLib appsFlyer;

    AppsflyerIntegration(Context context, AppsFlyerLib appsFlyer) {
        this.context = context;
        this.appsFlyer = appsFlyer;
    }

    @Override
    public void identify(IdentifyPayload identify) {
        appsFlyer.setCustomerUserId(identify.userId());
    }

    @Override
    public void track(TrackPayload track) {
        appsFlyer.logEvent(context, track.event(), track.properties());
    }

    @Override
    public AppsFlyerLib getUnderlyingInstance() {
        return appsFlyer;
    }
}
