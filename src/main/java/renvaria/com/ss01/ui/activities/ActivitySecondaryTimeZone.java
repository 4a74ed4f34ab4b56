/*
 * Lets the user choose a secondary city timezone from a searchable list and sends it to the watch.
 * onCreate builds the default city list, preselects and scrolls to any stored choice, wires the
 * search box to the adapter filter and registers on the event bus. setSelectedTimeZone records a
 * chosen zone name and its list index. If the watch is connected, the save button stores that
 * choice, uploads band settings, saves a timezone record and posts a TIMEZONE1 calibration
 * command. A DataHolder event then dismisses the progress dialog and shows a success dialog that
 * closes the screen, or a failure dialog.
 */
package renvaria.com.ss01.ui.activities;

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
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.BandSettingsModel;

import renvaria.com.ss01.bluetooth.SS01BluetoothHandlerService;

import java.util.ArrayList;
import java.util.List;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.CalibrationAction;
import unnamed.CalibrationCommand;
import unnamed.CityTimeZone;
import unnamed.ConnectionState;
import unnamed.DataHolder;
import unnamed.CloveCommonPreferenceKey;
import unnamed.PreferenceStore;
import unnamed.PreferenceUtils;
import unnamed.SyncResult;
import org.greenrobot.eventbus.Subscribe;
import unnamed.Ss01TimeZoneAdapter;
import unnamed.TimezoneRecord;
import unnamed.BandSettingsManager;
import unnamed.Prefs;
import org.greenrobot.eventbus.EventBus;
import android.app.AlertDialog;

public class ActivitySecondaryTimeZone extends CloveBaseActivity {
    /**
     * Name passed to setSelectedTimeZone, written to preferences on save even if it matched no
     * list entry.
     */
    private String selectedTimeZone;
    ActivitySecondaryTimeZone activity;
    private List<CityTimeZone> timeZones;
    @Override
    public String getScreenName() {
        return ActivitySecondaryTimeZone.class.getSimpleName();
    }

