/*
 * Stores and reads string values by key and group name for JavaScript, using a backend chosen on
 * each call by the useAndroidSharedPreferences option. With the option true, the group name
 * selects a private SharedPreferences file and the key is an entry in it. Otherwise, each key is a
 * file named key + ".json" in a directory named after the group under external storage. Because
 * that path is built from caller strings, both methods use canonical paths to check that the group
 * directory lies inside external storage and the file lies inside the group directory before
 * touching disk.
 */
package com.garvivo.JSBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class RNSharedGroupPreferencesModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private static final String USE_ANDROID_SHARED_PREFERENCES = "useAndroidSharedPreferences";
    private static final String READ_ERROR = "READ_ERROR";
    private static final String WRITE_ERROR = "WRITE_ERROR";

    public RNSharedGroupPreferencesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    private SharedPreferences getSharedPreferences(String groupName) {
        // The group name is used as the preferences file name.
        return this.reactContext.getApplicationContext().getSharedPreferences(groupName, Context.MODE_PRIVATE);
    }

    private String generateAppGroupPath(String groupName) {
        // Group "shared" with key "token" leads to <external storage>/shared/token.json.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + groupName;
    }

    private String generateFileName(String key) {
        return key + ".json";
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a base of /sdcard and a file of
     * /sdcard/../etc gives /etc and returns false. The separator suffix stops a sibling such as
     * /sdcard2 from matching /sdcard, while equal paths count as within. getCanonicalPath can
     * throw IOException, which the callers turn into READ_ERROR or WRITE_ERROR.
     */
    private boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    @Override
    public String getName() {
        return "RNSharedGroupPreferences";
    }

    @ReactMethod
    public void getItem(String key, String groupName, ReadableMap options, Promise promise) {
        // A missing option, or false, takes the file branch.
        if (options.hasKey(USE_ANDROID_SHARED_PREFERENCES) && options.getBoolean(USE_ANDROID_SHARED_PREFERENCES)) {
            SharedPreferences sharedPreferences = getSharedPreferences(groupName);
            // A missing key resolves null instead of rejecting.
            promise.resolve(sharedPreferences.getString(key, null));
        } else {
            String fileName = generateFileName(key);
            String filePath = generateAppGroupPath(groupName) + "/" + fileName;
            try {
                File file = new File(filePath);
                File groupDir = new File(generateAppGroupPath(groupName));
                // The first check rejects a group name that escapes external storage, and the
                // second rejects a key such as "../other" that escapes the group directory.
                if (!isWithin(Environment.getExternalStorageDirectory(), groupDir) || !isWithin(groupDir, file)) {
                    promise.reject(READ_ERROR, "Invalid key or group name");
                    return;
                }
                FileInputStream fileIn = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileIn);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                int c;
                StringBuilder stringBuilder = new StringBuilder();
                // A missing file rejects with READ_ERROR.
                while ((c = bufferedReader.read()) != -1) {
                    // Reads one char at a time using the default charset and returns the text as
                    // is, with no JSON parsing despite the .json name.
                    stringBuilder.append((char) c);
                }
                bufferedReader.close();
                String data = stringBuilder.toString();

                promise.resolve(data);
            } catch (IOException e) {
                e.printStackTrace();
                promise.reject(READ_ERROR, e.getMessage());
            }
        }
    }

    @ReactMethod
    public void setItem(String key, String value, String groupName, ReadableMap options, Promise promise) {
        if (options.hasKey(USE_ANDROID_SHARED_PREFERENCES) && options.getBoolean(USE_ANDROID_SHARED_PREFERENCES)) {
            SharedPreferences sharedPreferences = getSharedPreferences(groupName);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // apply writes to disk asynchronously, so the promise resolves before the value is
            // persisted; reads in this process already see it through the in-memory preferences.
            editor.apply();
            promise.resolve(null);
        } else {
            String basePath = generateAppGroupPath(groupName) + "/";
            try {
                File directory = new File(basePath);
                String fileName = generateFileName(key);
                File fileWithinDir = new File(directory, fileName);
                if (!isWithin(Environment.getExternalStorageDirectory(), directory) || !isWithin(directory, fileWithinDir)) {
                    promise.reject(WRITE_ERROR, "Invalid key or group name");
                    return;
                }
                // mkdir creates only the last path level and its result is ignored; if the
                // directory is missing, the stream below throws and the call rejects with
                // WRITE_ERROR.
                directory.mkdir();

                // Returns false without error when the file already exists; the stream below
                // truncates and overwrites it either way.
                fileWithinDir.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(fileWithinDir);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                // Written with the default charset; a null value is written as the text "null", as
                // Writer.append does for null.
                outputStreamWriter.append(value);
                outputStreamWriter.close();
                fileOutputStream.close();
                promise.resolve(null);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(WRITE_ERROR, e.getMessage());
            }
        }
    }
}
