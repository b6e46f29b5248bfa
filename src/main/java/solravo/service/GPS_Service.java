/*
 * onCreate first checks permission, then creates one listener. It registers the listener with
 * whichever of the GPS and network providers the device lists, and publishes the newest last known
 * fix among them. After that, every fix from either provider goes through publish, which writes
 * the preferences before sending the broadcast. locationManager and listener are shared with
 * onDestroy, which unregisters the listener. Both stay null when onCreate returns early.
 */
package solravo.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import solravo.Utils.Utils;

/**
 * Follows the device's position through LocationManager (GPS and network providers). Every
 * position is broadcast as Utils.LOCATION_UPDATE ("location_update") with the extras "latitude"
 * and "longitude" (doubles), and stored as strings under the same keys in the "com.solravo"
 * preferences, where the call and emergency screens read it. The last known position, if any, is
 * sent at once. Without location permission the service does nothing.
 */
public class GPS_Service extends Service {

    private static final String TAG = "GPS_Service";
    /**
     * Updates arrive at most every 3000 ms. A minimum distance of 0 means a fix is delivered even
     * when the device has not moved.
     */
    private static final long MIN_TIME_MS = 3000;
    private static final float MIN_DISTANCE_M = 0;

    private LocationManager locationManager;
    private LocationListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // The service returns only when both permissions are missing; either fine or coarse alone
        // is enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "No location permission");
            return;
        }

        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                publish(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        // The providers are tried in this order. A provider the device does not list is skipped,
        // not registered.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener);
                    Location location = locationManager.getLastKnownLocation(provider);
                    // The fix with the larger getTime wins. For example, a GPS fix at 1000 and a
                    // network fix at 2000 leaves the network fix to be published.
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
                        lastKnown = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A refusal from one provider is printed, and the loop still registers the next
                // one.
                e.printStackTrace();
            }
        }
        if (lastKnown != null)
            publish(lastKnown);
    }

    private void publish(Location location) {
        Log.d(TAG, "location: " + location.getLatitude() + ", " + location.getLongitude());
        // The values are stored as strings because LocationLibrary reads them with getString and
        // parses them back to doubles.
        SharedPreferences sharedPreferences = getSharedPreferences(Utils.PACKAGE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString(Utils.LATITUDE, String.valueOf(location.getLatitude()))
                .putString(Utils.LONGITUDE, String.valueOf(location.getLongitude()))
                .apply();

        Intent intent = new Intent(Utils.LOCATION_UPDATE);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(Utils.LATITUDE, location.getLatitude());
        intent.putExtra(Utils.LONGITUDE, location.getLongitude());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate returned early for lack of permission.
        if (locationManager != null && listener != null)
            locationManager.removeUpdates(listener);
    }
}
