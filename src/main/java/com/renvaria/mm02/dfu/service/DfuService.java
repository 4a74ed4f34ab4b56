package com.renvaria.mm02.dfu.service;

import android.app.Activity;

import com.renvaria.mm02.dfu.activities.DFUNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DFU service used by DFUActivity. Tapping its notification opens DFUNotificationActivity, and
 * library logging is turned off.
 */
public class DfuService extends DfuBaseService {

    @Override
    public Class<? extends Activity> getNotificationTarget() {
        return DFUNotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        // Here return true if you want the service to print logs
        return false;
    }
}
