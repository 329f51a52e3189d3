/*
 * Keeps one process-wide instance that remembers where a shared-preferences XML file named after
 * the app package lives, and deletes that file on request. Each outcome is reported to Embrace: a
 * breadcrumb for a missing, deleted or undeletable file, and a warning log if file access throws.
 * initialize must run before cleanup, because cleanup builds its File from the path that
 * initialize stores and the path is null until then.
 */
package com.garvivo.secureStorage;

import android.content.Context;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.Severity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SecureStorage {
    private static final SecureStorage instance = new SecureStorage();
    private static final String FILE_NAME_SUFFIX = "-SecureStorage";
    public static final String OWNER = "Mobile Core";
    public static final String DOMAIN = "SECURE_STORAGE";

    private String sharedPreferencesFilePath;

    public static SecureStorage getInstance() {
        return instance;
    }

    private SecureStorage() { }

    public void initialize(Context context) {
        String fileName = context.getPackageName() + FILE_NAME_SUFFIX;
        String dataDir = context.getApplicationInfo().dataDir + File.separator + "shared_prefs";
        // For a package "a.b" this gives "<dataDir>/shared_prefs/a.b-SecureStorage.xml".
        sharedPreferencesFilePath =  dataDir + File.separator + fileName + ".xml";
    }

    public void cleanup() {
        File encryptedSharedPreferencesFile = new File(sharedPreferencesFilePath);
        try {
            // A missing file is only recorded as a breadcrumb, not treated as an error.
            if (!encryptedSharedPreferencesFile.exists()) {
                Embrace.getInstance().addBreadcrumb(prefixMessageWithDomain("delete: file does not exist."));
                return;
            }
            if (encryptedSharedPreferencesFile.delete()) {
                Embrace.getInstance().addBreadcrumb(prefixMessageWithDomain("delete: file successfully deleted"));
            } else {
                Embrace.getInstance().addBreadcrumb(prefixMessageWithDomain("delete: file failed to be deleted"));
            }
        } catch (SecurityException exception) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("class", DOMAIN);
            properties.put("pod", OWNER);
            Embrace.getInstance().logMessage(prefixMessageWithDomain(exception.getMessage()), Severity.WARNING, properties);
        }
    }

    /**
     * For example, "x" becomes "[SECURE_STORAGE] x".
     */
    public static String prefixMessageWithDomain(String message) {
        return "[" + DOMAIN + "] " + message;
    }
}
