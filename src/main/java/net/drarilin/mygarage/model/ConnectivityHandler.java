/*
 * Checks whether an active network is connected, and can show a one-button alert when it is not.
 */
package net.drarilin.mygarage.model;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHandler {
    Context context;

    public ConnectivityHandler(Context context) {
        this.context = context;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both yield false rather than
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void ShowNoConnectionDialog() {
        // show() needs an Activity context here, because an application context cannot host the
        // dialog window.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again!")
                .setPositiveButton("OK", null)
                .show();
    }
}
