/*
 * Stand-in for Play services TapAndPay's client (not served here): push provisioning opens the wallet's
 * provisioning screen, whose answer answerPushTokenize gives for a test (it is cancelled unless a test's
 * own call approves it); an approved card becomes a token in the wallet and the wallet's listeners hear of it.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TapAndPayClient {
    public static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";
    public static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";
    private static final TapAndPayClient wallet = new TapAndPayClient();

    /** The issuer token ids of the cards in the wallet. */
    public final List<String> tokens = new ArrayList<>();
    private final List<TapAndPay.DataChangedListener> listeners = new ArrayList<>();
    private PushTokenizeRequest pending;

    public static TapAndPayClient getClient(Context context) {
        return wallet;
    }

    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
    }

    public void removeDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.remove(listener);
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        pending = request;
        activity.startActivityForResult(new Intent(ACTION_PUSH_TOKENIZE)
                .putExtra("displayName", request.displayName)
                .putExtra("lastDigits", request.lastDigits), requestCode);
    }

    /** The user's approval on the provisioning screen: the result data naming the new token. */
    public Intent answerPushTokenize() {
        PushTokenizeRequest request = pending;
        pending = null;
        String tokenId = request.network + "-" + request.lastDigits + "-"
                + UUID.nameUUIDFromBytes(request.opaquePaymentCard);
        tokens.add(tokenId);
        for (TapAndPay.DataChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
        return new Intent().putExtra(EXTRA_ISSUER_TOKEN_ID, tokenId);
    }
}
