/*
 * Lets the user choose a secondary time zone from a searchable list and send it to the connected
 * watch. onCreate loads the default zone list, marks the entry whose text matches the saved value,
 * and filters the adapter as the user types. selectTimeZone records the chosen text and its index
 * in the full list. Tapping done checks the connection and the selection, stores the choice,
 * uploads band settings and posts a device request on EventBus. The watch's reply arrives as an
 * AlertSetting event, which closes the progress dialog and shows a success or failure dialog.
 */
package com.renvaria.mm01.ui.activities;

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

import com.renvaria.mm01.bluetooth.MM01BluetoothHandlerService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertSetting;
import unnamed.AlertType;
import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.ConnectionState;
import unnamed.DeviceCommand;
import unnamed.DeviceRequest;
import org.greenrobot.eventbus.EventBus;
import unnamed.IndexedTimeZone;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceUtils;
import unnamed.PreferencesManager;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TimeZoneAdapter;
import unnamed.TimeZoneEntry;
import unnamed.Prefs;
import unnamed.BandSettingsManager;
import android.app.AlertDialog;

public class ActivitySecondaryTimeZone extends CloveBaseActivity {


    /**
     * Alias of this activity, used inside anonymous listeners where a plain this would refer to
     * the listener.
     */
    ActivitySecondaryTimeZone activity;
    /**
     * Text of the last entry passed to selectTimeZone; on done it is written to preferences as the
     * saved choice.
     */
    private String selectedTimeZone;
    private ProgressDialog progressDialog;
    private List<TimeZoneEntry> timeZones;
    /**
     * Index in timeZones of the entry matching the saved preference, or -1 if none matched; the
     * adapter receives it as the initially marked row.
     */
    private int initialPosition = -1;
    /**
     * Set only by selectTimeZone, never from initialPosition, so a preselected saved zone alone
     * does not allow saving.
     */
    private int selectedPosition = -1;
    /**
     * True when a saved zone was found at start; this makes the success message name the newly
     * chosen city.
     */
    private boolean initialSelected = false;

