/* Stand-in for Play services TapAndPay (not served here): the card network and token provider codes and the data-changed listener. */
package com.google.android.gms.tapandpay;

public interface TapAndPay {
    int CARD_NETWORK_MASTERCARD = 3;
    int TOKEN_PROVIDER_MASTERCARD = 3;

    interface DataChangedListener {
        void onDataChanged();
    }
}
