// Stand-in for Google Maps' Marker: a marker added to the map, made from its options.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final float zIndex;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        zIndex = options.getZIndex();
    }

    public float getZIndex() {
        return zIndex;
    }
}