    @Override
    public String getScreenName() {
        return ActivitySecondaryTimeZone.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mm01_secondary_time_zone);
        activity = this;
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final SearchView searchView = (SearchView) findViewById(R.id.searchView);
        final RecyclerView timezoneRecyclerView = (RecyclerView) findViewById(R.id.timezoneRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        timezoneRecyclerView.setLayoutManager(linearLayoutManager);

        String selectedCity = PreferenceUtils.getValue(activity, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, "");

        timeZones = PreferencesManager.getInstance(activity).loadDefaultTimeZones(activity);

        // Each entry's toString is compared with the saved text, ignoring case, and the first
        // match wins.
        for (int i = 0; i < timeZones.size(); i++) {
            if (timeZones.get(i).toString().toLowerCase().equalsIgnoreCase(selectedCity)) {
                initialPosition = i;
                break;
            }
        }

        final TimeZoneAdapter adapter = new TimeZoneAdapter(activity, initialPosition, timeZones);
        timezoneRecyclerView.setAdapter(adapter);
        if (initialPosition != -1) {
            initialSelected = true;
            // Scrolls the saved zone to the top of the list; with no match, the list stays at its
            // start.
            linearLayoutManager.scrollToPositionWithOffset(initialPosition, 0);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every keystroke refilter the adapter, so the visible rows update
                // while the user types.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // A null constraint clears the filter, and returning false lets SearchView carry
                // out its default close handling.
                adapter.getFilter().filter(null);
                return false;
            }
        });

        Prefs.getDualTimezone(activity);

        // Registered here and unregistered in onDestroy, so watch replies reach this screen for as
        // long as it exists.
        registerBus();

        Button doneButton = (Button) findViewById(R.id.save_settings);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened by the search field before any message or dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                // Nothing is stored or sent unless the watch is connected at the moment of the
                // tap.
                if (MM01BluetoothHandlerService.getInstance().getConnectionState().getState() != ConnectionState.CONNECTED) {
                    CloveBaseActivity.makeCloveToast(ActivitySecondaryTimeZone.this, getString(R.string.watch_not_connected), 0).show();
                    return;
                }

                // The user must pick an entry after opening the screen, because only that sets
                // selectedPosition.
                if (selectedPosition == -1) {
                    CloveBaseActivity.makeCloveToast(activity, getResources().getString(R.string.string_empty_query_timezone_message), 0).show();
                    return;
                }

                // The dialog stays up until onWatchResponseReceived or onStop dismisses it.
                progressDialog = AppUtils.showProgressDialog(activity, getResources().getString(R.string.please_wait_string));
                PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION, selectedTimeZone);
                // selectedPosition indexes the full timeZones list rather than the filtered rows,
                // because selectTimeZone searches timeZones.
                TimeZoneEntry timeZoneEntry = timeZones.get(selectedPosition);

                BandSettingsModel.DataBean.DualTimeBean dualTimeBean = new BandSettingsModel.DataBean.DualTimeBean();
                BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean timeZonesBean = new BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean();
                timeZonesBean.setCity(timeZoneEntry.getCity());
                timeZonesBean.setOffset(timeZoneEntry.getOffset());
                // The chosen city and offset go in as the only entry of the dual-time list, with
                // index 1.
                timeZonesBean.setIndex(1);
                List<BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean> dualTimeBeanList = new ArrayList<>();
                dualTimeBeanList.add(timeZonesBean);
                dualTimeBean.setTimeZones(dualTimeBeanList);

                Prefs.saveDualTimezone(ActivitySecondaryTimeZone.this, dualTimeBean);
                BandSettingsManager.uploadBandSettings(ActivitySecondaryTimeZone.this);

                // The offset is also saved as an indexed time zone along with the save date. The
                // TIMEZONE1 request is then posted for whichever subscriber sends device commands.
                IndexedTimeZone timeZone = new IndexedTimeZone(0, timeZoneEntry.getOffset());
                PreferencesManager.getInstance(activity).saveTimezone(timeZone);
                PreferencesManager.getInstance(activity).saveTimezoneDate();
                EventBus.getDefault().post(new DeviceRequest(DeviceCommand.TIMEZONE1));
            }
        });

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
        unregisterBus();
    }

    @Subscribe
    public void onWatchResponseReceived(final AlertSetting alertSetting) {

        // Every AlertSetting event closes the progress dialog, even one of another alert type,
        // which then shows no dialog.
        AppUtils.dismissProgressDialog(progressDialog, activity);

        if (alertSetting.getAlertType() == AlertType.DUAL_TIMEZONE_SUCCESS) {

            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            alertDialog.setTitle("Success!");
            // Example: if the screen opened with a saved zone and the user picked Tokyo, the
            // message reads "changed to Tokyo zone"; without a saved zone, the generic text is
            // shown.
            if (!initialSelected)
                alertDialog.setMessage("Secondary Time Zone configured successfully");
            else
                alertDialog.setMessage("Secondary Time Zone changed to " + timeZones.get(selectedPosition).getCity() + " zone");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            // Only the success dialog closes the screen after OK; after a failure
                            // the user stays here and can try again.
                            finish();
                        }
                    });
            // The dialog is not shown while the activity is finishing, so it does not open over a
            // closing screen.
            if (!isFinishing()) alertDialog.show();
        } else if (alertSetting.getAlertType() == AlertType.DUAL_TIMEZONE_FAILURE) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            alertDialog.setTitle("Failed!");
            alertDialog.setMessage("Failed to configure Secondary Time Zone");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            if (!isFinishing()) alertDialog.show();
        }

    }


    /**
     * Keeps the chosen text and stores the index of the first entry whose toString matches it,
     * ignoring case. If nothing matches, selectedPosition keeps its earlier value, which is -1 at
     * first.
     */
    public void selectTimeZone(String selectedCity) {
        selectedTimeZone = selectedCity;

        for (int i = 0; i < timeZones.size(); i++) {
            if (timeZones.get(i).toString().toLowerCase().equalsIgnoreCase(selectedCity)) {
                selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the progress dialog when the screen leaves view, so it is not left showing. A
        // reply that arrives later is still received while the screen is registered.
        AppUtils.dismissProgressDialog(progressDialog, activity);
    }
}
