package com.garvivo.JSBridge;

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

/**
 * Exposes a single constant, hasSoftKeys, to JavaScript as "RNAndroidProps".
 */
public class RNAndroidProps extends ReactContextBaseJavaModule {
    private ReactApplicationContext mContext;
    public RNAndroidProps(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNAndroidProps";
    }

    @Override
    public Map<String,Object> getConstants() {
        Map<String,Object> constants = new HashMap<>();
        constants.put("hasSoftKeys", hasSoftKeys());
        return constants;
    }

    /**
     * Helper method to provide information on whether the device has soft keys.
     * @return hasSoftKeys whether the device has soft keys.
     */
    private boolean hasSoftKeys() {
        Activity currentActivity = getCurrentActivity();
        // With no activity to measure, soft keys are assumed to be present.
        if (currentActivity == null) {
            return true;
        }

        if (getCurrentActivity().getWindowManager() != null) {
            Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            // These are the real height/width of the display
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            // These are the displayable height/width of the display
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // We have soft keys only if real height/width is bigger than the displayable height/width
            return (realWidth - displayWidth > 0) || (realHeight - displayHeight > 0);

        } else {
            // Without a window manager this falls back to hardware keys. With no menu key and no
            // back key, navigation must be on screen.
            boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }
}
