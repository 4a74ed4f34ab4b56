/*
 * Plugs into the Nordic DFU base service, opening DFUNotificationActivity from its notification
 * and reporting debug mode as off.
 */
package renvaria.com.ss01.dfu.service;

import android.app.Activity;

import renvaria.com.ss01.dfu.activities.DFUNotificationActivity;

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
