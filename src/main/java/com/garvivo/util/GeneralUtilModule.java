/*
 * Exposes one constant, hasSoftKeys, to React Native JavaScript, computed when the bridge calls
 * getConstants. The check compares the display's full physical size with the size available to the
 * app, and treats any gap as space taken by on-screen navigation keys. Without a window manager it
 * instead checks for hardware menu and back keys. With no current activity it assumes soft keys
 * exist.
 */
package com.garvivo.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class GeneralUtilModule extends ReactContextBaseJavaModule {

    public GeneralUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "GeneralUtilModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Evaluated once per getConstants call, so the value reflects whatever activity is current
        // at that moment.
        constants.put("hasSoftKeys", hasSoftKeys());
        return constants;
    }

    private boolean hasSoftKeys()
    {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            // With no activity to measure, the method defaults to reporting soft keys.
            return true;
        }
        boolean hasSoftwareKeys = true;

        if (getCurrentActivity().getWindowManager() != null){

            Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // For example, a real size of 1080x2400 and a usable size of 1080x2270 leave a height
            // gap of 130, so the result is true; equal sizes give false.
            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(currentActivity.getApplicationContext()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // Soft keys are assumed only when the device has neither a permanent menu key nor a
            // back key.
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftwareKeys;
    }
}
