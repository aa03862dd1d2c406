/*
 * Gives every screen that extends it a toolbar, set up by SetupToolbar, and a helper, ActionPost,
 * for form posts to the server. SetupToolbar must run after setContentView because it looks up the
 * toolbar, drawer and torch views. When the layout has a drawer it wires the toggle and the
 * navigation menu; otherwise it adds a back arrow. The camera opened for the torch is shared
 * state: onPause releases it and onResume reopens it. ActionPost blocks the screen with a progress
 * dialog until the server answers, then passes a successful JSON reply to the caller's listener or
 * shows a Snackbar through ShowMessage.
 */
package net.drarilin.mygarage;

import android.app.ProgressDialog;
import android.hardware.Camera;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import net.drarilin.mygarage.model.DrawerItem;
import net.drarilin.mygarage.model.DrawerItemClick;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

// What Home, Login, Profile and the other screens that extend it share: the toolbar, torch and drawer (or back
// arrow, where the layout has no drawer) as Appointments sets them up, and a POST to the app's server
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    ImageView imgTorch;
    /**
     * Null when Camera.open threw or found no camera, or after onPause released it; the torch
     * click does nothing while it is null.
     */
    Camera camera;
    FlashLight light;
    /**
     * Reset to false whenever onResume opens a new camera and FlashLight.
     */
    boolean isOn = false;

    /**
     * A layout without R.id.drawer_layout gets a back arrow instead of the drawer toggle, and the
     * navigation listener is never registered for it.
     */
    void SetupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // For a user who is not logged in, the logout entry is retitled; its click still goes
            // to DrawerItemClick with the same id.
            if (!new SessionManager(getApplicationContext()).IsLoggedIn())
                navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login/Signup");
            navigationView.setNavigationItemSelectedListener(this);
            new DrawerItem(this, "drawer", navigationView).ModifyNavigation();
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, which finds no drawer in this layout and so
                    // falls back to the default back action.
                    onBackPressed();
                }
            });
        }

        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        // Camera.open can throw, or return null when there is no back camera; either way camera
        // stays null and the torch click does nothing.
        try {
            camera = Camera.open();
            light = new FlashLight(this, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera != null) {
                    if (isOn) {
                        light.TurnOff();
                        isOn = false;
                    } else {
                        light.TurnOn();
                        isOn = true;
                    }
                }
            }
        });
    }

    // POSTs the fields to the app's server; a JSON answer whose success is true goes to the listener,
    // one whose success is false shows the failure message
    void ActionPost(String path, final Map<String, String> params, final String failure, final Response.Listener<JSONObject> listener) {
        // The path is appended to the api resource with no separator added, e.g.
        // "view_user_api/login".
        String url = getResources().getString(R.string.api) + path;

        // The dialog can't be cancelled by the user, so the screen stays blocked until one of the
        // two callbacks below dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog goes away even when parsing below fails.
                dialog.dismiss();
                Log.d("Response:", "Response: " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getBoolean throws JSONException when success is missing or not boolean-like,
                    // which ends in the catch below; a listener has to catch its own
                    // JSONException.
                    if (jsonObj.getBoolean("success"))
                        listener.onResponse(jsonObj);
                    else
                        ShowMessage(failure);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowMessage("Please try again!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures, timeouts and HTTP error statuses; the caller's
                // listener is not called.
                error.printStackTrace();
                dialog.dismiss();
                ShowMessage("Please try again!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form-encoded body from this map; an empty map, as
                // ActionGetCampaign sends, gives a POST with no body.
                return params;
            }
        };
        // getBaseContext is enough here, since VolleySingleton keeps only the application context.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Anchored to the content root, so it works for layouts with and without a drawer.
     */
    void ShowMessage(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released whenever the screen leaves the foreground, and nulled so that onResume knows to
        // open it again.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // light is only non-null after a Camera.open that did not throw, so a screen whose camera
        // failed at setup does not retry; a released camera has its torch off, hence isOn goes
        // back to false.
        if (camera == null && light != null) {
            try {
                camera = Camera.open();
                light = new FlashLight(this, camera);
                isOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // drawer is null on back-arrow layouts, which go straight to the default back action.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // DrawerItemClick acts on the chosen id; this listener is only registered when the layout
        // has a drawer, so the cast on the next line finds one.
        new DrawerItemClick(this, item.getItemId()).OnItemClick();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected.
        return true;
    }
}
