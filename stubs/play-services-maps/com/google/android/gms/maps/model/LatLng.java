/*
 * Stand-in for Google Play services' LatLng (com.google.android.gms:play-services-maps), which no
 * registry here serves: just the fields and constructor that Commons and Helpline use.
 */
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
