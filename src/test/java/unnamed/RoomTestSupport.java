package unnamed;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.app.meizuapp.database.MeizuAppDatabase;

import lanvivel.commons.database.NotificationDatabase;
import lanvivel.commons.titanconnecteddb.database.SS01AppDatabase;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the Room layer. Room's and LiveData's background work runs on a thread of its
 * own that the caller waits for, and what they post to the main thread runs when the test thread
 * (the main one) gets it back, so writes and reads finish before the next line. LiveData values are
 * read by observing them. The database and repository singletons are cleared after each test.
 */
public class RoomTestSupport extends ExternalResource {

    private static final List<Runnable> mainQueue = new ArrayList<>();

    @Override
    protected void before() {
        forgetDatabases(); // an earlier test (an app run) may have left them open on its own files
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                inBackground(runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                if (isMainThread()) {
                    runnable.run();
                } else {
                    synchronized (mainQueue) {
                        mainQueue.add(runnable);
                    }
                }
            }

            @Override
            public boolean isMainThread() {
                return Looper.getMainLooper().getThread() == Thread.currentThread();
            }
        });
    }

    @Override
    protected void after() {
        forgetDatabases();
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private static void forgetDatabases() {
        for (Class<?> singleton : new Class<?>[]{MeizuAppDatabase.class, SS01AppDatabase.class, NotificationDatabase.class,
                SleepRepository.class, WalkRepository.class}) {
            try {
                Field field = singleton.getDeclaredField("instance");
                field.setAccessible(true);
                Object instance = field.get(null);
                if (instance instanceof RoomDatabase) {
                    ((RoomDatabase) instance).close();
                }
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the work on another thread, as the app's background tasks do, and waits for it.
     */
    private static void inBackground(Runnable work) {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runPosted();
        }
    }

    private static void runPosted() {
        while (true) {
            List<Runnable> posted;
            synchronized (mainQueue) {
                if (mainQueue.isEmpty()) {
                    return;
                }
                posted = new ArrayList<>(mainQueue);
                mainQueue.clear();
            }
            for (Runnable runnable : posted) {
                runnable.run();
            }
        }
    }

    public static <T> T valueOf(LiveData<T> data) {
        runPosted();
        final List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        data.observeForever(observer);
        data.removeObserver(observer);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /**
     * Creates the database's file and tables, then opens it again as a version 2 file being
     * brought back to version 1, which makes Room run the database's validateMigration over the
     * stored tables: it throws if one differs from the database's declared tables.
     */
    public static void validate(Context context, Class<? extends RoomDatabase> databaseClass, String name) {
        RoomDatabase created = Room.databaseBuilder(context, databaseClass, name).allowMainThreadQueries().build();
        created.getOpenHelper().getWritableDatabase();
        created.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.setVersion(2);
        file.close();
        RoomDatabase reopened = Room.databaseBuilder(context, databaseClass, name)
                .addMigrations(new Migration(2, 1) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                    }
                })
                .allowMainThreadQueries()
                .build();
        reopened.getOpenHelper().getWritableDatabase();
        reopened.close();
    }
}
