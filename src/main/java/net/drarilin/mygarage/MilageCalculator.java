/*
 * Estimates the fuel needed and the cost of a trip from a distance, a fuel efficiency and a price
 * per litre, and also drives a camera flash torch. The distance comes from MapActivity, started
 * with request code 100; its text result is converted to kilometres in onActivityResult. The
 * calculate button then reads the two typed values, validates all three and shows litres = km /
 * (km per litre) and cost = litres × price. The camera is opened in onCreate, released in onPause
 * and reopened in onResume so the torch can be toggled while the screen is visible.
 */
package net.drarilin.mygarage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.drarilin.mygarage.model.DrawerItem;
import net.drarilin.mygarage.model.DrawerItemClick;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.shared_preferences.SessionManager;

public class MilageCalculator extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ImageView imgTorch;
    RelativeLayout layoutTotalGas;
    RelativeLayout layoutTotalCost;
    CardView cardLocation;
    EditText edtEfficiency;
    EditText edtPrice;
    TextView txtLocation;
    TextView txtTotalGas;
    TextView txtTotalCost;
    Button btnCalculate;
    Snackbar snackbar;

    // for torch light
    Camera camera;
    FlashLight light;
    /**
     * Tracks whether the torch was last switched on, so each tap alternates between TurnOn and
     * TurnOff.
     */
    boolean isOn = false;

    /**
     * Holds the picked distance in kilometres as a plain number string once a result arrives;
     * empty means no destination has been chosen yet.
     */
    String distanceString = "";
    String efficiencyString = "";
    String priceString = "";
    double distance = 0.0;
    double efficiency = 0.0;
    double price = 0.0;
    double totalGas = 0.0;
    double totalCost = 0.0;

    /**
     * The result rows start hidden and only appear after a calculation passes validation.
     */
    void Initialize() {
        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        layoutTotalGas = (RelativeLayout) findViewById(R.id.calculator_layoutTotalGas);
        layoutTotalCost = (RelativeLayout) findViewById(R.id.calculator_layoutTotalCost);
        cardLocation = (CardView) findViewById(R.id.calculator_cardLocation);
        edtEfficiency = (EditText) findViewById(R.id.calculator_edtEfficiency);
        edtPrice = (EditText) findViewById(R.id.calculator_edtPrice);
        txtLocation = (TextView) findViewById(R.id.calculator_txtLocation);
        txtTotalGas = (TextView) findViewById(R.id.calculator_txtTotalGas);
        txtTotalCost = (TextView) findViewById(R.id.calculator_txtTotalCost);
        btnCalculate = (Button) findViewById(R.id.calculator_btnCalculate);

        // hide gas & cost
        layoutTotalGas.setVisibility(View.GONE);
        layoutTotalCost.setVisibility(View.GONE);
    }

    /**
     * Reads the text fields into strings; ValidateForm checks these copies, so this must run
     * first.
     */
    void GetValues() {
        efficiencyString = edtEfficiency.getText().toString();
        priceString = edtPrice.getText().toString();
    }

    /**
     * Checks every input instead of stopping at the first failure, so all missing fields are
     * flagged at once. When both text fields are empty, focus ends on the price field because it
     * is checked last. A missing distance shows a snackbar, since there is no field to mark.
     */
    public boolean ValidateForm() {
        boolean isInputsValid = true;

        if (efficiencyString.length() == 0) {
            edtEfficiency.setError("Please provide Fuel Efficiency (Kilimeters per Liter)");
            edtEfficiency.requestFocus();
            isInputsValid = false;
        }
        if (priceString.length() == 0) {
            edtPrice.setError("Gas Price (per Liter)");
            edtPrice.requestFocus();
            isInputsValid = false;
        }
        if (distanceString.length() == 0) {
            snackbar = Snackbar.make(findViewById(R.id.activity_calculator), "Please select your destination!", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
            isInputsValid = false;
        }

        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milage_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        SessionManager session = new SessionManager(getApplicationContext());
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // When no session is active, the logout entry is relabelled to offer login or signup
        // instead.
        if (! session.IsLoggedIn())
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login/Signup");
        navigationView.setNavigationItemSelectedListener(this);
        // navigation items customization
        DrawerItem navObject = new DrawerItem(this, "drawer", navigationView);
        navObject.ModifyNavigation();

        Initialize();

        try {
            // If the camera cannot be opened, camera and light stay null, the torch button does
            // nothing and onResume never tries to reopen it.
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
                    }
                    else {
                        light.TurnOn();
                        isOn = true;
                    }
                }
            }
        });
        cardLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MilageCalculator.this, MapActivity.class);
                // Request code 100 is the value onActivityResult checks to read the picked
                // distance.
                startActivityForResult(i, 100);
            }
        });
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetValues();
                if (ValidateForm()) {
                    InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    // Example: 120 km at 15 km per litre gives 8.00 Liters, and at a price of 100
                    // per litre the cost shows as BDT. 800.00.
                    distance = Double.parseDouble(distanceString);
                    efficiency = Double.parseDouble(efficiencyString);
                    price = Double.parseDouble(priceString);
                    totalGas = distance / efficiency;
                    txtTotalGas.setText(String.format("%.2f",totalGas) + " Liters");
                    totalCost = totalGas * price;
                    txtTotalCost.setText("BDT. " + String.format("%.2f",totalCost));

                    layoutTotalGas.setVisibility(View.VISIBLE);
                    layoutTotalCost.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera here lets other apps use it while this screen is in the background;
        // it is nulled so onResume knows to reopen it.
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
        // Reopens only when the first open in onCreate succeeded, which is what a non-null light
        // shows. isOn is reset so the next tap turns the torch on.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    // A result without extras throws here and is caught below, which shows the
                    // retry toast.
                    distanceString = data.getExtras().getString("distance");
                    // The label keeps the text as returned, units included; only the stored string
                    // is converted.
                    txtLocation.setText(distanceString);

                    // Converts to kilometres. "12.3 km" loses "km" and its space to give 12.3.
                    // "850 m" is not caught by the km test, is read as 850 and divided by 1000 to
                    // give 0.85. The km test must come first because "km" also contains "m".
                    if (distanceString.contains("km")) distanceString = distanceString.replace("km", "");
                    else if (distanceString.contains("m")) distanceString = String.valueOf(Double.parseDouble(distanceString.replace("m", "").replace(" ", "")) / 1000);
                    distanceString = distanceString.replace(" ", "");
                    distance = Double.parseDouble(distanceString);
                }
                else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Sorry! Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Navigation for the chosen id is handled by DrawerItemClick; this screen only closes the
        // drawer and returns true so the item is shown as selected.
        DrawerItemClick clickObject = new DrawerItemClick(this, id);
        clickObject.OnItemClick();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
