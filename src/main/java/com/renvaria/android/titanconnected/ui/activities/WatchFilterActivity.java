/*
 * Shows a list of DeviceInfo entries from FitnessRepository.getPendingSleepSessions in a vertical
 * RecyclerView. The activity observes that source through its own lifecycle. Each emitted list
 * builds a fresh WatchFilterAdapter that replaces the previous one, and refresh lets other code
 * redraw the current adapter.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import java.util.List;

import unnamed.DeviceInfo;
import unnamed.FitnessRepository;
import unnamed.WatchFilterAdapter;
import android.arch.lifecycle.Observer;

public class WatchFilterActivity extends CloveBaseActivity
{

    RecyclerView recyclerView;

    @Override
    public String getScreenName() {
        return WatchFilterActivity.class.getSimpleName();
    }
    WatchFilterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watch_filter);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FitnessRepository.getPendingSleepSessions(this).observe(this, new Observer<List<DeviceInfo>>()
        {
            @Override
            public void onChanged(List<DeviceInfo> deviceInfos)
            {
                // Because each emission gets a new adapter, the rows shown match the latest list
                // instead of a change to the old one.
                adapter = new WatchFilterAdapter(WatchFilterActivity.this, deviceInfos);
                recyclerView.setAdapter(adapter);
            }
        });
    }


    public void refresh()
    {
        // Before the first emission there is no adapter, so refresh does nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
