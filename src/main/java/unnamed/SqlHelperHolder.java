/*
 * Adapts SQLiteOpenHelper to the DatabaseProvider interface and hands out one SqlDatabase wrapper
 * for each open database. The wrapper sits in a one-element array that OpenHelper shares with its
 * corruption handler. getDatabase and every lifecycle hook go through wrap, so the callback sees
 * one wrapper until close clears it.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqlHelperHolder implements DatabaseProvider {

    private final SqlHelperHolder.OpenHelper helper;

    SqlHelperHolder(Context context, String name, DatabaseProvider.OpenCallback callback) {
        helper = createHelper(context, name, callback);
    }

    private SqlHelperHolder.OpenHelper createHelper(Context context, String name, DatabaseProvider.OpenCallback callback) {
        // The array is created before the helper so the anonymous error handler can read the
        // wrapper later; that handler must be handed to super before any field is set.
        SqlDatabase[] wrappers = new SqlDatabase[1];
        return new SqlHelperHolder.OpenHelper(context, name, wrappers, callback);
    }

    @Override
    public DbConnection getDatabase() {
        return helper.getWritable();
    }

    @Override
    public void close() {
        helper.close();
    }

    static class OpenHelper extends SQLiteOpenHelper {

        final SqlDatabase[] wrappers;
        final DatabaseProvider.OpenCallback callback;

        OpenHelper(Context context, String name, SqlDatabase[] wrappers, DatabaseProvider.OpenCallback callback) {
            // callback.version is the schema version that decides whether onCreate, onUpgrade or
            // onDowngrade runs.
            super(context, name, null, callback.version, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase db) {
                    // Corruption reported before any wrapper exists is not passed on to the
                    // callback.
                    SqlDatabase backend = wrappers[0];
                    if (backend != null) {
                        callback.onCorruption(backend);
                    }
                }

            });
            this.callback = callback;
            this.wrappers = wrappers;
        }

        /**
         * getWritableDatabase runs onConfigure, then the create, upgrade or downgrade hook, then
         * onOpen on first open, so the wrapper returned here is the one those hooks received.
         */
        DbConnection getWritable() {
            return wrap(super.getWritableDatabase());
        }

        SqlDatabase wrap(SQLiteDatabase implementation) {
            if (wrappers[0] == null) {
                wrappers[0] = new SqlDatabase(implementation);
            }
            return wrappers[0];
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            callback.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            callback.onConfigure(wrap(db));
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            callback.onOpen(wrap(db));
        }

        @Override
        public synchronized void close() {
            super.close();
            // The slot is reset after closing, so the next getWritable wraps the newly opened
            // database instead of the closed one.
            wrappers[0] = null;
        }

    }

}
