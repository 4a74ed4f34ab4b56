/*
 * Looks up a place name for a latitude and longitude on a background thread with the platform
 * Geocoder, then saves it to Prefs on the main thread. doInBackground passes the two coordinates
 * to reverseGeocode. That method returns "Sublocality, Locality", the locality alone, or an empty
 * string when the lookup fails. onPostExecute hands that string to showAddress, which stores it
 * only when it is non-empty, has no literal "null" in it, and a context is present.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a latitude and longitude off the main thread and stores any usable result in
 * Prefs.
 */
public class GeocodeTask extends AsyncTask<Double, Void, String> {

    private final Context context;
    private String address;

    public GeocodeTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Double... args) {
        return resolveAddress(args);
    }

    @Override
    protected void onPostExecute(String address) {
        showAddress(address);
    }

    /**
     * Expects args[0] as latitude and args[1] as longitude; fewer than two values throw here. The
     * result is also kept in the address field.
     */
    protected String resolveAddress(Double... args) {
        address = this.reverseGeocode(args[0], args[1]);
        return address;
    }

    protected void showAddress(String address) {
        // A hit with sublocality "North" but no locality arrives as "North, null"; the contains
        // check keeps such strings out of Prefs, as it does empty ones.
        if (AppUtils.isEmptyString(address) == false && this.context != null && address.contains("null") == false) {
            Prefs.saveAddress(this.context, address);
        }
    }

    private String reverseGeocode(double latitude, double longitude) {
        String add = "";
        try {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this.context, Locale.getDefault());

            addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the max number of results returned

            if (addresses != null) {
                // An empty result list makes get(0) throw, which the generic catch absorbs, so the
                // method returns "".
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                }
                add = strReturnedAddress.toString();
                if (addresses.get(0).getSubLocality() != null) {
                    add = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                } else {
                    add = addresses.get(0).getLocality();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Locality can itself be null, so this keeps callers from ever receiving null.
        if (add == null) {
            add = "";
        }
        return add;
    }

}
