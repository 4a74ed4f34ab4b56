/*
 * Lets the user pick the watch's secondary time zone from a searchable list and send it to the
 * watch. onCreate loads the default zones and finds the one matching the saved preference. It
 * passes that index to TimeZoneAdapter and scrolls to it. selectZone records the pick. Save needs
 * a connected watch and a pick: it stores the choice in preferences and band settings, saves an
 * indexed offset, and posts a TIMEZONE1 command. The watch's ResultHolder reply comes back over
 * the EventBus, which closes the progress dialog and opens a success or failure alert.
 */
package com.renvaria.mm02.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import com.renvaria.mm02.bluetooth.MM02BluetoothHandlerService;

import java.util.ArrayList;
import java.util.List;

import com.renvaria.android.titanconnected.R;
import unnamed.Mm02Preferences;
import unnamed.AppUtils;
import unnamed.BandSettingsManager;
import unnamed.CommandPacket;
import unnamed.ConnectionState;
import org.greenrobot.eventbus.EventBus;
import unnamed.Mm02IndexedTimeZone;
import unnamed.NotificationType;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.ResultHolder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TimeZoneInfo;
import unnamed.Prefs;
import unnamed.WatchCommand;
import android.app.AlertDialog;

public class ActivitySecondaryTimeZone extends CloveBaseActivity {

    /**
     * Alias of this, used as the Context inside the anonymous listeners.
     */
    ActivitySecondaryTimeZone activity;
    private List<TimeZoneInfo> zones;
    /**
     * Position in zones of the saved zone, or -1 when there is no match.
     */
    private int initialIndex = -1;
    /**
     * Set by selectZone. While it is -1, save shows a toast instead of sending anything.
     */
    private int selectedIndex = -1;
    /**
     * Chooses the wording of the success message.
     */
    private boolean hasExistingZone = false;
    private ProgressDialog progressDialog;
    /**
     * Raw string given to selectZone. It is what save stores as the preference.
     */
    private String selectedZone;

    @Override
    public String getScreenName() {
        return ActivitySecondaryTimeZone.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mm02_secondary_time_zone);


        activity = ActivitySecondaryTimeZone.this;

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        final SearchView searchView = (SearchView) findViewById(R.id.searchView);
        final RecyclerView zoneRecycler = (RecyclerView) findViewById(R.id.timezoneRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        zoneRecycler.setLayoutManager(layoutManager);

        // Holds the zone string written by the save button on an earlier visit.
        String timeZone = PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, "");

        zones = Mm02Preferences.getInstance(activity).loadDefaultTimeZones(activity);

        for (int i = 0; i < zones.size(); i++) {
            TimeZoneInfo zone = zones.get(i);
            // The comparison ignores case, so a stored value that differs only in letter case
            // still matches.
            if (zone.toString().toLowerCase().equalsIgnoreCase(timeZone)) {
                initialIndex = i;
                break;
            }
        }
        // Gets the saved position, or -1 if none was found.
        final TimeZoneAdapter adapter = new TimeZoneAdapter(activity, initialIndex, zones);
        zoneRecycler.setAdapter(adapter);

