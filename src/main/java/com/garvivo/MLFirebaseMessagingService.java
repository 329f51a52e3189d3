/*
 * Receives push messages and token updates from Firebase Cloud Messaging. Each incoming message is
 * first offered to handleAdaPush, which shows its own high-priority notification when the data
 * marks the source as ada; any other message goes to the Iterable SDK. Either way the receipt is
 * then reported to CdipAnalytics, tagged with the branch that handled it. A new token is saved
 * through FCMUtil and passed to AppsFlyer and Iterable. The channel built by buildAdaChannel and
 * the builder in sendAdaNotification must use the same channel id.
 */
package com.garvivo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;
import com.garvivo.analytics.CdipAnalytics;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.Severity;

import java.util.Map;

public class MLFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MLFirebaseMsgService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // True means the notification was already shown here, so Iterable must not be given the
        // message as well.
        boolean adaMessageHandled = handleAdaPush(remoteMessage.getData());
        if (adaMessageHandled) {
            Log.d("FCM", "Handled Ada push message.");
        } else {
            IterableFirebaseMessagingService.handleMessageReceived(this, remoteMessage);
        }

        // The catch treats IllegalStateException as analytics not being initialized yet: the event
        // is dropped and a warning goes to Logcat and Embrace instead of the exception escaping
        // the service.
        try {
            CdipAnalytics.get().trackPushReceived(remoteMessage, adaMessageHandled ? "ada" : "iterable");
        } catch (IllegalStateException e) {
            Log.e("CDIP_ANALYTICS", "CdipAnalytics not initialized; dropping pushReceived event (source=" + (adaMessageHandled ? "ada" : "iterable") + ")", e);
            Embrace.getInstance().logMessage(
                    "[CDIP_ANALYTICS] CdipAnalytics not initialized; dropping pushReceived event",
                    Severity.WARNING,
                    Map.of(
                            "source", adaMessageHandled ? "ada" : "iterable",
                            "message", remoteMessage.toString(),
                            "error", e.getMessage()
                    )
            );
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Saved first so FCMUtil.getFcmToken returns the new token to the rest of the app;
        // AppsFlyer uses the same token for uninstall tracking.
        FCMUtil.saveToken(this, token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(this, token);
        //Update Token with Iterable
        IterableFirebaseMessagingService.handleTokenRefresh();
    }

    /**
     * Handles an Ada push notification by constructing and displaying
     * a notification with its title and body.
     *
     * @param message The data of the received push notification.
     * @return Boolean indicating whether or not the push notification was
     *         from ada and handled.
     */
    public boolean handleAdaPush(Map<String,String> message) {
        String source = message.get("source");
        // Only a source value of exactly "ada" (case-sensitive) is handled; a missing key or any
        // other value returns false, so the caller falls back to Iterable.
        if (source == null) return false;

        if (!source.equals("ada")) return false;
        // String.valueOf turns an absent title or body into the text "null" rather than passing
        // null to the builder.
        String title = String.valueOf(message.get("title"));
        String body = String.valueOf(message.get("body"));
        // On Android O and above a notification needs its channel to exist, so the channel is
        // registered again on every Ada push before notifying.
        buildAdaChannel();
        sendAdaNotification(title, body);
        return true;
    }

    /**
     * Create and show a simple notification containing the provided
     * title and message using the built notification channel.
     *
     * @param title String that will be used as the notification title.
     * @param messageBody String that will be used as the notification body.
     */
    private void sendAdaNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every Ada
        // notification; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Must equal the id created in buildAdaChannel; below Android O the id is ignored and
        // setPriority decides how prominently the notification shows.
        String channelId = "1";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.lionhead)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_MAX);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each new Ada push replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Create the "Support Chat" notification channel on Android O and above.
     */
    private void buildAdaChannel() {
        // Notification channels exist only from API 26; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String name = "Support Chat";
            String description = "Notification from Chat Support";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
