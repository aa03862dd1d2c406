/*
 * Shows nearby emergency and service points on a Google map, with a side drawer, a torch toggle
 * that drives the camera flash, a strip of category buttons and a toolbar search box. onCreate
 * reads the device position from GPSTracker, starts the MapView, opens the camera for FlashLight
 * and, when online, posts the position to the server. The three request methods clear and refill
 * the shared sosList from the JSON reply and then ask the map for a redraw, so onMapReady rebuilds
 * every marker from that list. Each marker's snippet holds its index in sosList, which the marker
 * tap uses to fill the details panel; tapping the panel opens the dialer. The lifecycle overrides
 * forward to the MapView, and the camera is released in onPause and reopened in onResume.
 */
package net.drarilin.mygarage;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.DrawerItem;
import net.drarilin.mygarage.model.DrawerItemClick;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.GPSTracker;
import net.drarilin.mygarage.model.SOSInfo;
import net.drarilin.mygarage.model.SearchItem;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOS extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,OnMapReadyCallback{

    /**
     * Holds the most recent snackbar; every response or error handler replaces it with a new one.
     */
    Snackbar snackbar;
    ImageView imgTorch;
    /**
     * Null when Camera.open threw or after onPause released it; the torch click handler does
     * nothing while it is null.
     */
    Camera camera;
    /**
     * Tracks whether the torch was last switched on, so one button can toggle; onResume resets it
     * to false when it reopens the camera.
     */
    boolean isOn=false;
    FlashLight light;
    LinearLayout layoutSearch;
    HorizontalScrollView scrollSearch;
    /**
     * Category buttons built in onCreate; a button's name is sent as the "name" parameter of
     * ActionGetService.
     */
    List<SearchItem> listSearch;
    /**
     * Shared result list: each response handler clears it and fills it, and onMapReady draws from
     * it. Marker snippets are positions in this list as it stood when the markers were drawn.
     */
    List<SOSInfo> sosList;
    /**
     * Gets layoutSearch added once per category, so insertPoint.get(i) is always that same
     * container.
     */
    List<View> insertPoint;
    /**
     * Stay 0.0 when GPS cannot give a fix; they are sent to the server and used as the map's
     * centre.
     */
    Double latitude=0.0,longitude=0.0;
    MapView mapView;
    /**
     * Details panel for the tapped marker; hidden on each redraw and on a map tap, shown on a
     * marker tap.
     */
    RelativeLayout layoutSOS;
    TextView txtName,txtAddress,txtPhone;

    /**
     * Binds the views of activity_sos and creates the empty lists. It must run after
     * setContentView, and before the category loop in onCreate, which uses listSearch and
     * insertPoint.
     */
    void Initialize()
    {
        imgTorch= (ImageView) findViewById(R.id.toolbar_imgTorch);
        layoutSearch= (LinearLayout) findViewById(R.id.search_layoutItem);
        scrollSearch= (HorizontalScrollView) findViewById(R.id.layout_searchItem);
        layoutSOS= (RelativeLayout) findViewById(R.id.sos_layoutSOS);
        txtName= (TextView) findViewById(R.id.sos_txtName);
        txtAddress= (TextView) findViewById(R.id.sos_txtAddress);
        txtPhone= (TextView) findViewById(R.id.sos_txtPhone);
        listSearch=new ArrayList<>();
        sosList=new ArrayList<>();
        insertPoint=new ArrayList<>();
    }

    /**
     * Order matters here: the layout is set before Initialize binds views, the location is read
     * before ActionGetAll sends it, and the map and camera are started before any response can
     * trigger a redraw or a torch tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        //for styled toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //for styled navigation
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger icon; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //check if user is logged in
        SessionManager session = new SessionManager(getApplicationContext());
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A logged-out user sees the logout entry renamed, since there is no session to end.
        if (session.IsLoggedIn() == false) {
            MenuItem nav_log = navigationView.getMenu().findItem(R.id.nav_logout);
            nav_log.setTitle("Login/Signup");
        }

        navigationView.setNavigationItemSelectedListener(this);
        // Passes the navigation view to DrawerItem to adjust its menu.
        new DrawerItem(this,"drawer",navigationView).ModifyNavigation();

        Initialize();

        //get current location
        GPSTracker gps=new GPSTracker(this);

        // check if GPS enabled
        if(gps.canGetLocation()){
            // Read once here; the position is not refreshed later, so every request and the map
            // centre use this fix.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        //init map
        try {
            // The MapView must get onCreate with the saved state before getMapAsync. The first
            // onMapReady happens before any server reply, so it only centres the camera over an
            // empty list.
            MapsInitializer.initialize(this);
            mapView= (MapView) findViewById(R.id.sos_mapView);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (InflateException e) {
            // Only logged; the remaining steps still run, and the lifecycle overrides check
            // mapView for null.
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }

        //init torch
        try {
            // Camera.open() opens the first back-facing camera. If it throws, camera and light
            // stay null and the torch button does nothing.
            camera = Camera.open();
            light=new FlashLight(this,camera);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toggles the flash on each tap, but only while a camera is held, which is not the case
        // after onPause until onResume reopens it.
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(camera!=null) {
                    if (isOn) {
                        light.TurnOff();
                        isOn=false;
                    } else {
                        light.TurnOn();
                        isOn=true;
                    }
                }
            }
        });

        //check internet connection
        final ConnectivityHandler handler=new ConnectivityHandler(this);
        // With no connection the map stays empty until the user taps a category or searches while
        // online.
        if(handler.isConnectedToInternet())
           ActionGetAll();
        else
            handler.ShowNoConnectionDialog();

        // These five names are the same strings that onMapReady compares with getService() to pick
        // a pin icon.
        listSearch.add(new SearchItem(R.drawable.icon_workshop,"Workshop"));
        listSearch.add(new SearchItem(R.drawable.icon_emergency,"Emergency Service"));
        listSearch.add(new SearchItem(R.drawable.icon_hospital,"Hospital"));
        listSearch.add(new SearchItem(R.drawable.icon_police_station,"Police Station"));
        listSearch.add(new SearchItem(R.drawable.icon_car_pull,"Navana Car Pull"));

        // Five items were just added, so this branch always runs and the strip stays visible.
        if(listSearch.size()>0) {
            for (int i = 0; i < listSearch.size(); i++) {
                // A final copy of i, because the anonymous click listener cannot capture the
                // changing loop variable.
                final int index=i;
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the layout params are supplied when the view is added
                // to the container.
                View v = vi.inflate(R.layout.search_list, null);
                ImageView imgIcon = (ImageView) v.findViewById(R.id.search_imgIcon);
                TextView txtName = (TextView) v.findViewById(R.id.search_txtName);

                txtName.setText(listSearch.get(index).getName());
                // The icon is set as the background rather than the image source, so it stretches
                // to the view's bounds.
                imgIcon.setBackgroundResource(listSearch.get(index).getImage());

                // A tap loads only the chosen category near the stored position; with no
                // connection it shows the dialog instead.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check internet connection
                        if(handler.isConnectedToInternet())
                            ActionGetService(listSearch.get(index).getName());
                        else
                            handler.ShowNoConnectionDialog();
                    }
                });
                //insertPoint is a platform layout created before
                insertPoint.add(layoutSearch);
                ((ViewGroup)insertPoint.get(i)).addView(v, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        else
            scrollSearch.setVisibility(View.GONE);
    }

    /**
     * Posts the stored latitude and longitude and fills sosList with the "sos_distance_list"
     * entries followed by the "workshop_distance_list" entries. Only a successful reply triggers a
     * redraw; a "success" of false shows a snackbar and leaves the drawn markers as they were.
     */
    void ActionGetAll()
    {
        // The base address comes from the api string resource, and the endpoint path is appended
        // to it.
        String url=getResources().getString(R.string.api)+"carlife_api/get_sos_search_by_lat_lng";

        // Not cancelable by touch or back, so the user waits until the response or error handler
        // dismisses it.
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The dialog is dismissed before parsing, so a reply that throws
                        // JSONException still frees the screen; that exception is only printed and
                        // the user sees nothing.
                        try {
                            dialog.dismiss();
                            // Cleared before parsing: if parsing throws partway, sosList keeps
                            // only the entries read so far.
                            sosList.clear();

                            Log.d("Response:", "Response: "+response);
                            JSONObject jsonObj = new JSONObject(response);
                            // getBoolean throws JSONException if "success" is missing or is not a
                            // boolean, which ends this handler.
                            boolean isSuccess = jsonObj.getBoolean("success");

                            if(isSuccess) {
                                // getJSONArray and each getString throw if a key is missing, so
                                // one incomplete entry stops the whole list from loading past it.
                                JSONArray sosArray = jsonObj.getJSONArray("sos_distance_list");
                                for (int i = 0; i < sosArray.length(); i++) {
                                    JSONObject sosObject = sosArray.getJSONObject(i);

                                    String id=sosObject.getString("id");
                                    String category_title=sosObject.getString("category_title");
                                    String provided_title=sosObject.getString("provided_title");
                                    String address=sosObject.getString("address");
                                    String phone_no=sosObject.getString("phone_no");
                                    String latitude=sosObject.getString("lat");
                                    String longitude=sosObject.getString("lng");

                                    // The coordinates stay strings here; onMapReady parses them
                                    // and skips entries where either one is empty.
                                    SOSInfo info=new SOSInfo(id,category_title,provided_title,address,phone_no,latitude,longitude);
                                    sosList.add(info);
                                }

                                // Appended after the SOS entries, so indices continue: with 3 SOS
                                // entries and 2 workshops, the workshops sit at positions 3 and 4,
                                // and those numbers become their marker snippets.
                                JSONArray workshopArray = jsonObj.getJSONArray("workshop_distance_list");
                                for (int i = 0; i < workshopArray.length(); i++) {
                                    JSONObject sosObject = workshopArray.getJSONObject(i);

                                    String id=sosObject.getString("id");
                                    String category_title=sosObject.getString("category_title");
                                    String provided_title=sosObject.getString("provided_title");
                                    String address=sosObject.getString("address");
                                    String phone_no=sosObject.getString("phone_no");
                                    String latitude=sosObject.getString("lat");
                                    String longitude=sosObject.getString("lng");

                                    SOSInfo info=new SOSInfo(id,category_title,provided_title,address,phone_no,latitude,longitude);
                                    sosList.add(info);
                                }

                                try {
                                    // Asks for the map again, and onMapReady then redraws from the
                                    // new sosList.
                                    mapView.getMapAsync(SOS.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("error", "Inflate exception");
                                }
                            } else{

                                snackbar=Snackbar.make(findViewById(R.id.activity_sos), "No SOS Services near you!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                                snackbar.show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The dialog must be dismissed here as well, or the non-cancelable dialog
                        // would keep blocking the screen after a network failure.
                        error.printStackTrace();
                        dialog.dismiss();

                        snackbar=Snackbar.make(findViewById(R.id.activity_sos), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                        snackbar.show();

                    }
                }
        ) {

            // Volley calls this when it builds the form body, so the values are read at send time,
            // not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params=new HashMap<>();
                params.put("lat",String.valueOf(latitude));
                params.put("lng",String.valueOf(longitude));

                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Like ActionGetAll, but it also sends the category name and reads only "sos_distance_list".
     * It redraws the map whether "success" is true or false, so a false reply leaves an empty map
     * plus the snackbar.
     */
    void ActionGetService(final String service)
    {
        String url=getResources().getString(R.string.api)+"carlife_api/get_sos_search_by_name_lat_lng";

        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            dialog.dismiss();
                            // Cleared before parsing, so a "success" of false still ends with an
                            // empty list and the redraw below removes the old markers.
                            sosList.clear();

                            Log.d("Response:", "Response: "+response);
                            JSONObject jsonObj = new JSONObject(response);
                            boolean isSuccess = jsonObj.getBoolean("success");

                            if(isSuccess) {
                                JSONArray sosArray = jsonObj.getJSONArray("sos_distance_list");
                                for (int i = 0; i < sosArray.length(); i++) {
                                    JSONObject sosObject = sosArray.getJSONObject(i);

                                    String id=sosObject.getString("id");
                                    String category_title=sosObject.getString("category_title");
                                    String provided_title=sosObject.getString("provided_title");
                                    String address=sosObject.getString("address");
                                    String phone_no=sosObject.getString("phone_no");
                                    String latitude=sosObject.getString("lat");
                                    String longitude=sosObject.getString("lng");

                                    SOSInfo info=new SOSInfo(id,category_title,provided_title,address,phone_no,latitude,longitude);
                                    sosList.add(info);
                                }
                            } else {
                                snackbar=Snackbar.make(findViewById(R.id.activity_sos), "No SOS Services near you!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                                snackbar.show();
                            }

                            try {
                                // Runs in both branches, unlike in ActionGetAll, so the map always
                                // reflects this reply.
                                mapView.getMapAsync(SOS.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", "Inflate exception");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        dialog.dismiss();

                        snackbar=Snackbar.make(findViewById(R.id.activity_sos), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                        snackbar.show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Same coordinates as ActionGetAll plus the tapped category's name from
                // listSearch.
                Map<String, String>  params=new HashMap<>();
                params.put("lat",String.valueOf(latitude));
                params.put("lng",String.valueOf(longitude));
                params.put("name",service);

                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Searches by the typed name only, with no coordinates sent, and reads both result arrays as
     * ActionGetAll does. The map is redrawn on success and on a false reply, so the no-result case
     * shows an empty map.
     */
    void ActionSearch(final String name)
    {
        String url=getResources().getString(R.string.api)+"carlife_api/get_sos_search_by_name";

        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            dialog.dismiss();
                            // Cleared first, so a reply with "success" false leaves sosList empty
                            // for the redraw in the else branch.
                            sosList.clear();

                            Log.d("Response:", "Response: "+response);
                            JSONObject jsonObj = new JSONObject(response);
                            boolean isSuccess = jsonObj.getBoolean("success");

                            if(isSuccess) {
                                JSONArray sosArray = jsonObj.getJSONArray("sos_distance_list");
                                for (int i = 0; i < sosArray.length(); i++) {
                                    JSONObject sosObject = sosArray.getJSONObject(i);

                                    String id=sosObject.getString("id");
                                    String category_title=sosObject.getString("category_title");
                                    String provided_title=sosObject.getString("provided_title");
                                    String address=sosObject.getString("address");
                                    String phone_no=sosObject.getString("phone_no");
                                    String latitude=sosObject.getString("lat");
                                    String longitude=sosObject.getString("lng");

                                    SOSInfo info=new SOSInfo(id,category_title,provided_title,address,phone_no,latitude,longitude);
                                    sosList.add(info);
                                }

                                // Workshop entries follow the SOS entries, so their indices
                                // continue after them.
                                JSONArray workshopArray = jsonObj.getJSONArray("workshop_distance_list");
                                for (int i = 0; i < workshopArray.length(); i++) {
                                    JSONObject sosObject = workshopArray.getJSONObject(i);

                                    String id=sosObject.getString("id");
                                    String category_title=sosObject.getString("category_title");
                                    String provided_title=sosObject.getString("provided_title");
                                    String address=sosObject.getString("address");
                                    String phone_no=sosObject.getString("phone_no");
                                    String latitude=sosObject.getString("lat");
                                    String longitude=sosObject.getString("lng");

                                    SOSInfo info=new SOSInfo(id,category_title,provided_title,address,phone_no,latitude,longitude);
                                    sosList.add(info);
                                }

                                try {
                                    mapView.getMapAsync(SOS.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("error", "Inflate exception");
                                }
                            } else{
                                // Outside any try block, unlike the call in the success branch; it
                                // clears the markers because sosList is empty at this point.
                                mapView.getMapAsync(SOS.this);

                                snackbar=Snackbar.make(findViewById(R.id.activity_sos), "No SOS Services near you!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                                snackbar.show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        dialog.dismiss();

                        snackbar=Snackbar.make(findViewById(R.id.activity_sos), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(SOS.this,R.color.colorPrimary));
                        snackbar.show();

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params=new HashMap<>();
                // Only the query text is sent, so results do not depend on the stored position.
                params.put("name",name);

                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * The MapView must get the activity's pause. The camera is released so the device can use it
     * elsewhere, and set to null so onResume knows to reopen it.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }

        if(camera!=null) {
            try {
                // isOn is not changed here; onResume resets it when it reopens the camera.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Forwards destruction so the MapView frees its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }
    }
    /**
     * Lets the MapView keep its state in the bundle that onCreate later passes back to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (mapView != null) {
                mapView.onSaveInstanceState(outState);
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }
    }
    /**
     * Forwards the system's low-memory signal so the MapView can trim its caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }
    }
    /**
     * Resumes the MapView and reopens the camera when onPause released it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }
        catch (NullPointerException e)
        {
            Log.e("error", "Resources Not Found Exception");
        }
        // reopen the camera released in onPause
        if(camera == null && light != null) {
            try {
                camera = Camera.open();
                light=new FlashLight(this,camera);
                // A fresh FlashLight starts with the flash off, so the toggle flag starts off too.
                isOn=false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs after every getMapAsync call. It clears old markers, hides the details panel, centres
     * on the stored position and draws one marker per usable sosList entry.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.clear();

        // Any panel still showing would describe a marker that has just been removed, so it is
        // hidden.
        layoutSOS.setVisibility(View.GONE);

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Turn on the My Location layer and specify the Enable my location button
        if (ContextCompat.checkSelfPermission(SOS.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(SOS.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled throws SecurityException without a location permission, hence
            // the check for either coarse or fine access.
            googleMap.setMyLocationEnabled(true);
        }

        // Zoom level 14 around the stored fix; if GPS gave no fix, the camera moves to latitude 0,
        // longitude 0.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude) , 14);
        googleMap.animateCamera(cameraUpdate);

        // Entries whose service matches none of the five names below get no marker, though they
        // keep their index in sosList.
        for (int i=0;i<sosList.size();i++)
        {
            // Both coordinates must be non-empty before parseDouble; a non-numeric string would
            // still throw NumberFormatException.
            if(sosList.get(i).getLat().length()>0 && sosList.get(i).getLng().length()>0) {
                // The service string picks the pin drawable. The snippet stores the list index as
                // text, e.g. entry 3 gets "3", which the marker click handler parses back.
                if (sosList.get(i).getService().equals("Hospital")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(sosList.get(i).getLat()), Double.parseDouble(sosList.get(i).getLng())))
                            .title(sosList.get(i).getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.hospital_pin))
                            .snippet(i + "")).hideInfoWindow();
                }

                if (sosList.get(i).getService().equals("Police Station")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(sosList.get(i).getLat()), Double.parseDouble(sosList.get(i).getLng())))
                            .title(sosList.get(i).getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.police_pin))
                            .snippet(i + "")).hideInfoWindow();
                }

                if (sosList.get(i).getService().equals("Navana Car Pull")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(sosList.get(i).getLat()), Double.parseDouble(sosList.get(i).getLng())))
                            .title(sosList.get(i).getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.navana_pin))
                            .snippet(i + "")).hideInfoWindow();
                }

                if (sosList.get(i).getService().equals("Workshop")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(sosList.get(i).getLat()), Double.parseDouble(sosList.get(i).getLng())))
                            .title(sosList.get(i).getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.workshop_pin))
                            .snippet(i + "")).hideInfoWindow();
                }

                if (sosList.get(i).getService().equals("Emergency Service")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(sosList.get(i).getLat()), Double.parseDouble(sosList.get(i).getLng())))
                            .title(sosList.get(i).getTitle())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.emergency_pin))
                            .snippet(i + "")).hideInfoWindow();
                }
            }
        }

        // Returning true consumes the tap, so the map's default reaction of centring on the marker
        // and opening its info window does not run.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                layoutSOS.setVisibility(View.VISIBLE);
                // Parses the snippet back to a list position, e.g. "3" becomes sosList.get(3).
                // This relies on sosList still holding the entries drawn by the last redraw.
                final SOSInfo info=sosList.get(Integer.parseInt(marker.getSnippet()));
                txtName.setText("Name: "+info.getTitle());
                txtAddress.setText("Address: "+info.getAddress());
                txtPhone.setText("Contact: "+info.getPhone());

                // Replaced on every marker tap, so a panel tap dials the number of the marker
                // tapped last.
                layoutSOS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ACTION_DIAL only opens the dialer with the number filled in; no call is
                        // placed, so no call permission is needed.
                        String uri = "tel:" + info.getPhone().trim() ;
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });

                return true;
            }
        });

        // Any tap on the map outside a marker closes the details panel.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                layoutSOS.setVisibility(View.GONE);
            }
        });

    }


    //creating toolbar menu options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_view_menu_item, menu);

        //for search box in toolbar
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // The menu item's action view is the support SearchView that the search_view_menu_item
        // menu declares.
        final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        // Only a submitted query triggers a search; typing alone does nothing.
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //for hiding keyboard on text submission
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard first, so the map is visible while results load.
                inputMethodManager.hideSoftInputFromWindow(searchViewAndroidActionBar.getWindowToken(), 0);

                //code if query is not empty
                if(!query.trim().matches("")){
                    // Reached only when the trimmed query is non-empty, so blank or
                    // whitespace-only submissions only hide the keyboard. The untrimmed query is
                    // what gets sent.
                    final ConnectivityHandler handler=new ConnectivityHandler(SOS.this);
                    //check internet connection
                    if(handler.isConnectedToInternet())
                        ActionSearch(query);
                    else
                        handler.ShowNoConnectionDialog();
                }
                // True marks the submit as handled, so the SearchView does not run its own default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // False lets the SearchView handle text changes itself; nothing is filtered while
                // typing.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back closes an open drawer first, and only leaves the activity when the drawer is already
     * closed.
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
     * Navigation for each item is delegated to DrawerItemClick; returning true shows the item as
     * selected, and the drawer is closed either way.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();

        DrawerItemClick clickObject=new DrawerItemClick(this,id);
        clickObject.OnItemClick();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
