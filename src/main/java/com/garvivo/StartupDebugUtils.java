package com.garvivo;

import java.sql.Timestamp;

/**
 * Startup timing hooks; both methods do nothing in this build.
 */
public class StartupDebugUtils {
    /**
     * Not read by either method shown here.
     */
    private static final boolean STARTUP_DEBUG_LOGS_ENABLED = false;

    ///region ------------------------- public api -------------------------
    public static Timestamp logTimestamp(String tag) {
        // Always returns null, so logTimespan callers receive null timestamps.
        return null;
    }

    public static void logTimespan(Timestamp start, Timestamp end, String tag) {
    }
    ///endregion ------------------------- public api -------------------------
}
