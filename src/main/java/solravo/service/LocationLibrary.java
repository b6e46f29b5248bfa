/*
 * Each call of getLocation reads the position anew; nothing is cached between calls. The activity
 * serves both the permission check and the preferences lookup, and tag only labels the log line.
 * When neither location permission is granted, the providers are skipped and the stored position
 * is used directly.
 */
package solravo.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import solravo.Utils.Utils;

/**
 * Reads the device's current position on demand: the newest last known fix of the GPS, network
 * or passive provider, else the position GPS_Service stored last. The position is never null;
 * with nothing known it is (0, 0), which callers treat as "no fix".
 */
public class LocationLibrary {

    private final Activity activity;
    private final String tag;

    public LocationLibrary(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @SuppressLint("MissingPermission")
    public Ubicacion getLocation() {
        Location newest = null;
        // Either permission is enough to query the providers.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The passive provider is included here, unlike in GPS_Service, so a fix obtained by
            // any app can be used.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // The comparison is strict, so on equal times the provider earlier in the list
                    // is kept.
                    if (location != null && (newest == null || location.getTime() > newest.getTime()))
                        newest = location;
                } catch (SecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        LatLng latLng;
        if (newest != null) {
            latLng = new LatLng(newest.getLatitude(), newest.getLongitude());
        } else {
            // This falls back to the strings that GPS_Service writes. A missing key reads as "0".
            SharedPreferences sharedPreferences = activity.getSharedPreferences(Utils.PACKAGE_NAME, Context.MODE_PRIVATE);
            double latitude = 0;
            double longitude = 0;
            // The two values are parsed in order. If longitude fails after latitude succeeded, the
            // result keeps the parsed latitude. For example, "19.4" with an unreadable longitude
            // gives (19.4, 0).
            try {
                latitude = Double.parseDouble(sharedPreferences.getString(Utils.LATITUDE, "0"));
                longitude = Double.parseDouble(sharedPreferences.getString(Utils.LONGITUDE, "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            latLng = new LatLng(latitude, longitude);
        }
        Log.d(tag, "LocationLibrary: " + latLng.latitude + ", " + latLng.longitude);
        // The result is wrapped in a new Ubicacion on every call.
        return new Ubicacion(latLng);
    }

    /**
     * One reading of the position.
     */
    public static class Ubicacion {
        private final LatLng ubicacion;

        Ubicacion(LatLng ubicacion) {
            this.ubicacion = ubicacion;
        }

        public LatLng getUbicacion() {
            return ubicacion;
        }
    }
}