    private ProgressDialog progressDialog;
    /**
     * Index of the stored zone in timeZones, or -1 when none matched; given to the adapter as its
     * initial selection.
     */
    private int selectedIndex = -1;
    /**
     * Index of the zone chosen on this screen, or -1 until setSelectedTimeZone finds a match;
     * while -1, save only shows a toast.
     */
    private int pendingIndex = -1;
    /**
     * True when a stored zone was found in onCreate; chooses the "configured" or "changed to"
     * wording of the success message.
     */
    private boolean wasPreselected = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_time_zone);
        activity = this;

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        SearchView searchView = findViewById(R.id.searchView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.timezoneRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Reads the zone name that the save button stores under SECONDARY_TIMEZONE_POSITION, or an
        // empty default.
        String primaryTimezoneId = PreferenceUtils.getValue(activity,CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION,"");
        timeZones = PreferenceStore.getInstance(activity).buildDefaultTimezones(activity);
        for (int i = 0; i < timeZones.size(); i++) {
            CityTimeZone timeZone = timeZones.get(i);
            // Compares CityTimeZone.toString() with the stored name ignoring case, so the
            // toLowerCase call does not change the result; the first match wins.
            if (timeZone.toString().toLowerCase().equalsIgnoreCase(primaryTimezoneId)) {
                selectedIndex = i;
                break;
            }
        }

       Ss01TimeZoneAdapter adapter = new Ss01TimeZoneAdapter(activity, selectedIndex, timeZones);
        recyclerView.setAdapter(adapter);

        if (selectedIndex != -1) {
            wasPreselected = true;
            // Puts the preselected row at the top of the list.
            linearLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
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
                // Returning false lets the SearchView also run its default close behaviour after
                // the filter is reset with null.
                adapter.getFilter().filter(null);
                return false;
            }
        });

        Prefs.getDualTimezone(activity);

        registerEventBus();


        Button saveSettignsButton = findViewById(R.id.save_settings);
        saveSettignsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard opened by the search box before any toast or dialog appears.
                InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null){
                    inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
                }


                // Requires the Bluetooth handler service instance to exist; only a CONNECTED state
                // proceeds, any other shows the not-connected toast.
                if (SS01BluetoothHandlerService.getInstance().getConnectionState().getState() == ConnectionState.CONNECTED) {
                    if(pendingIndex == -1){
                        CloveBaseActivity.makeCloveToast((activity),getResources().getString(R.string.string_empty_query_timezone_message),Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = AppUtils.showProgressDialog(activity,
                                getResources().getString(R.string.please_wait_string));
                        // Stores the raw name so onCreate can preselect it next time the screen
                        // opens.
                        PreferenceUtils.saveValue(activity, CloveCommonPreferenceKey.SECONDARY_TIMEZONE_POSITION,selectedTimeZone);
                        CityTimeZone chosenTimeZone = timeZones.get(pendingIndex);
                        // Builds a dual-time bean with one entry at index 1 holding the chosen
                        // city and offset, saves it and uploads band settings.
                        BandSettingsModel.DataBean.DualTimeBean dualTimeBean = new BandSettingsModel.DataBean.DualTimeBean();
                        BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean timeZonesBean = new BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean();
                        timeZonesBean.setCity(chosenTimeZone.getCity());
                        timeZonesBean.setOffset(chosenTimeZone.getOffset());
                        timeZonesBean.setIndex(1);
                        List<BandSettingsModel.DataBean.DualTimeBean.TimeZonesBean> timeZonesBeanArrayList = new ArrayList<>();
                        timeZonesBeanArrayList.add(timeZonesBean);
                        dualTimeBean.setTimeZones(timeZonesBeanArrayList);
                        Prefs.saveDualTimezone(ActivitySecondaryTimeZone.this,dualTimeBean);
                        BandSettingsManager.uploadBandSettings(ActivitySecondaryTimeZone.this);

                        // Also stores a TimezoneRecord with id 0 and the chosen offset and marks
                        // it saved, then posts TIMEZONE1. The progress dialog stays up until
                        // onWatchResponseReceived or onStop dismisses it.
                        TimezoneRecord record = new TimezoneRecord(0, chosenTimeZone.getOffset());
                        PreferenceStore.getInstance(activity).saveTimezone(record);
                        PreferenceStore.getInstance(activity).markTimezoneSaved();
                        EventBus.getDefault().post(new CalibrationCommand(CalibrationAction.TIMEZONE1));
                    }
                } else {
                    makeCloveToast(ActivitySecondaryTimeZone.this, getString(R.string.watch_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchView.setFocusable(false);
    }


    private void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onCreate so the destroyed screen gets no more events.
        unregisterEventBus();
    }

    @Subscribe
    public void onWatchResponseReceived(DataHolder dataHolder) {
        AppUtils.dismissProgressDialog(progressDialog, activity);
        if (dataHolder.getData() == SyncResult.DUAL_TIMEZONE_SUCCESS) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            alertDialog.setTitle("Success!");
            if (!wasPreselected) {
                alertDialog.setMessage("Secondary Time Zone configured successfully");
            } else {
                // Reads pendingIndex, which was set to a match when save sent the change.
                alertDialog.setMessage("Secondary Time Zone changed to " + timeZones.get(pendingIndex).getCity() + " zone");
            }
            // Ok on success closes the screen, while Ok on failure leaves it open so the user can
            // retry.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", (dialog, which) -> {
                alertDialog.dismiss();
                ActivitySecondaryTimeZone.this.finish();
            });

            // No dialog is shown if the screen is already finishing.
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else if (dataHolder.getData() == SyncResult.DUAL_TIMEZONE_FAILURE) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            alertDialog.setTitle("Failed!");
            alertDialog.setMessage("Failed to configure Secondary Time Zone");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", (dialog, which) -> {
                alertDialog.dismiss();
            });
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Keeps the first case-insensitive match. If nothing matches, pendingIndex keeps its earlier
     * value while selectedTimeZone takes the new name.
     */
    public void setSelectedTimeZone(String selectedZoneName) {
        selectedTimeZone = selectedZoneName;
        for (int i = 0; i < timeZones.size(); i++) {
            CityTimeZone timeZone = timeZones.get(i);
            if (timeZone.toString().toLowerCase().equalsIgnoreCase(selectedZoneName)) {
                pendingIndex = i;
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses a progress dialog still waiting for a watch response when the screen leaves
        // view.
        AppUtils.dismissProgressDialog(progressDialog,activity);
    }
}
