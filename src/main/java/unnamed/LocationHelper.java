/*
 * Registers one LocationListener with the platform LocationManager at one of three update rates
 * chosen by LocationMode, and reports whether GPS or network location is turned on. Each request
 * first drops the listener's earlier registrations, so a later call replaces the rate instead of
 * adding to it.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationHelper {


    /**
     * The network provider's last known fix at the latest requestLocation call; null when the
     * platform has none.
     */
    private static Location lastLocation;


    public static void requestLocation(Context context, LocationMode mode,LocationListener listener){

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        locationManager.removeUpdates(listener);
        if(mode == LocationMode.MODE_VERY_FREQUENT){
            requestVeryFrequentUpdates(locationManager,listener);
        }else if(mode == LocationMode.MODE_FREQUENT){
            requestFrequentUpdates(locationManager,listener);
        }else{
            // Any other mode: at most hourly (3,600,000 ms) or after 500 m, on the network,
            // passive and GPS providers.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3600000, 500, listener);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3600000, 500, listener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3600000, 500, listener);
        }

    }

    public static boolean isLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static void requestVeryFrequentUpdates(LocationManager locationService, LocationListener listerner){
        List<String> providerList = locationService.getAllProviders();
        for(String provider : providerList) {
            // Every provider the device lists, enabled or not, at 10 s or 20 m.
            locationService.requestLocationUpdates(provider, 10000, 20, listerner);
        }
    }

    private static void requestFrequentUpdates(LocationManager locationService, LocationListener listerner){
        List<String> providerList = locationService.getAllProviders();
        for(String provider : providerList) {
            // Same as above, at 60 s or 200 m.
            locationService.requestLocationUpdates(provider, 60000, 200, listerner);
        }
    }
}
