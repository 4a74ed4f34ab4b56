/*
 * Forwards the app-install referrer broadcast. A non-empty "referrer" extra is saved and reported
 * through Prefs, then the same intent is passed on to Google Analytics' CampaignTrackingReceiver
 * and AnalyticsReceiver.
 */
package com.renvaria.android.titanconnected.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.AnalyticsReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import unnamed.Prefs;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String referrerString = bundle.getString("referrer");
        // A null or empty referrer skips saving and reporting, but the intent is still forwarded
        // to both receivers below.
        if (referrerString != null && !referrerString.isEmpty()) {
            Prefs.saveAppReferrerData(context, referrerString);
            Prefs.sendAppReferral(context,referrerString);
        }

        // send referrer details to the other receivers as well
        AnalyticsReceiver analytics = new AnalyticsReceiver();
        CampaignTrackingReceiver adWordsTracking = new CampaignTrackingReceiver();
        // Each receiver gets the original, unchanged intent, so both see the same extras that were
        // read above.
        adWordsTracking.onReceive(context, intent);
        analytics.onReceive(context, intent);
        noop();
    }

    private void noop() {
    }
}
