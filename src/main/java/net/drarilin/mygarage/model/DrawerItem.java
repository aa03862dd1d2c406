/*
 * Reads the stored session each time ModifyNavigation is called and writes it into the first
 * header view of the given NavigationView; a guest gets placeholder text instead.
 */
package net.drarilin.mygarage.model;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.drarilin.mygarage.R;
import net.drarilin.mygarage.shared_preferences.SessionManager;

// Fills the drawer's header with the logged-in user
public class DrawerItem {
    Context context;
    String type;
    NavigationView navigationView;

    public DrawerItem(Context context, String type, NavigationView navigationView) {
        this.context = context;
        this.type = type;
        this.navigationView = navigationView;
    }

    public void ModifyNavigation() {
        // Index 0 is the only header used here; getHeaderView returns null if the drawer has no
        // header.
        View header = navigationView.getHeaderView(0);
        TextView txtName = (TextView) header.findViewById(R.id.nav_txtName);
        TextView txtEmail = (TextView) header.findViewById(R.id.nav_txtEmail);
        ImageView imgProfile = (ImageView) header.findViewById(R.id.nav_imgProfile);

        SessionManager session = new SessionManager(context);
        if (session.IsLoggedIn()) {
            String name = session.GetNameFromSharedPreferences();
            // An empty stored name falls back to the user name; for example, an empty name with
            // user name "driver1" shows "driver1".
            txtName.setText(name.length() > 0 ? name : session.GetUserNameFromSharedPreferences());
            txtEmail.setText(session.GetEmailFromSharedPreferences());
            if (session.GetProfilePhotoFromSharedPreferences().length() > 0)
                Picasso.with(context).load(session.GetProfilePhotoFromSharedPreferences()).into(imgProfile);
        } else {
            // The guest branch resets only the texts; the profile image keeps whatever it last
            // showed.
            txtName.setText("Guest");
            txtEmail.setText("");
        }
    }
}
