// Stand-in for com.google.android.gms.maps.model.LatLng (com.google.android.gms:play-services-maps,
// not served from Maven Central): only the members the app uses. An immutable latitude/longitude
// pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
