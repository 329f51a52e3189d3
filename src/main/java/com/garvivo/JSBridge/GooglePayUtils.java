/*
 * Builds the JSON bodies for the Google Pay API. Both requests start from the version header of
 * baseRequest and the card method of baseCardPaymentMethod. The payment-data request adds gateway
 * tokenization, transaction details and merchant details, all read from a React Native map.
 */
package com.garvivo.JSBridge;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay API requests of RNGooglePay. The payment request takes from JS the keys
 * totalPrice, merchantName, gateway and gatewayMerchantId, and optionally currencyCode,
 * countryCode and totalPriceStatus (USD, US and FINAL when absent).
 */
final class GooglePayUtils {
    private GooglePayUtils() { }

    /**
     * Version 2.0 is the header both requests start from; each call returns a new object that
     * callers extend with put.
     */
    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * Returns a fresh object each call, so attaching tokenizationSpecification in
     * getPaymentDataRequest never alters the method used by getIsReadyToPayRequest.
     */
    private static JSONObject baseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA"));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    static JSONObject getIsReadyToPayRequest() throws JSONException {
        return baseRequest().put("allowedPaymentMethods", new JSONArray().put(baseCardPaymentMethod()));
    }

    /**
     * Unlike getIsReadyToPayRequest, this method does not declare JSONException; any such failure
     * is rethrown at the end as an unchecked IllegalStateException.
     */
    static JSONObject getPaymentDataRequest(ReadableMap requestParams) {
        try {
            JSONObject tokenization = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", requestParams.getString("gateway"))
                            .put("gatewayMerchantId", requestParams.getString("gatewayMerchantId")));
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", requestParams.getString("totalPrice"))
                    .put("totalPriceStatus", optString(requestParams, "totalPriceStatus", "FINAL"))
                    .put("currencyCode", optString(requestParams, "currencyCode", "USD"))
                    .put("countryCode", optString(requestParams, "countryCode", "US"));
            return baseRequest()
                    .put("allowedPaymentMethods", new JSONArray()
                            .put(baseCardPaymentMethod().put("tokenizationSpecification", tokenization)))
                    .put("transactionInfo", transactionInfo)
                    .put("merchantInfo", new JSONObject().put("merchantName", requestParams.getString("merchantName")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the absence of the key selects the fallback; a key that is present is always read with
     * getString, whatever it holds.
     */
    private static String optString(ReadableMap map, String key, String fallback) {
        return map.hasKey(key) ? map.getString(key) : fallback;
    }
}
