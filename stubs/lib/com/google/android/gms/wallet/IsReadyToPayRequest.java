/* Stand-in for Play services Wallet's readiness request (not served here): the request's JSON. */
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class IsReadyToPayRequest {
    final JSONObject json;

    private IsReadyToPayRequest(JSONObject json) {
        this.json = json;
    }

    /** Null unless the text is a JSON object. */
    public static IsReadyToPayRequest fromJson(String json) {
        try {
            return new IsReadyToPayRequest(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
