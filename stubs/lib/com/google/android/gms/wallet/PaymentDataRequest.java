/* Stand-in for Play services Wallet's payment request (not served here): the request's JSON. */
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDataRequest {
    final JSONObject json;

    private PaymentDataRequest(JSONObject json) {
        this.json = json;
    }

    /** Null unless the text is a JSON object. */
    public static PaymentDataRequest fromJson(String json) {
        try {
            return new PaymentDataRequest(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        return json.toString();
    }
}