        if (initialIndex != -1) {
            hasExistingZone = true;
            // Puts the saved zone at the top of the visible list.
            layoutManager.scrollToPositionWithOffset(initialIndex, 0);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting and each keystroke both re-filter the adapter.
                adapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clears the filter. Returning false lets the SearchView also run its default
                // close behaviour.
                adapter.getFilter().filter(null);
                return false;
            }
        });

        Prefs.getDualTimezone(activity);

        // Subscribes onWatchResponseReceived; onDestroy unsubscribes.
        registerBus();


        Button saveButton = (Button) findViewById(R.id.save_settings);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Hide keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the keyboard is hidden only when the
                // manager exists.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }

                // Saving needs a connected watch. Otherwise only a not-connected toast appears and
                // nothing is stored.
                if (MM02BluetoothHandlerService.getInstance().getConnectionState().getState() == ConnectionState.CONNECTED) {
                    if (selectedIndex == -1) {
                        //No timezone selected to save.
                        CloveBaseActivity.makeCloveToast(activity, getResources().getString(R.string.string_empty_query_timezone_message), 0).show();
                    } else {
                        // Closed when a watch result arrives, or in onStop.
                        progressDialog = AppUtils.showProgressDialog(activity, getResources().getString(R.string.please_wait_string));

                        //Save the selected zone to preferences.
                        PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, selectedZone);
                        // selectedIndex points into the full, unfiltered zones list, because
                        // selectZone searches that list.
                        TimeZoneInfo zone = zones.get(selectedIndex);

                        //Save secondary timezone.
                        BandSettingsModel.DataBean.DualTimeBean dualTimezone = new BandSettingsModel.DataBean.DualTimeBean();

                        BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean timeZoneDetail = new BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean();
                        timeZoneDetail.setCity(zone.getCity());
                        timeZoneDetail.setOffset(zone.getOffset());
                        // The single entry is stored at index 1.
                        timeZoneDetail.setIndex(1);
                        List<BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean> timezones = new ArrayList<>();
                        timezones.add(timeZoneDetail);
                        dualTimezone.setTimeZones(timezones);
                        Prefs.saveDualTimezone(ActivitySecondaryTimeZone.this, dualTimezone);
                        // Uploads after the dual-time entry is saved, so the upload includes it.
                        BandSettingsManager.uploadBandSettings(ActivitySecondaryTimeZone.this);

                        //Save secondary timezone offset.
                        int primaryTzOffset = 0;
                        Mm02IndexedTimeZone tz = new Mm02IndexedTimeZone(primaryTzOffset, zone.getOffset());
                        Mm02Preferences.getInstance(activity).saveTimeZone(tz);
                        Mm02Preferences.getInstance(activity).saveTimeZoneDate();

                        // The reply is expected back as a ResultHolder through
                        // onWatchResponseReceived.
                        EventBus.getDefault().post(new CommandPacket(WatchCommand.TIMEZONE1));

                    }
                } else {
                    CloveBaseActivity.makeCloveToast(ActivitySecondaryTimeZone.this, getString(R.string.watch_not_connected), 0).show();
                }
            }
        });


        // Stops the search field from taking focus when the screen opens.
        searchView.setFocusable(false);
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerBus in onCreate.
        unregisterBus();
    }

    /**
     * Any ResultHolder closes the progress dialog. Only DUAL_TIMEZONE_SUCCESS and
     * DUAL_TIMEZONE_FAILURE open an alert.
     */
    @Subscribe
    public void onWatchResponseReceived(ResultHolder result) {
        AppUtils.dismissProgressDialog(progressDialog, activity);
        if (result.getResult() == NotificationType.DUAL_TIMEZONE_SUCCESS) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Success!");

            // hasExistingZone is true when a saved zone was found on opening. In that case the
            // message names the newly picked city.
            if (!hasExistingZone) {
                alertDialog.setMessage("Secondary Time Zone configured successfully");
            } else {
                alertDialog.setMessage("Secondary Time Zone changed to " + zones.get(selectedIndex).getCity() + " zone");

            }

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                    // On success, OK closes the screen. On failure, OK only dismisses the alert,
                    // so the user can try again.
                    finish();
                }
            });
            // Skipped while finishing, since a dialog cannot be shown on a closing window.
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else if (result.getResult() == NotificationType.DUAL_TIMEZONE_FAILURE) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle("Failed!");
            alertDialog.setMessage("Failed to configure Secondary Time Zone");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                }
            });

            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Takes the first zone whose string matches city, ignoring case. Example: "paris" matches the
     * entry "Paris". With no match, selectedIndex keeps its earlier value while selectedZone takes
     * the new string.
     */
    public void selectZone(String city) {
        selectedZone = city;
        for (int i = 0; i < zones.size(); i++) {
            TimeZoneInfo zone = zones.get(i);
            if (zone.toString().toLowerCase().equalsIgnoreCase(city)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a still-open progress dialog so it does not outlive the visible screen.
        AppUtils.dismissProgressDialog(progressDialog, activity);

    }
}
