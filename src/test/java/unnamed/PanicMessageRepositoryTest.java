/*
 * Adds two panic alerts to the PanicMessageRepository singleton, looks one up by code and removes
 * the other. It then reads the raw preference string and parses it as a SharedLocation array.
 * latestPanicId should follow the alerts still stored: P-2 after both adds and P-1 once P-2 is
 * removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Panic alerts are kept by their panic code, the key CloveNetService looks them up and ends them
 * with, and are stored as JSON that reads back whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PanicMessageRepositoryTest {

    @Test
    public void alertsAreFoundAndEndedByTheirPanicCode() {
        Context context = RuntimeEnvironment.getApplication();
        // Each call takes the context, as the alerts are kept in shared preferences.
        PanicMessageRepository repository = PanicMessageRepository.getInstance();
        // Both alerts share one receipt time, so time alone cannot make P-2 the latest.
        long receivedAt = 1700000000000L;
        repository.add(context, new SharedLocation("12.97", "77.59", "P-1", "u-7", "Asha Rao", false, receivedAt, ""));
        repository.add(context, new SharedLocation("12.90", "77.50", "P-2", "u-8", "Ravi", true, receivedAt, ""));

        SharedLocation found = repository.find(context, "P-1");
        assertEquals("Asha Rao", found.getName());
        assertEquals("u-7", found.getUserId());
        assertEquals("P-2", repository.latestPanicId(context));
        assertEquals(2, repository.count(context));

        repository.remove(context, "P-2");
        assertNull(repository.find(context, "P-2"));
        assertEquals("P-1", repository.latestPanicId(context));

        // The preference file and key are read directly to check the stored form; after the
        // removal only P-1 is left, at index 0.
        String stored = context.getSharedPreferences("clove-panic-preferences", Context.MODE_PRIVATE)
                .getString("clove-panic", null);
        SharedLocation reloaded = new Gson().fromJson(stored, SharedLocation[].class)[0];
        assertEquals("12.97", reloaded.getLatitude());
        assertEquals("77.59", reloaded.getLongitude());
        assertEquals("P-1", reloaded.getPanicCode());
    }
}
