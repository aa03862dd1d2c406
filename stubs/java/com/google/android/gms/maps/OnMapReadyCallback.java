// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: not the real renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
