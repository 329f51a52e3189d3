/* Host-side stand-in: the app's install on a device, which grants the install-time permissions that its manifest requests. */
package com.garvivo.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.multidex.MultiDex;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

/**
 * MultiDexApplication installs its secondary dex files when it is attached, before onCreate: on
 * the JVM there are none, and this is where the host grants what a device grants at install
 * (the normal permissions among those the manifest requests; the others stay for the user), on a
 * device that has Play services.
 */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    private static final List<String> NORMAL = List.of(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.NFC,
            "com.google.android.gms.permission.AD_ID");

    @Implementation
    protected static void install(Context context) throws PackageManager.NameNotFoundException {
        Application app = (Application) context;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> granted = new ArrayList<>();
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                if (NORMAL.contains(permission)) granted.add(permission);
            }
        }
        ShadowApplication shadow = Shadow.extract(app);
        shadow.grantPermissions(granted.toArray(new String[0]));
        ShadowPlayServices.install(app);
    }
}
