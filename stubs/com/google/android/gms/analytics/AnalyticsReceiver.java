// Stand-in for play-services-analytics (not served by any registry here): a plain receiver that takes the
// forwarded install-referrer broadcast and does nothing with it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
