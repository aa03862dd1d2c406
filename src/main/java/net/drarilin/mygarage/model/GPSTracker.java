/*
 * Takes one snapshot of the device's last known location at construction and answers later queries
 * from it, without ever requesting updates. Callers should check canGetLocation before reading
 * coordinates, and can use showSettingsAlert to send the user to the location settings.
 */
package net.drarilin.mygarage.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker {
    Context context;
    Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // the newest known fix of an enabled provider, GPS first
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Once a fix is found, the later provider is skipped; an enabled GPS with no
                // stored fix still falls through to the network provider.
                if (location == null && manager.isProviderEnabled(provider))
                    location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            // Without location permission, the exception leaves location null, so canGetLocation
            // reports false.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Returns 0.0 when there is no fix, which is also a valid coordinate.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS is settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
