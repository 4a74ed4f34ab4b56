/*
 * Lists DeviceInfo entries in a vertical RecyclerView fed by LiveData from
 * FitnessRepository.getAllSleepSessions. The adapter starts on an empty list. Each emission,
 * delivered while the activity's lifecycle is active, replaces the adapter's list through
 * setWatches and redraws every row with notifyDataSetChanged. The back icon simply finishes the
 * activity.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceInfo;
import unnamed.FitnessRepository;
import unnamed.WatchListAdapter;
import android.arch.lifecycle.Observer;

public class ManageDevicesActivity extends CloveBaseActivity {
    RecyclerView deviceList;
    WatchListAdapter deviceAdapter;
    @Override
    public String getScreenName() {
        // Uses the class's simple name as the screen name, unlike the other screens, which use a
        // ScreenName constant.
        return ManageDevicesActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_devices);

        deviceList = findViewById(R.id.rcy_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<DeviceInfo> sampleItemsList = new ArrayList<>();

        deviceAdapter = new WatchListAdapter(this, sampleItemsList);
        deviceList.setAdapter(deviceAdapter);



        FitnessRepository.getAllSleepSessions(this).observe(this, new Observer<List<DeviceInfo>>() {
            @Override
            public void onChanged(List<DeviceInfo> sleepSessions) {
                deviceAdapter.setWatches(sleepSessions);
                deviceAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
