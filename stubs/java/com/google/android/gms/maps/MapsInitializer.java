// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: not the real renderer.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
