/* Stand-in for the Iterable SDK's Firebase messaging helper (not served here): keeps the Iterable pushes and the token refreshes handed to it. */
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IterableFirebaseMessagingService extends FirebaseMessagingService {
    public static final List<Map<String, String>> receivedMessages = new ArrayList<>();
    public static int tokenRefreshes;

    /** Whether the message is Iterable's (its data carries Iterable's "itbl" key); only those are kept. */
    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().containsKey("itbl")) return false;
        receivedMessages.add(remoteMessage.getData());
        return true;
    }

    public static void handleTokenRefresh() {
        tokenRefreshes++;
    }
}
