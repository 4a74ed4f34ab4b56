package com.renvaria.android.titanconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Test;
import com.renvaria.android.permissionsandsettings.PermissionRequestActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screens' layouts inflate with the views that their code looks up, of the types it casts them to
 * (the ids and classes below are those of the screens' findViewById calls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenLayoutsTest {

    private View inflate(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light_NoActionBar)).inflate(layout, null);
    }

    /** Pairs of id and class: each id is found in root and is of that class. */
    private static void assertViews(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            String name = root.getResources().getResourceEntryName((Integer) idsAndTypes[i]);
            View view = root.findViewById((Integer) idsAndTypes[i]);
            assertNotNull(name, view);
            assertTrue(name + " is a " + view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }

    @Test
    public void screensHaveTheViewsTheirCodeLooksUp() {
        // IdleAlertAcivity
        assertViews(inflate(R.layout.activity_sedentary_alert), R.id.layout_start_time, RelativeLayout.class,
                R.id.tv_start_time, TextView.class, R.id.switch_time_interval, SwitchCompat.class,
                R.id.btn_save, Button.class, R.id.devicesCardView, CardView.class);
        // PhoneNumberFragment (by its numbers) and PhoneNumberFragmentWallet
        assertViews(inflate(R.layout.fragment_enter_number), R.id.top_layout, LinearLayout.class,
                R.id.countryLayout, LinearLayout.class, R.id.mobileNoEditText, EditText.class,
                R.id.sendOtpButton, Button.class, R.id.scrollView, ScrollView.class);
        // BuddiesGoalsAdapter's rows and FitnessCloversFragment
        assertViews(inflate(R.layout.layout_list_buddies), R.id.course_progress_bar, ProgressBar.class,
                R.id.btn_nudge, LinearLayout.class, R.id.profile_image_view, ImageView.class);
        assertViews(inflate(R.layout.fragment_buddy_progress), R.id.clovers_recycler_view, RecyclerView.class,
                R.id.no_data_layout, RelativeLayout.class, R.id.fab_invite, FloatingActionButton.class);
        // ActivityAlarmBindingImpl: its mapper accepts the layout by the root's tag
        View alarm = inflate(R.layout.activity_alarm);
        assertEquals("layout/activity_alarm_0", alarm.getTag());
        assertViews(alarm, R.id.parent_layout, CardView.class, R.id.alarm_1_layout, LinearLayout.class,
                R.id.alarm_switch_1, SwitchCompat.class, R.id.divider_1, View.class);
    }

    @Test
    public void aScreenOfTheBuildRunsOnItsLayout() {
        Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        // no permission is granted here, so the screen asks for them and shows the camera row
        assertEquals("Grant Permissions",
                ((Button) screen.findViewById(R.id.grant_permissions_button)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_camera_permission).getVisibility());
    }

    @Test
    public void dashboardDrawerOpensFromTheStartAndOverlaysStartHidden() {
        View dashboard = inflate(R.layout.activity_base_dashboard);
        assertViews(dashboard, R.id.toolbar, Toolbar.class, R.id.content_frame, LinearLayout.class,
                R.id.dashboard_list, ListView.class, R.id.nested_scroll_view, ScrollView.class);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // DashboardActivity.onBackPressed closes a battery overlay first when one shows
        assertEquals(View.GONE, dashboard.findViewById(R.id.batteryMeizuId).getVisibility());
    }

    @Test
    public void pairingStateLayoutsInflateIntoTheirStub() {
        // WatchPairFragment2 swaps the stub for the layout of the pairing state
        ViewStub stub = inflate(R.layout.fragment_watch_pair_2).findViewById(R.id.connectionState);
        stub.setLayoutResource(R.layout.fragment_pair_find_devices);
        assertViews(stub.inflate(), R.id.rv, RecyclerView.class);
    }
}
