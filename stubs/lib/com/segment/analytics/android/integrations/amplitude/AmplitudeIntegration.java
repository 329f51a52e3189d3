/* Stand-in for Segment's Amplitude destination (not served here): hands Segment's calls to the Amplitude SDK. */
package com.segment.analytics.android.integrations.amplitude;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.ScreenPayload;
import com.segment.analytics.integrations.TrackPayload;

import org.json.JSONObject;

public class AmplitudeIntegration extends Integration<AmplitudeClient> {
    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            // These settings are ignored here, so no API key reaches Amplitude; Segment's real
            // factory initializes the client with the key from these settings.
            return new AmplitudeIntegration(Amplitude.getInstance());
        }

        @Override
        public String key() {
            return "Amplitude";
        }
    };

    private final AmplitudeClient amplitude;

    AmplitudeIntegration(AmplitudeClient amplitude) {
        this.amplitude = amplitude;
    }

    @Override
    public void identify(IdentifyPayload identify) {
        amplitude.setUserId(identify.userId());
        amplitude.setUserProperties(new JSONObject(identify.traits()));
    }

    @Override
    public void track(TrackPayload track) {
        amplitude.logEvent(track.event(), new JSONObject(track.properties()));
    }

    @Override
    public void screen(ScreenPayload screen) {
        amplitude.logEvent("Viewed " + screen.event() + " Screen", new JSONObject(screen.properties()));
    }

    @Override
    public void flush() {
        amplitude.uploadEvents();
    }

    @Override
    public AmplitudeClient getUnderlyingInstance() {
        return amplitude;
    }
}
