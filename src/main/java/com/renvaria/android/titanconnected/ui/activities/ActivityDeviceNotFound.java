/*
 * Walks the user through reconnecting a watch by swapping fragments in one container: a pairing
 * screen at start, a searching screen after a connection attempt, and a not-found screen when a
 * DeviceNotFound event arrives. Each screen has an MM02 variant, chosen from the device type.
 * Connection state events arrive through EventBus while the activity is resumed. A CONNECTED state
 * shows a toast and finishes; any other state goes to the current fragment if it implements
 * ResultListener.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.entities.DeviceNotFound;

import com.renvaria.android.titanconnected.R;

import unnamed.ConnectionCallback;
import unnamed.ConnectionState;
import unnamed.ConnectionStateHolder;
import unnamed.DeviceModel;
import unnamed.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.PairYouWatchFragment;
import unnamed.Mm02PairYouWatchFragment;
import unnamed.ReconnectEvent;
import unnamed.ResultListener;
import unnamed.SearchingFragment;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WatchNotFoundFragment;
import unnamed.Mm02WatchNotFoundFragment;
import unnamed.LookingForWatchFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityDeviceNotFound extends CloveBaseActivity implements ConnectionCallback {

    FragmentManager fragmentManager;
    ResultListener connectionFragment;

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_not_foound);

        fragmentManager = getSupportFragmentManager();

        showSearchScreen();

    }

    private void showSearchScreen() {

        Fragment fragment = PairYouWatchFragment.newInstance(null,null);
        if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {
            fragment = Mm02PairYouWatchFragment.newInstance(null,null);
        }

        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showConnectingScreen() {
        Fragment fragment = SearchingFragment.newInstance(null,null);
        if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {
            fragment = LookingForWatchFragment.newInstance(null,null);
        }

        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showDisconnectedScreen() {
        Fragment fragment = WatchNotFoundFragment.newInstance(null,null);
        if (DialogUtils.getDeviceType(this) == DeviceModel.MM02) {
            fragment = Mm02WatchNotFoundFragment.newInstance(null,null);
        }
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onConnectionResult(int resultCode) {
        // Every result code, 0 or any other, posts a ReconnectEvent and moves to the searching
        // screen.
        if (resultCode == 0) {
            EventBus.getDefault().post(new ReconnectEvent());
            showConnectingScreen();
        } else {
            EventBus.getDefault().post(new ReconnectEvent());
            showConnectingScreen();
        }
    }

    @Subscribe
    public void onConnectionStateChange(ConnectionStateHolder connectionStateHolder) {
        if (connectionStateHolder.getState() == ConnectionState.CONNECTED) {
            Toast.makeText(this, "Watch Connected", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The fragment is looked up again on each event because the container's content
            // changes as screens are replaced.
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment instanceof ResultListener) {
                connectionFragment = (ResultListener) fragment;
                connectionFragment.onResultReceived(connectionStateHolder.getState());

            }
        }
    }

    @Subscribe
    public void onWatchNotStateChange(DeviceNotFound connectionStateHolder) {
        // Any DeviceNotFound event switches to the not-found screen; nothing in the event is read.
        showDisconnectedScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the pair balanced, so events
        // are only delivered while the activity is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
