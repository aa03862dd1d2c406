/*
 * Starts the home screen under Robolectric, checks its toolbar and navigation drawer, and fires
 * each drawer item to see which activity it starts.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {

    @Test
    public void homeOpensWithToolbarAndDrawer() {
        Home home = Start(Home.class, new Intent(app, Home.class));
        // The same network thread count is asserted after starting the workshop search and the
        // map.
        assertEquals(4, NetworkThreads());
        assertNotNull(home.findViewById(R.id.toolbar));
        assertTrue(home.findViewById(R.id.toolbar) instanceof Toolbar);

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // With this test's session, the logout item is titled "Login/Signup".
        assertEquals("Login/Signup", nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        Home home = Start(Home.class, new Intent(app, Home.class));
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // The two arrays run in parallel: items[i] must start screens[i], so both must keep the
        // same length and order.
        int[] items = {R.id.nav_home, R.id.nav_profile, R.id.nav_appointments, R.id.nav_my_appointments, R.id.nav_reminder,
                R.id.nav_calculator, R.id.nav_sos, R.id.nav_find_oil, R.id.nav_selfie, R.id.nav_history, R.id.nav_logout};
        Class<?>[] screens = {Home.class, Profile.class, Appointments.class, MyAppointments.class, Reminder.class,
                MilageCalculator.class, SOS.class, FindOil.class, Selfie.class, History.class, Login.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // NextStarted is taken once per item, so each check sees the activity started by that
            // item alone.
            assertEquals(screens[i].getName(), NextStarted(home).getComponent().getClassName());
        }
    }
}
