/*
 * Maps a drawer menu item id to the activity it opens and starts that activity from the stored
 * context. The logout item is handled differently: it logs out a logged-in user without opening
 * anything, and sends a guest to Login. An id that matches no case leaves screen null, so nothing
 * happens.
 */
package net.drarilin.mygarage.model;

import android.content.Context;
import android.content.Intent;

import net.drarilin.mygarage.Appointments;
import net.drarilin.mygarage.FindOil;
import net.drarilin.mygarage.History;
import net.drarilin.mygarage.Home;
import net.drarilin.mygarage.Login;
import net.drarilin.mygarage.MilageCalculator;
import net.drarilin.mygarage.MyAppointments;
import net.drarilin.mygarage.Profile;
import net.drarilin.mygarage.R;
import net.drarilin.mygarage.Reminder;
import net.drarilin.mygarage.SOS;
import net.drarilin.mygarage.Selfie;
import net.drarilin.mygarage.shared_preferences.SessionManager;

// Opens the screen of a drawer item
public class DrawerItemClick {
    Context context;
    /**
     * A menu resource id, compared against the R.id constants below.
     */
    int id;

    public DrawerItemClick(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public void OnItemClick() {
        Class<?> screen = null;
        switch (id) {
            case R.id.nav_home: screen = Home.class; break;
            case R.id.nav_profile: screen = Profile.class; break;
            case R.id.nav_appointments: screen = Appointments.class; break;
            case R.id.nav_my_appointments: screen = MyAppointments.class; break;
            case R.id.nav_reminder: screen = Reminder.class; break;
            case R.id.nav_calculator: screen = MilageCalculator.class; break;
            case R.id.nav_sos: screen = SOS.class; break;
            case R.id.nav_find_oil: screen = FindOil.class; break;
            case R.id.nav_selfie: screen = Selfie.class; break;
            case R.id.nav_history: screen = History.class; break;
            case R.id.nav_logout:
                // The early return skips startActivity, so whatever follows logout is left to
                // LogoutCustomer.
                SessionManager session = new SessionManager(context);
                if (session.IsLoggedIn()) {
                    session.LogoutCustomer();
                    return;
                }
                screen = Login.class;
                break;
        }
        // context must be an Activity, since FLAG_ACTIVITY_NEW_TASK is not added to the intent.
        if (screen != null)
            context.startActivity(new Intent(context, screen));
    }
}
