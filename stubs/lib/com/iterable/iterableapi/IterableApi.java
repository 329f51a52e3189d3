/* Stand-in for the Iterable SDK's entry point (not served here): keeps the user, its settings and in-app state. */
package com.iterable.iterableapi;

import android.content.Context;

public class IterableApi {
    private static final IterableApi sharedInstance = new IterableApi();

    Context context;
    String apiKey;
    IterableConfig config;
    String email;
    private final IterableInAppManager inAppManager = new IterableInAppManager();

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sharedInstance.context = context.getApplicationContext();
        sharedInstance.apiKey = apiKey;
        sharedInstance.config = config;
    }

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    /**
     * This only stores the email; the real SDK also switches its session to that user.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public IterableInAppManager getInAppManager() {
        if (apiKey == null) {
            throw new RuntimeException("IterableApi must be initialized before calling getInAppManager(). "
                    + "Make sure you call IterableApi#initialize() in Application#onCreate");
        }
        return inAppManager;
    }

    public IterableConfig getConfig() {
        return config;
    }
}
