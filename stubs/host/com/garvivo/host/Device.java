/* Host-side stand-in: the phone the start plays, its launcher's widgets, accelerometer, media store, telephony and messaging app. */
package com.garvivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephony;

/**
 * A phone with an accelerometer, NFC, telephony and a messaging app that composes {@code smsto:}
 * messages, whose launcher places the app's widgets on its home screen. Each line of the start
 * that plays the device has its method here.
 */
public final class Device {
    private final Application app;
    private final AppWidgetManager widgets;
    private final Map<Integer, ComponentName> placed = new LinkedHashMap<>();
    /** The view each placed widget showed when last printed. */
    private final Map<Integer, View> shown = new LinkedHashMap<>();
    /** Widgets that were sent an update and are not printed since. */
    private final Set<Integer> updating = new LinkedHashSet<>();

    public Device(Application app) {
        this.app = app;
        // A device has an ANDROID_ID (the widget requests carry and sign it); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PackageManager packages = app.getPackageManager();
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ComponentName composer = new ComponentName("com.example.messaging", "com.example.messaging.ComposeActivity");
        shadowOf(packages).addActivityIfNotPresent(composer);
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        shadowOf(packages).addIntentFilterForActivity(composer, smsto);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(composer.getPackageName());

        widgets = AppWidgetManager.getInstance(app);
        // A launcher draws each update anew, so a redrawn widget is a new view.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // Robolectric registers the manifest's receivers by their actions and hands an explicit
        // broadcast to each whose action matches; the system hands it to the named component
        // alone. One receiver takes the widget updates and passes each to the provider it names.
        Map<String, BroadcastReceiver> providers = new LinkedHashMap<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                providers.put(wrapper.broadcastReceiver.getClass().getName(), wrapper.broadcastReceiver);
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BroadcastReceiver provider = intent.getComponent() == null ? null
                        : providers.get(intent.getComponent().getClassName());
                if (provider == null) return;
                for (int id : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) updating.add(id);
                provider.setPendingResult(goAsync());
                provider.onReceive(context, intent);
            }
        }, new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE), Context.RECEIVER_EXPORTED);
    }

    /**
     * The home screen: the launcher places each of the app's widgets once, which the system
     * updates through its provider; prints every widget's texts and the links its clicks open.
     */
    public String widgets() throws InterruptedException {
        if (placed.isEmpty()) {
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
            for (ResolveInfo provider : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
                ComponentName component = new ComponentName(app, provider.activityInfo.name);
                int id = placed.size() + 1;
                placed.put(id, component);
                shadowOf(widgets).bindAppWidgetId(id, component);
                app.sendBroadcast(new Intent(update).setComponent(component)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            }
        }
        redraw();
        return show(placed.keySet());
    }

    /** The widgets that were sent an update since they were last printed (RNWidget's broadcasts), once redrawn. */
    public String redrawnWidgets() throws InterruptedException {
        return show(redraw());
    }

    /** Turns the main looper until each widget sent an update has redrawn (20 s at most). */
    private List<Integer> redraw() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !updating.stream().allMatch(id -> view(id) != shown.get(id)));
        List<Integer> redrawn = new ArrayList<>(updating);
        updating.clear();
        return redrawn;
    }

    private View view(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    private String show(Iterable<Integer> ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            View view = view(id);
            shown.put(id, view);
            List<String> texts = new ArrayList<>();
            Set<String> links = new LinkedHashSet<>();
            if (view != null) read(view, texts, links);
            text.append("widget ").append(id).append(' ').append(placed.get(id).getShortClassName())
                    .append(": ").append(view == null ? "(not drawn)" : texts).append(" opens ").append(links)
                    .append('\n');
        }
        return text.toString();
    }

    /** Collects the texts of the visible views, and clicks each clickable one to see the link it opens. */
    private void read(View view, List<String> texts, Set<String> links) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (opened != null) links.add(opened.getDataString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), texts, links);
            }
        }
    }

    /**
     * A shake of the phone, held upright, from side to side for a second: the accelerometer reads
     * {@code strength} m/s² (30 unless given) to and fro along x, with gravity along y, at the rate
     * the UI asks for.
     */
    public void shake(String strength) {
        float a = strength.isEmpty() ? 30 : Float.parseFloat(strength);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .setValues(new float[] {i % 2 == 0 ? a : -a, SensorManager.GRAVITY_EARTH, 0f}).build());
        }
    }

    /** A screenshot: the system saves it as a new image in the media store, whose observers hear of it. */
    public String screenshot() {
        ContentValues image = new ContentValues();
        String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png";
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        image.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots/");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The media provider notifies the observers of each image it adds; Robolectric's resolver
        // keeps the row and notifies no one.
        app.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idle();
        return "screenshot: " + uri + " " + image.get(MediaStore.Images.Media.RELATIVE_PATH) + name;
    }
}
