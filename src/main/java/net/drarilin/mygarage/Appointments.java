/*
 * Lets the user narrow down a repair workshop through four chained spinners: vehicle type, then
 * city, then area, then workshop. Picking a vehicle fetches the cities with a POST request. Each
 * successful response fills the next list and only then attaches that spinner's selection
 * listener, which in turn fires the next request. The shared selection strings feed the request
 * parameters, and the chosen workshop id opens WorkshopDetails. The activity also holds the camera
 * for a toolbar torch toggle and releases and reopens it across pause and resume.
 */
package net.drarilin.mygarage;

import android.app.ProgressDialog;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.DrawerItem;
import net.drarilin.mygarage.model.DrawerItemClick;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.SpinnerAdapter;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the appointment search screen; it also handles taps on the navigation drawer
 * items.
 */
public class Appointments extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * imgTorch toggles the flashlight; imgAd is shown only after Picasso has loaded the ad
     * drawable into it.
     */
    ImageView imgTorch, imgAd;

    Spinner spnrVehicle, spnrDistrict, spnrThana, spnrWorkshop;
    Button btnSearch;

    /**
     * Each adapter wraps the matching list below, so any change to a list must be followed by
     * notifyDataSetChanged on its adapter before the spinner shows it.
     */
    SpinnerAdapter vehicleAdapter, districtAdapter, thanaAdapter, workshopAdapter;
    /**
     * Each visible list keeps a placeholder at index 0 and server entries after it; workshopIdList
     * holds only ids, so workshop label n lines up with id n-1.
     */
    List<String> vehicleList, districtList, thanaList, workshopList, districtIdList, thanaIdList, workshopIdList;
    Snackbar snackbar;

    /**
     * Null whenever the camera could not be opened or has been released in onPause; the torch
     * click and onResume both test it.
     */
    Camera camera;
    FlashLight light;
    /**
     * Mirrors whether the last torch command was TurnOn; it is reset to false whenever a new
     * FlashLight is built.
     */
    boolean isOn = false;

    /**
     * Current selections, with "" meaning nothing chosen; vehicle, district and thana go out as
     * POST parameters, and workshopId gates the search button.
     */
    String vehicle = "";
    String district = "";
    String thana = "";
    String workshop = "";
    String districtId = "";
    String thanaId = "";
    String workshopId = "";

    /**
     * Binds the views and seeds each spinner list with its placeholder; it must run after
     * setContentView, and before any adapter is built over these lists.
     */
    void Initialize() {
        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        spnrVehicle = (Spinner) findViewById(R.id.appointments_spnrVehicle);
        spnrDistrict = (Spinner) findViewById(R.id.appointments_spnrDistrict);
        spnrThana = (Spinner) findViewById(R.id.appointments_spnrThana);
        spnrWorkshop = (Spinner) findViewById(R.id.appointments_spnrWorkshop);
        btnSearch = (Button) findViewById(R.id.appointments_btnSearch);
        imgAd = (ImageView) findViewById(R.id.footer_imgAd);

        // The placeholder text is also what the selection listeners test with contains(), so
        // changing a label here means changing the matching check.
        vehicleList = new ArrayList<String>();
        vehicleList.add("Select Vehicle");

        districtList = new ArrayList<String>();
        districtList.add("Select City");

        thanaList = new ArrayList<String>();
        thanaList.add("Select Area");

        workshopList = new ArrayList<String>();
        workshopList.add("Select Workshop");

        // The id lists start empty because placeholders have no id.
        districtIdList = new ArrayList<>();
        thanaIdList = new ArrayList<>();
        workshopIdList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);

        // The toolbar has to be installed as the action bar before the drawer toggle is attached
        // to it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the hamburger icon; syncState aligns it with whether the drawer is
        // currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Session manager
        SessionManager session = new SessionManager(getApplicationContext());

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // For a signed-out user the logout entry is relabelled rather than removed, and
        // DrawerItemClick receives the same item id either way.
        if (!session.IsLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login/Signup");
        }
        navigationView.setNavigationItemSelectedListener(this);

        // Modify slide navigation menu and items
        DrawerItem navObject = new DrawerItem(Appointments.this, "drawer", navigationView);
        // DrawerItem is given the "drawer" tag and the NavigationView, and it adjusts the menu
        // before the item listeners are used.
        navObject.ModifyNavigation();

        // Called before the camera and listener setup because the code that follows uses imgTorch,
        // imgAd and the lists.
        Initialize();

        // If opening the camera throws, both camera and light stay null; onResume then never
        // retries, because it needs light to be non-null.
        try {
            camera = Camera.open();
            light = new FlashLight(this, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flash
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no camera the tap does nothing, so light is never touched when it may be
                // null.
                if(camera != null) {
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

        // The ad view is made visible only in onSuccess; on error it keeps whatever visibility the
        // layout gives it.
        Picasso.with(Appointments.this).load(R.drawable.ad).into(imgAd,
                new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        imgAd.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Vehicle types are fixed in the app, so they are added after the placeholder with no
        // request; the chosen label is later sent as service_type.
        vehicleList.add("Car");
        vehicleList.add("Bus & Truck");
        vehicleList.add("Motor Bike");
        // Only the vehicle spinner gets its listener here; the city, area and workshop listeners
        // are attached inside the success branch of each request.
        vehicleAdapter = new SpinnerAdapter(Appointments.this, vehicleList);
        spnrVehicle.setAdapter(vehicleAdapter);

        districtAdapter = new SpinnerAdapter(Appointments.this, districtList);
        spnrDistrict.setAdapter(districtAdapter);

        thanaAdapter = new SpinnerAdapter(Appointments.this, thanaList);
        spnrThana.setAdapter(thanaAdapter);

        workshopAdapter = new SpinnerAdapter(Appointments.this, workshopList);
        spnrWorkshop.setAdapter(workshopAdapter);

        // Any vehicle selection resets everything below it, then loads cities if a real vehicle
        // was chosen.
        spnrVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 of the spinner is the view showing the current selection, so it is
                // restyled in colorPrimary at size 15 (scaled pixels). It can be null before
                // layout, hence the check.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                    selectedText.setTextSize(15);
                }

                // Every selection starts by clearing the dependent state, so a city, area or
                // workshop id from an earlier vehicle can never survive into a new search.
                vehicle = "";
                district = "";
                districtId = "";
                thana = "";
                workshop = "";
                thanaId = "";
                workshopId = "";

                districtList.clear();
                districtIdList.clear();
                thanaList.clear();
                thanaIdList.clear();
                workshopList.clear();
                workshopIdList.clear();

                // The placeholders go back in after the clear so that index 0 stays a placeholder
                // and the workshop offset of one still holds.
                districtList.add("Select City");
                thanaList.add("Select Area");
                workshopList.add("Select Workshop");

                districtAdapter.notifyDataSetChanged();
                thanaAdapter.notifyDataSetChanged();
                workshopAdapter.notifyDataSetChanged();

                // Any item whose text contains the placeholder string counts as "no vehicle".
                // Selecting "Car" stores "Car" and, when online, requests cities; otherwise the
                // no-connection dialog is shown.
                if (!String.valueOf(spnrVehicle.getSelectedItem()).contains("Select Vehicle")) {
                    vehicle = String.valueOf(spnrVehicle.getSelectedItem());

                    ConnectivityHandler handler = new ConnectivityHandler(Appointments.this);
                    if (handler.isConnectedToInternet()) {
                        ActionGetDistrict();
                    } else {
                        handler.ShowNoConnectionDialog();
                    }
                }
                else {
                    // The placeholder branch repeats the same reset, leaving all lower spinners
                    // holding only their placeholders.
                    vehicle = "";
                    district = "";
                    districtId = "";
                    thana = "";
                    workshop = "";
                    thanaId = "";
                    workshopId = "";

                    districtList.clear();
                    districtIdList.clear();
                    thanaList.clear();
                    thanaIdList.clear();
                    workshopList.clear();
                    workshopIdList.clear();

                    districtList.add("Select City");
                    thanaList.add("Select Area");
                    workshopList.add("Select Workshop");

                    districtAdapter.notifyDataSetChanged();
                    thanaAdapter.notifyDataSetChanged();
                    workshopAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search works only once a workshop with an id is chosen; the id travels to
                // WorkshopDetails as the "id" extra.
                if (workshopId.length() > 0) {
                    Intent i = new Intent(Appointments.this, WorkshopDetails.class);
                    i.putExtra("id", workshopId);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * The camera is released when the activity leaves the foreground and set to null, which is the
     * signal onResume uses to reopen it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers devices where opening failed and a second pause without a resume
        // in between.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The camera is reopened only if it was released and a torch had been created before; a fresh
     * FlashLight is built for the new camera and the torch state restarts as off.
     */
    @Override
    protected void onResume() {
        super.onResume();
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

    /**
     * Fetches the city list with an empty-body POST to the API base string plus the get_district
     * path. The response must carry "success" and a "districts_info" array of objects with a
     * "district" field.
     */
    void ActionGetDistrict() {
        String url = getResources().getString(R.string.api) + "carlife_api/get_district";

        // A modal dialog that cannot be cancelled blocks further spinner changes until the request
        // either succeeds or fails; both paths dismiss it.
        final ProgressDialog dialog = new ProgressDialog(Appointments.this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Volley calls these listeners later, after this method has returned, so the dialog and
        // the lists are reached from inside the callbacks.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissing first, inside the try, means a response that fails to parse still
                    // closes the dialog before the catch shows its message.
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + response);

                    // Creating JSON Object
                    JSONObject jsonObj = new JSONObject(response);

                    // getBoolean throws JSONException if "success" is missing or not a boolean,
                    // and that lands in the "Please try again!" branch below.
                    boolean isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {
                        // Names are appended after the placeholder. The vehicle listener cleared
                        // the list just before the call, so a second load does not duplicate
                        // entries. No city ids are kept.
                        JSONArray districtArray = jsonObj.getJSONArray("districts_info");
                        for (int i = 0; i < districtArray.length(); i++) {
                            String dist_name = districtArray.getJSONObject(i).getString("district");
                            districtList.add(dist_name);
                        }
                        districtAdapter.notifyDataSetChanged();

                        // The city listener is attached only after cities exist, and each
                        // successful load replaces the previous one with the same logic.
                        spnrDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                TextView selectedText = (TextView) parent.getChildAt(0);
                                if (selectedText != null) {
                                    selectedText.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    selectedText.setTextSize(15);
                                }

                                // Choosing a city clears the stored city, the area and the
                                // workshop state before district is set again from the new
                                // selection.
                                district = "";
                                districtId = "";
                                thana = "";
                                workshop = "";
                                thanaId = "";
                                workshopId = "";

                                thanaList.clear();
                                thanaIdList.clear();
                                workshopList.clear();
                                workshopIdList.clear();

                                thanaList.add("Select Area");
                                workshopList.add("Select Workshop");

                                thanaAdapter.notifyDataSetChanged();
                                workshopAdapter.notifyDataSetChanged();

                                // A real city is stored and sent to ActionGetThana. Unlike the
                                // vehicle step, offline here just stops with no dialog.
                                if (!String.valueOf(spnrDistrict.getSelectedItem()).contains("Select City")) {
                                    district = String.valueOf(spnrDistrict.getSelectedItem());

                                    // Connectivity Check
                                    ConnectivityHandler conn = new ConnectivityHandler(Appointments.this);
                                    if (conn.isConnectedToInternet()) {
                                        ActionGetThana();
                                    }
                                }
                                else {
                                    // The placeholder branch leaves the area and workshop spinners
                                    // with only their placeholders.
                                    district = "";
                                    districtId = "";
                                    thana = "";
                                    workshop = "";
                                    thanaId = "";
                                    workshopId = "";

                                    thanaList.clear();
                                    thanaIdList.clear();
                                    workshopList.clear();
                                    workshopIdList.clear();

                                    thanaList.add("Select Area");
                                    workshopList.add("Select Workshop");

                                    thanaAdapter.notifyDataSetChanged();
                                    workshopAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        // success false shows "No district found!" and attaches no city listener,
                        // so the lower spinners stay inert.
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No district found!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends here; the list may already hold names
                    // added before the failure.
                    e.printStackTrace();

                    snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network or HTTP failures arrive here, and the dialog still has to be
                        // closed, since it cannot be cancelled by the user.
                        dialog.dismiss();

                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                })
        {

            // No form fields are sent for the city list.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // The request runs on the shared Volley queue obtained from VolleySingleton.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Fetches the areas for the chosen city; the reply must carry "success" and a "thana_info"
     * array whose objects have a "thana" field.
     */
    void ActionGetThana() {
        String url = getResources().getString(R.string.api) + "carlife_api/get_thana";

        final ProgressDialog dialog = new ProgressDialog(Appointments.this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The area and workshop lists are reset before the request, so a failed request leaves
        // them empty rather than showing data from an older city.
        thanaList.clear();
        thanaList.add("Select Area");
        thanaAdapter.notifyDataSetChanged();
        workshopList.clear();
        workshopIdList.clear();
        workshopList.add("Select Workshop");
        workshopAdapter.notifyDataSetChanged();

        // The POST body carries only "district", read from the field when Volley builds the
        // request body.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + response);

                    // Creating JSON Object
                    JSONObject jsonObj = new JSONObject(response);

                    boolean isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {
                        // Area names follow the placeholder, so position 1 of the area spinner is
                        // the first name the server returned.
                        JSONArray thanaArray = jsonObj.getJSONArray("thana_info");
                        for (int i = 0; i < thanaArray.length(); i++) {
                            String thana_name = thanaArray.getJSONObject(i).getString("thana");
                            thanaList.add(thana_name);
                        }
                        thanaAdapter.notifyDataSetChanged();

                        // An area selection does not clear area or workshop state first. A real
                        // area is stored and triggers the workshop request when online, while the
                        // placeholder clears the area and workshop state and the workshop list.
                        spnrThana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                TextView selectedText = (TextView) parent.getChildAt(0);
                                if (selectedText != null) {
                                    selectedText.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    selectedText.setTextSize(15);
                                }

                                if (!String.valueOf(spnrThana.getSelectedItem()).contains("Select Area")) {
                                    thana = String.valueOf(spnrThana.getSelectedItem());

                                    // Connectivity Check
                                    ConnectivityHandler conn = new ConnectivityHandler(Appointments.this);
                                    if (conn.isConnectedToInternet()) {
                                        ActionGetWorkshop();
                                    }
                                }
                                else {
                                    thana = "";
                                    thanaId = "";
                                    workshop = "";
                                    workshopId = "";

                                    workshopList.clear();
                                    workshopIdList.clear();

                                    workshopList.add("Select Workshop");

                                    workshopAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        // An unsuccessful reply shows "No area found!" and leaves the area spinner
                        // with just its placeholder.
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No area found!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dialog.dismiss();

                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                // district is read when the request body is built; it holds the city stored just
                // before ActionGetThana was called.
                Map<String, String> params = new HashMap<>();
                params.put("district", district);
                return params;
            }

        };

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Fetches the workshops for the chosen vehicle, city and area. The reply's
     * "workshop_dtls_result" objects must carry "id" and "workshop_name".
     */
    void ActionGetWorkshop() {
        String url = getResources().getString(R.string.api) + "carlife_api/get_workshop";

        final ProgressDialog dialog = new ProgressDialog(Appointments.this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The workshop list and its ids are cleared together so that the one-position offset
        // between them survives any outcome of the request.
        workshopList.clear();
        workshopIdList.clear();
        workshopList.add("Select Workshop");
        workshopAdapter.notifyDataSetChanged();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + response);

                    // Creating JSON Object
                    JSONObject jsonObj = new JSONObject(response);

                    boolean isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {
                        // Each id is added in the same iteration as its name, which keeps the two
                        // lists aligned.
                        JSONArray workshopArray = jsonObj.getJSONArray("workshop_dtls_result");
                        for (int i = 0; i < workshopArray.length(); i++) {
                            JSONObject workshopObject = workshopArray.getJSONObject(i);
                            String id = workshopObject.getString("id");
                            String market_name = workshopObject.getString("workshop_name");

                            workshopIdList.add(id);
                            workshopList.add(market_name);
                        }
                        workshopAdapter.notifyDataSetChanged();

                        spnrWorkshop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                TextView selectedText = (TextView) parent.getChildAt(0);
                                if (selectedText != null) {
                                    selectedText.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    selectedText.setTextSize(15);
                                }

                                // workshop holds the label only for the record; the search uses
                                // only workshopId.
                                if (!String.valueOf(spnrWorkshop.getSelectedItem()).contains("Select Workshop")) {
                                    workshop = String.valueOf(spnrWorkshop.getSelectedItem());

                                    // The offset of one skips the placeholder. For example,
                                    // position 3 shows the third server name, and
                                    // workshopIdList.get(2) gives its id. Position 0 gives -1, so
                                    // no id is read.
                                    int i = position - 1;
                                    if (i > -1)
                                        workshopId = workshopIdList.get(i);
                                }
                                else {
                                    // Returning to the placeholder clears workshopId, which
                                    // disables the search button again.
                                    workshop = "";
                                    workshopId = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        // A false success shows "No workshop found!" and leaves no workshop
                        // listener, so workshopId stays empty.
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No workshop found!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dialog.dismiss();

                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                // The selected vehicle label goes out as service_type, alongside the city and area
                // names, all as plain text.
                Map<String, String> params = new HashMap<>();
                params.put("district", district);
                params.put("thana", thana);
                params.put("service_type", vehicle);
                return params;
            }

        };

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles a tap on a drawer menu item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item id is passed on to DrawerItemClick, and the drawer is closed afterwards.
        DrawerItemClick clickObject = new DrawerItemClick(Appointments.this, id);
        clickObject.OnItemClick();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as handled and shows it as selected in the menu.
        return true;
    }
}
