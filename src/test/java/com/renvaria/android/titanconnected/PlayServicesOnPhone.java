package com.renvaria.android.titanconnected;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's Google Play services (a part of the device, not of the app): it answers the
 * app's availability check as a phone that has them would. Applied to every test by robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesOnPhone {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
