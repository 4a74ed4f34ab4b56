package com.renvaria.android.titanconnected;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import unnamed.ApiClient;

/**
 * Runs the app as its host would, under Robolectric: a phone with Play services (PlayServicesOnPhone), GPS and Bluetooth on and
 * the manifest's permissions granted; the server stand-in on localhost with the app's base URL pointed at
 * it; the launcher taken from the manifest; and each screen the app opens followed, built from the intent
 * the app sent. The start (AppStart) and the job tests go through it.
 */
public final class AppRun {

    public final Application app;
    public final AppServer server;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private int shots;

    private AppRun() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
        app.getSharedPreferences(ApiClient.BASE_URL_KEY, Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, server.baseUrl()).commit();
        ApiClient.reset();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** A phone with the app installed and the server stand-in running. */
    public static AppRun phone() throws IOException {
        return new AppRun();
    }

    /** Starts the launcher that the manifest names and runs the main looper past its splash delay. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher");
        }
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        Activity launcher = open(main);
        idle(3000);
        return launcher;
    }

    /** Runs the main looper for the given time, as the phone would while the user looks on. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen that {@code from} opened last, built from the intent it sent; null if it opened none. */
    public Activity follow(Activity from) {
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Intent started = shadowOf(from).getNextStartedActivity(); // the same start, also kept in the plain list
        Intent intent = forResult != null ? forResult.intent : started;
        if (intent == null) {
            return null;
        }
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            return null; // a system screen (settings, dialer, ...): the phone's, not the app's
        }
        Intent explicit = new Intent(intent).setComponent(new ComponentName(app, target.activityInfo.name));
        Activity screen = open(explicit);
        if (forResult != null) {
            openers.put(screen, new Object[] {from, forResult.requestCode});
        }
        return screen;
    }

    private final Map<Activity, Object[]> openers = new HashMap<>();

    /** Hands the result that {@code screen} finished with back to the screen that opened it for one. */
    public Activity returnResult(Activity screen) {
        Object[] opener = openers.remove(screen);
        if (opener == null) {
            throw new IllegalStateException(screen + " was not opened for a result");
        }
        ShadowActivity shadow = shadowOf(screen);
        shadowOf((Activity) opener[0]).callOnActivityResult((Integer) opener[1], shadow.getResultCode(), shadow.getResultIntent());
        idle(100);
        return (Activity) opener[0];
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            idle(100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a PNG of the screen to target/screens/ (numbered in the order taken). */
    public File shoot(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Closes every screen it opened and stops the server stand-in. */
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }
}
