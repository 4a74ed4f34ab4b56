/*
 * Feeds a directions JSON answer through RouteTask's parseJson and drawRoute against a real map
 * fragment, then checks what lands on the map and in a text view. Each test attaches a
 * SupportMapFragment to an activity, waits for its map through getMapAsync, then hands that map
 * and a TextView to RouteTask.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A directions answer is drawn on the panic map as the route's line, and its duration and distance are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteTaskTest {

    /**
     * One route with one leg and one step. The first test expects the step's points string to give
     * three points, and the leg's duration and distance texts to form the info line.
     */
    private static final String DIRECTIONS = "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"4.2 km\"},"
            + "\"duration\":{\"text\":\"15 mins\"},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}";

    /**
     * Set by the map-ready callback, so it stays null until the main looper has run that callback.
     */
    private GoogleMap map;

    @Test
    public void theRouteOfTheDirectionsIsDrawnOnTheMap() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // commitNow attaches the fragment at once, so its map can be asked for on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Runs the pending main-thread work, including the map-ready callback. Without it, map
        // would still be null when RouteTask is built.
        shadowOf(Looper.getMainLooper()).idle();
        TextView info = new TextView(activity);

        RouteTask task = new RouteTask(map, info);
        // The asserts read the map straight after this call, so drawRoute is expected to add the
        // line before it returns.
        task.drawRoute(task.parseJson(DIRECTIONS));

        Polyline route = map.getPolylines().get(0);
        assertEquals(3, route.getPoints().size());
        assertEquals(new LatLng(38.5, -120.2), route.getPoints().get(0));
        assertEquals(new LatLng(43.252, -126.453), route.getPoints().get(2));
        assertEquals(Color.BLUE, route.getColor());
        // Duration comes first, then distance in brackets: "15 mins" and "4.2 km" give "15 mins
        // (4.2 km)".
        assertEquals("15 mins (4.2 km)", info.getText().toString());
    }

    /** A directions answer without any route leaves the panic map without a line instead of crashing. */
    @Test
    public void aDirectionsAnswerWithoutRoutesDrawsNothing() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        RouteTask task = new RouteTask(map, new TextView(activity));
        // An empty routes array with the ZERO_RESULTS status. drawRoute must take the parsed
        // result without throwing and without adding a line.
        task.drawRoute(task.parseJson("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}"));

        assertEquals(0, map.getPolylines().size());
    }
}
