/*
 * Gives the Nordic DFU firmware-update service the activity that its notification opens, and
 * reports debug mode as off.
 */
package com.renvaria.mm01.dfu.service;

import android.app.Activity;

import com.renvaria.mm01.dfu.activities.DFUNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    public Class<? extends Activity> getNotificationTarget() {
        return DFUNotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
