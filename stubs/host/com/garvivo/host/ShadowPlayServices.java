/* Host-side stand-in: Play services on the device (com.google.android.gms) and their advertising-id service, which hands apps the device's advertising id and its "limit ad tracking" setting. */
package com.garvivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * {@link #install} puts Play services and the Play Store on the device and answers the advertising-id
 * service's binding ({@code com.google.android.gms.ads.identifier.service.START}) with its binder: call 1 gives
 * the id, call 2 the setting. Play services' signature is Google's, which the host cannot make, so the
 * availability check that verifies it takes the installed package as Play services when it is new enough.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {
    private static final String PACKAGE = "com.google.android.gms";
    private static final String SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** The device's advertising id, made once for the run. */
    private static final String AD_ID = UUID.randomUUID().toString();
    /** The device's "limit ad tracking" setting: off on each new device. */
    public static volatile boolean limitAdTracking;

    static void install(Application app) {
        limitAdTracking = false;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String name : new String[] {PACKAGE, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.setLongVersionCode(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            packages.installPackage(info);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(PACKAGE),
                new ComponentName(PACKAGE, "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdService());
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return info.getLongVersionCode() >= minApkVersion
                    ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static final class AdvertisingIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(SERVICE);
            reply.writeNoException();
            if (code == 1) reply.writeString(AD_ID);
            else reply.writeInt(limitAdTracking ? 1 : 0);
            return true;
        }
    }
}
