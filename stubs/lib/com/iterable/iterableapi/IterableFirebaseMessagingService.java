/* Stand-in for the Iterable SDK's Firebase messaging helper (not served here): keeps the pushes and token refreshes handed to it. */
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

    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        receivedMessages.add(remoteMessage.getData());
        return true;
    }

    public static void handleTokenRefresh() {
        tokenRefreshes++;
    }
}
