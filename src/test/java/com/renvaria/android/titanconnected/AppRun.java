package com.renvaria.android.titanconnected;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.arch.lifecycle.ViewModelProvider;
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
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;


import org.greenrobot.eventbus.EventBus;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import server.AppServer;
import unnamed.ApiClient;

/**
 * Runs the app as its host would, under Robolectric (with the services it starts): a phone with Play services (PlayServicesOnPhone), GPS and Bluetooth on and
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
        freshProcess();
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
        // The phone's ringtone, which its media player can open (the phone finder rings it).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** The app's packages, whose static state a new process starts without. */
    private static final String[] APP_PACKAGES = {"com.renvaria.", "com.app.meizuapp.", "renvaria.com.", "unnamed.",
            "lanvivel.", "net.veltalio.", "callemex."};

    /**
     * The app as a new process has it: the test JVM keeps the app's classes (and their static state,
     * such as singletons holding the Context of an earlier test) from test to test, so every static
     * field of an app class that its static initializer leaves unset goes back to its default, and
     * an eager singleton is made anew; then the Application's onCreate runs again on that state.
     */
    private void freshProcess() {
        forgetAppState();
        // What the host's own onCreate of this Application, run on an earlier test's singletons, left
        // queued or started (a bind to an earlier test's watch service) goes with that state.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        shadowOf(app).clearStartedServices();
        app.onCreate();
    }

    /** Every static field of an app class back to what its class starts with (also for the tests after a run). */
    private void forgetAppState() {
        try {
            ClassLoader loader = AppRun.class.getClassLoader();
            Method isLoaded = loader.getClass().getMethod("isClassLoaded", String.class);
            for (Class<?> of : new Class<?>[] {app.getClass(), AppRun.class}) {
                Path root = Paths.get(loader.getResource(of.getName().replace('.', '/') + ".class").toURI());
                for (int depth = of.getName().split("\\.").length; depth > 0; depth--) {
                    root = root.getParent(); // the class folder the app's (or the tests') classes were built to
                }
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                        for (String prefix : APP_PACKAGES) {
                            if (name.startsWith(prefix) && name.endsWith(".class")) {
                                name = name.substring(0, name.length() - 6);
                                if ((Boolean) isLoaded.invoke(loader, name)) {
                                    reset(Class.forName(name, false, loader));
                                }
                            }
                        }
                    }
                }
            }
            reset(EventBus.class); // the app bus
            reset(de.greenrobot.event.EventBus.class); // the Meizu watch library's bus (MEvent)
            reset(ViewModelProvider.AndroidViewModelFactory.class); // the arch library's view-model factory (an earlier Application)
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(Class<?> type) throws ReflectiveOperationException, IOException {
        Set<String> initialized = new HashSet<>();
        try (InputStream in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                    return !name.equals("<clinit>") ? null : new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitFieldInsn(int opcode, String owner, String field, String fieldDesc) {
                            if (opcode == Opcodes.PUTSTATIC) {
                                initialized.add(field);
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG);
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            if (!initialized.contains(field.getName())) {
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            } else if (field.getType() == type && field.get(null) != null) {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                field.set(null, constructor.newInstance());
            }
        }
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

    /** Runs the main looper for the given time, as the phone would while the user looks on, and the services the app starts. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // a stop, then a start: the usual restart of a service with a new watch
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** A service of the app, created on its first start (resolved through the manifest), then handed each start. */
    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        if (target == null || !app.getPackageName().equals(target.serviceInfo.packageName)) {
            return; // another app's service
        }
        String name = target.serviceInfo.name;
        ServiceController<? extends Service> service = services.get(name);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
            // what binds to it gets the service's own binder
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, name),
                    new ComponentName(app, name), service.get().onBind(intent));
        }
        service.withIntent(intent).startCommand(0, services.size());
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

    /** Builds the screen the intent names and runs it to the resumed state. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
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
        for (ServiceController<? extends Service> service : services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
        forgetAppState();
    }
}
