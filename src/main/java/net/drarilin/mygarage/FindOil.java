/*
 * Runs a screen with a navigation drawer, a torch button, a footer ad image and four selection
 * spinners. onCreate wires the drawer, calls Initialize to look up views and seed each spinner
 * list with one prompt entry, opens the camera for the torch, then binds the adapters. The camera,
 * light and isOn fields are shared by the torch click handler, onPause and onResume: onPause
 * releases and nulls the camera, and onResume opens it again only if a FlashLight was built
 * before. Drawer clicks are passed by item id to DrawerItemClick.
 */
package net.drarilin.mygarage;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.drarilin.mygarage.model.DrawerItem;
import net.drarilin.mygarage.model.DrawerItemClick;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.SpinnerAdapter;
import net.drarilin.mygarage.shared_preferences.SessionManager;

public class FindOil extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    ImageView imgAd, imgTorch;
    Spinner spnrVehicle, spnrModel, spnrYear, spnrCC;
    /**
     * Null when opening failed or after onPause released it; the torch click handler ignores
     * clicks while it is null.
     */
    Camera camera;
    /**
     * Tracks whether the last torch click called TurnOn, so the next click does the opposite.
     */
    boolean isOn = false;
    FlashLight light;
    List<String> vehicleList, modelList, yearList, ccList;
    SpinnerAdapter vehicleAdapter, modelAdapter, yearAdapter, ccAdapter;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout; each list
     * starts with a single prompt entry, so each spinner shows one item.
     */
    void Initialize()
    {
        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        spnrVehicle = (Spinner) findViewById(R.id.find_spnrVehicle);
        spnrModel = (Spinner) findViewById(R.id.find_spnrModel);
        spnrYear = (Spinner) findViewById(R.id.find_spnrYear);
        spnrCC = (Spinner) findViewById(R.id.find_spnrCC);
        imgAd = (ImageView) findViewById(R.id.footer_imgAd);

        vehicleList = new ArrayList<String>();
        vehicleList.add("Select Vehicle");
        modelList = new ArrayList<String>();
        modelList.add("Select Car Model");
        yearList = new ArrayList<String>();
        yearList.add("Select Year");
        ccList = new ArrayList<String>();
        ccList.add("Select CC");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_oil);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        SessionManager session = new SessionManager(getApplicationContext());
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // With no logged-in session, only the title of the nav_logout item changes to
        // Login/Signup; its id stays the same.
        if(!session.IsLoggedIn())
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login/Signup");
        navigationView.setNavigationItemSelectedListener(this);

        DrawerItem navObject = new DrawerItem(FindOil.this, "drawer", navigationView);
        navObject.ModifyNavigation();

        Initialize();

        try
        {
            // If opening throws, camera and light stay null, so the torch does nothing and
            // onResume never opens it either.
            camera = Camera.open();
            light = new FlashLight(this, camera);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        imgTorch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(camera!=null)
                {
                    if(isOn)
                    {
                        light.TurnOff();
                        isOn = false;
                    }
                    else
                    {
                        light.TurnOn();
                        isOn = true;
                    }
                }
            }
        });

        // The ad view is made visible only after the image loads; on error its visibility stays as
        // the layout set it.
        Picasso.with(this).load(R.drawable.ad).into(imgAd, new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                imgAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {

            }
        });

        // Initialize must already have filled the lists, since each adapter is given its list
        // here.
        vehicleAdapter = new SpinnerAdapter(FindOil.this, vehicleList);
        spnrVehicle.setAdapter(vehicleAdapter);
        modelAdapter = new SpinnerAdapter(FindOil.this, modelList);
        spnrModel.setAdapter(modelAdapter);
        yearAdapter = new SpinnerAdapter(FindOil.this, yearList);
        spnrYear.setAdapter(yearAdapter);
        ccAdapter = new SpinnerAdapter(FindOil.this, ccList);
        spnrCC.setAdapter(ccAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera while the screen is in the background, and nulling it
        // lets onResume know to reopen it.
        if(camera!=null)
        {
            try
            {
                camera.release();
                camera = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // light is non-null only if the open in onCreate succeeded, so a screen that never got the
        // camera does not try again here.
        if(camera == null && light != null)
        {
            try
            {
                camera = Camera.open();
                light = new FlashLight(this, camera);
                // Reset with the new FlashLight so the next click calls TurnOn.
                isOn = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The chosen id is handled by DrawerItemClick, then the drawer is closed; returning true
        // marks the item as handled.
        DrawerItemClick clickObject = new DrawerItemClick(FindOil.this, id);
        clickObject.OnItemClick();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
}
