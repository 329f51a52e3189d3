/*
 * Stores the latest push token in the app's default shared preferences under one key and reads it
 * back; getFcmToken returns null until saveToken has run.
 */
package com.garvivo;

import android.content.Context;
import android.preference.PreferenceManager;

public class FCMUtil {
    private static final String FCM_TOKEN = "fcm_token";
    public static void saveToken(Context context, String token){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FCM_TOKEN, token).apply();
    }

    public static String getFcmToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN, null);
    }
}
