package de.welletix.bahnhoflive.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * One-shot position fixes from the platform's LocationManager.
 */
public class GPSLocationManager {

    public interface GPSLocationManagerListener {
        /**
         * @param location the fix, or null when none can be had
         */
        void didUpdateLocation(Location location);
    }

    private static GPSLocationManager instance;

    /**
     * The context is not kept. Every caller shares the one instance made on the first call.
     */
    public static GPSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager();
        }
        return instance;
    }

    /**
     * The app may use the position: the permission is granted and a location provider is on.
     */
    public static boolean isLocationServicesAllowed(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && enabledProvider(context) != null;
    }

    private static String enabledProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked before network, so GPS is used whenever both providers are on.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Tells the listener the next fix, or null at once when the position may not be used.
     */
    public void requestSingleLocation(Context context, final GPSLocationManagerListener listener) {
        // Without the permission or an enabled provider, the listener hears null synchronously,
        // before this method returns.
        if (!isLocationServicesAllowed(context)) {
            listener.didUpdateLocation(null);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is looked up again here. The single fix is delivered once, on the main
        // thread.
        locationManager.requestSingleUpdate(enabledProvider(context), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.didUpdateLocation(location);
            }
        }, Looper.getMainLooper());
    }
}
