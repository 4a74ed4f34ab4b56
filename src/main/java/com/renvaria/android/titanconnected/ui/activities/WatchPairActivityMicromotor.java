/*
 * Runs the watch pairing screen by swapping state-specific fragments into frame_search. It scans
 * for devices through the cached WatchManager, shows the device list or the scan result, connects,
 * and reports the outcome. Scan results arrive through onDevicesFound and onWatchFound, and
 * connection changes arrive through onConnectStateChanged. Each of these picks a fragment and
 * passes the state as a string under the "connection_state" argument. Two counters track repeated
 * failures and raise a snackbar that opens a troubleshooting screen. onCreate must register the
 * manager before startDiscovery or connectDevice use it, and finish and onBackPressed later
 * release the listener, the connection and the scan.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.social.ui.OnFragmentInteractionListener;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.ui.viewmodel.DeviceListViewModel;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.lib.model.WatchInfo;

import unnamed.AppPreferences;
import unnamed.BleState;
import unnamed.ConnectStateListener;
import unnamed.ConnectionStateHolder;
import unnamed.DeviceModel;
import unnamed.LogUtil;
import unnamed.ScanListener;
import unnamed.ScreenName;
import unnamed.Prefs;
import unnamed.WatchInfoHolder;
import unnamed.WatchManager;
import unnamed.WatchPairFragment;
import unnamed.WatchPairFragment2;
import com.google.gson.Gson;
import android.arch.lifecycle.ViewModelProviders;

public class WatchPairActivityMicromotor extends CloveBaseActivity implements ConnectStateListener, ScanListener,
        OnFragmentInteractionListener {
    /**
     * Taken from WatchManager.getCachedInstance in onCreate. It stays null when no cached instance
     * exists, and finish and onBackPressed check for that case.
     */
    public WatchManager connectionManager;
    public WatchInfo watchInfo;
    private static final String TAG = WatchPairActivityMicromotor.class.getSimpleName();
    /**
     * Holds this activity so the anonymous click listeners and the AppPreferences lookups can
     * reach it.
     */
    private WatchPairActivityMicromotor activity;

    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;


    /**
     * Counts of consecutive failures, each checked before it is incremented, so the snackbar
     * appears on the third failure in a row: 0 becomes 1, 1 becomes 2, then at 2 it shows and
     * resets to 0. onDevicesFound and onWatchFound both use discoverFailures.
     */
    private int connectFailures, discoverFailures;

    @Override
    public void onNavigate(int index) {

    }

    /**
     * Local pairing states whose names go to the fragments as the "connection_state" argument.
     * This is a different type from unnamed.ConnectionState, which onConnectStateChanged reads
     * from the manager's state holder.
     */
    public enum ConnectionState {
        SEARCHING, PAIRING, NOT_FOUND, FOUND, PAIRED, PAIRING_CANCELLED, DEVICE_LISTING
    }

    private Gson helper = new Gson();

    @Override
    public String getScreenName() {
        return ScreenName.pair_your_smart_watch_screen.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_pair);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.container);

        activity = this;
        initConnectionManager();
        showSearchingFragment();
    }

    private void initConnectionManager() {
        // Use cached instance
        connectionManager = WatchManager.getCachedInstance();
        // The event bus and the connect listener are registered only for a non-null manager, so
        // without a cached instance this activity gets no connection callbacks.
        if (connectionManager != null) {
            connectionManager.registerEventBus();
            connectionManager.setConnectListener(this);
        }
    }

    /**
     * Starts a scan with this activity as the ScanListener, whose results come back through
     * onDevicesFound or onWatchFound. SS01, MM01 and MM02 all use the same 15000 ms timeout, and
     * any other selected model calls startScan with no timeout.
     */
    public void startDiscovery() {
        scanAttempts = 0;
        try {
            if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.SS01) {
                connectionManager.startScanWithTimeout(this, 15000L);
            } else if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.MM01) {
                connectionManager.startScanWithTimeout(this, 15000L);
            } else if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.MM02) {
                connectionManager.startScanWithTimeout(this, 15000L);
            } else {
                connectionManager.startScan(this);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every exception shows the something_went_wrong toast, and the not-found state
            // replaces the searching state.
            makeCloveToastFromResource(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            showNotFoundFragment();
        }

    }

    private void showDeviceList() {
        WatchPairFragment watchPairFragment = WatchPairFragment.getInstance();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_search);

        // If a WatchPairFragment already fills frame_search, only the adapter of the getInstance
        // fragment is refreshed with the stored devices. Otherwise that instance is put into the
        // frame.
        if (fragment instanceof WatchPairFragment) {

            // onDevicesFound stores these devices in the ViewModel just before calling here, so
            // the list is kept across configuration changes.
            ArrayList<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) ViewModelProviders.of(this)
                    .get(DeviceListViewModel.class).getDevices();
            // update the list
            watchPairFragment.adapter.updateDevices(devices);
            watchPairFragment.adapter.notifyDataSetChanged();
        } else {
            // Arguments are set only when none exist, so an instance that already has arguments
            // keeps them.
            if (watchPairFragment.getArguments() == null) {
                Bundle bundle = new Bundle();
                bundle.putString("connection_state",
                        ConnectionState.DEVICE_LISTING.toString());
                watchPairFragment.setArguments(bundle);
            }
            // commitAllowingStateLoss lets this run from a scan callback even after the activity
            // state has been saved, where commit would throw.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_search, watchPairFragment)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onDevicesFound(String name, List<BluetoothDevice> devices) {

        // An empty result counts as a discovery failure. It also shows the not-found state and
        // stops the scan.
        if (devices.size() == 0) {
            showNotFoundFragment();

            WatchManager.getCachedInstance().stopScan();

            // On the third empty result in a row, the counter resets and an indefinite snackbar
            // appears whose ok action opens TroubleshootActivity with the DVC_DISCOVERY query.
            if (discoverFailures >= 2) {

                discoverFailures = 0;

                snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.pairing_not_successful), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Intent i = new Intent(activity, TroubleshootActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("query", TroubleshootActivity.PairingStep.DVC_DISCOVERY.toString());
                                startActivity(i);
                            }
                        });
                snackbar.show();
            } else {
                discoverFailures++;
            }

        } else {
            discoverFailures = 0;
            // reset count
            ViewModelProviders.of(this).get(DeviceListViewModel.class).setDevices(devices);
            showDeviceList();
            scanAttempts = 0;
        }
    }

    int scanAttempts;

    @Override
    public void onWatchFound(WatchInfoHolder result) {
        // A holder with watch info means a watch was found, and that info is kept so
        // showPairedFragment can pass on its MAC.
        if (result.getWatchInfo() != null) {


            discoverFailures = 0;
            // reset count
            watchInfo = result.getWatchInfo();
            showFoundFragment();
        } else {

            // Null watch info counts toward the same discoverFailures as an empty device list, but
            // this snackbar's action opens TroubleshootActivityUpdated with no query extra.
            showNotFoundFragment();
            if (discoverFailures >= 2) {

                discoverFailures = 0;

                snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.pairing_not_successful), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Intent i = new Intent(activity, TroubleshootActivityUpdated.class);
                                startActivity(i);
                            }
                        });
                snackbar.show();
            } else {
                discoverFailures++;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // After finishing, a MEIZU selection also stops its own scan. The listener set in
        // initConnectionManager is then removed from the manager.
        super.finish();
        if (connectionManager != null) {
            if (AppPreferences.getInstance(activity).getSelectedDeviceModel() == DeviceModel.MEIZU) {
                connectionManager.stopMeizuScan(activity);
            }
            connectionManager.clearConnectListener();
        }
    }

    @Override
    public void onConnectStateChanged(ConnectionStateHolder stateHolder) {


        // CONNECTED shows the paired state and clears connectFailures, and CONNECTING is ignored.
        // Every other state counts as a failed attempt, and the third in a row shows a snackbar
        // that opens TroubleshootActivity with the DVC_CONNECT query.
        if (stateHolder.getState().equals(unnamed.ConnectionState.CONNECTED)) {
            connectFailures = 0;
            showPairedFragment();
        } else if (stateHolder.getState() != unnamed.ConnectionState.CONNECTING) {
            showPairingCancelledFragment();

            if (connectFailures >= 2) {
                connectFailures = 0;
                snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.pairing_not_successful), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Intent i = new Intent(activity, TroubleshootActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("query", TroubleshootActivity.PairingStep.DVC_CONNECT.toString());
                                startActivity(i);
                            }
                        });
                snackbar.show();
            } else {
                connectFailures++;
            }


        }


    }

    public void showSearchingFragment() {
        // The state string comes from BleState.SEARCHING, not the local ConnectionState enum. A
        // plain commit is used because onCreate calls this before any state is saved.
        WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("connection_state",
                BleState.SEARCHING.toString());
        watchPairFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commit();
    }

    /**
     * Each show method builds a new arguments Bundle holding the state name and replaces whatever
     * fragment is in frame_search.
     */
    private void showFoundFragment() {
        WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("connection_state",
                ConnectionState.FOUND.toString());
        watchPairFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commitAllowingStateLoss();
    }

    private void showNotFoundFragment() {
        WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("connection_state",
                ConnectionState.NOT_FOUND.toString());
        watchPairFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commitAllowingStateLoss();
    }

    public void showPairingFragment() {
        // Only the MEIZU model gets a pairing state, and for other models the call changes
        // nothing.
        if (AppPreferences.getInstance(this).getSelectedDeviceModel() == DeviceModel.MEIZU) {
            WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("connection_state",
                    ConnectionState.PAIRING.toString());
            watchPairFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_search, watchPairFragment)
                    .commit();
        }
    }

    private void showPairedFragment() {


        // Before the paired state is shown, the step goal is sent to the watch if the manager's
        // state name is CONNECTED or AUTHED, compared ignoring case.
        WatchManager watchManager = WatchManager.getCachedInstance();

        if (watchManager != null) {
            try {
                if (watchManager.getConnectStateName().equalsIgnoreCase(unnamed.ConnectionState.CONNECTED.toString())
                        || watchManager.getConnectStateName().equalsIgnoreCase(unnamed.ConnectionState.AUTHED.toString()))
                    watchManager.setTargetStep(Integer.parseInt(Prefs.getStepGoal(this)));
            } catch (Exception e) {
                // If the try block throws, for example when Integer.parseInt meets a non-numeric
                // stored goal, the same state check then sends a default goal of 10000.
                e.printStackTrace();
                if (watchManager.getConnectStateName().equalsIgnoreCase(unnamed.ConnectionState.CONNECTED.toString())
                        || watchManager.getConnectStateName().equalsIgnoreCase(unnamed.ConnectionState.AUTHED.toString()))
                    watchManager.setTargetStep(10000);
            }
        }
        WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("connection_state",
                ConnectionState.PAIRED.toString());
        // The MAC is passed only when onWatchFound has stored watch info, and a connection reached
        // without onWatchFound can leave watchInfo null.
        if (watchInfo != null) {
            bundle.putString("ble-device-address",
                    watchInfo.getMac());
        }
        watchPairFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commitAllowingStateLoss();

    }

    private void showPairingCancelledFragment() {
        WatchPairFragment2 watchPairFragment = WatchPairFragment2.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("connection_state",
                ConnectionState.PAIRING_CANCELLED.toString());
        watchPairFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_search, watchPairFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment in frame_search, so that fragment receives results
        // delivered to the activity.
        getSupportFragmentManager().findFragmentById(R.id.frame_search).onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG, "OnActivity Result " + requestCode + " " + resultCode);
    }

    public void connectDevice(BluetoothDevice device) {
        // The activity is passed as both the context and the last argument. Connection changes
        // reach it through onConnectStateChanged as the listener set in initConnectionManager.
        connectionManager.connectToDevice(this, device, this);


    }


    /**
     * Leaving the screen disconnects and stops the scan. It also clears both failure counters so
     * the next visit starts fresh.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (connectionManager != null) {
            connectionManager.disconnect(this);
            connectionManager.stopScan();
        }
        discoverFailures = 0;
        connectFailures = 0;

    }

}
