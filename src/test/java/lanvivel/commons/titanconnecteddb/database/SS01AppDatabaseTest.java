/*
 * Opens the SS01AppDatabase singleton for writing, so Room creates the ss01database file and its
 * tables. RoomTestSupport.validate then checks that database against the SS01AppDatabase class.
 */
package lanvivel.commons.titanconnecteddb.database;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.RoomTestSupport;

/**
 * ss01database, the walk, sleep, last sync and device tables of the SS01, MM01 and MM02 watches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SS01AppDatabaseTest {

    @Rule
    public final RoomTestSupport room = new RoomTestSupport();

    @Test
    public void opensCreatesItsTablesAndPassesItsValidation() {
        Context context = RuntimeEnvironment.getApplication();
        // Room opens its database lazily, so asking for the writable database is what makes the
        // file and tables exist before validation.
        SS01AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        // Validation runs against the file name passed here, so it must match the name the
        // database class opens.
        RoomTestSupport.validate(context, SS01AppDatabase.class, "ss01database");
    }
}
