// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: not the real renderer.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled, zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
