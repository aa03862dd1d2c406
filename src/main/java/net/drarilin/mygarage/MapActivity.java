/*
 * Lets the user pick a trip start and destination on a map and returns the driving distance
 * between them as text to the calling screen. Start and destination coordinates are kept in four
 * fields that GPS fixes, typed searches and map taps all write to. Each of these paths then calls
 * getMapAsync, so onMapReady runs again and redraws the markers from those fields. Once both
 * points are set, onMapReady calls GetDistance, which asks a distance matrix service and stores
 * the returned text. The Done button sends that text back as the "distance" extra with RESULT_OK.
 */
package net.drarilin.mygarage;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.GPSTracker;
import net.drarilin.mygarage.model.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    MapView mapView;
    ImageView imgMyLocation;
    EditText edtSource;
    EditText edtDestination;
    TextView txtDone;
    Snackbar snackbar;

    /**
     * Coordinates use 0.0 as "not set", so a point exactly at 0,0 counts as unset; onMapReady only
     * draws the route once the start and destination each have a non-zero latitude or longitude.
     */
    Double myLat = 0.0;
    Double myLng = 0.0;
    Double destLat = 0.0;
    Double destLng = 0.0;
    ArrayList<LatLng> markerPoints;
    /**
     * Empty until a distance response is parsed; the Done button refuses to finish while it is
     * still empty.
     */
    String distance = "";

    /**
     * Looks up the views from the inflated layout, so it must run after setContentView and before
     * any listener is attached.
     */
    void Initialize() {
        mapView = (MapView) findViewById(R.id.map_mapView);
        imgMyLocation = (ImageView) findViewById(R.id.map_imgMyLocation);
        edtSource = (EditText) findViewById(R.id.map_edtSource);
        edtDestination = (EditText) findViewById(R.id.map_edtDestination);
        txtDone = (TextView) findViewById(R.id.toolbar_txtDone);

        markerPoints = new ArrayList<LatLng>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        // Seeds the start point from a GPS fix before the map is requested, so the first
        // onMapReady can centre the camera on it; without a fix the start stays at 0,0 and the
        // settings prompt is shown.
        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            myLat = gps.getLatitude();
            myLng = gps.getLongitude();
            edtSource.setText(GetAddress(myLat, myLng));
        }
        else {
            gps.showSettingsAlert();
        }

        try {
            // The map view must get onCreate with the saved state before getMapAsync, and the
            // lifecycle overrides below forward the rest of the activity lifecycle to it.
            MapsInitializer.initialize(MapActivity.this);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }

        edtSource.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; other editor actions fall
                // through to the false return and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search = edtSource.getText().toString();
                    // Blank or whitespace-only input trims to the empty string and is ignored, so
                    // no geocoding or connectivity check runs for it.
                    if (!search.trim().matches("")) {
                        ConnectivityHandler handler = new ConnectivityHandler(MapActivity.this);
                        if (handler.isConnectedToInternet()) {
                            // The "source" tag makes ActionGetLatLng write the result into the
                            // start coordinates; any other tag writes the destination.
                            ActionGetLatLng(search, "source");
                        }
                        else {
                            handler.ShowNoConnectionDialog();
                        }
                    }
                }
                return false;
            }
        });
        edtDestination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search = edtDestination.getText().toString();
                    if (!search.trim().matches("")) {
                        ConnectivityHandler handler = new ConnectivityHandler(MapActivity.this);
                        if (handler.isConnectedToInternet()) {
                            ActionGetLatLng(search, "destination");
                        }
                        else {
                            handler.ShowNoConnectionDialog();
                        }
                    }
                }
                return false;
            }
        });
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The distance text is only set after a successful GetDistance response, so
                // finishing here always hands back a value the caller can read as the "distance"
                // extra.
                if (distance.length() > 0) {
                    Intent i = new Intent();
                    i.putExtra("distance", distance);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                else {
                    snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please select your destination address", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        });
        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh GPS fix replaces the start point, and getMapAsync then runs onMapReady
                // again so markers and distance are redrawn from the new start.
                GPSTracker gps = new GPSTracker(MapActivity.this);
                if (gps.canGetLocation()) {
                    myLat = gps.getLatitude();
                    myLng = gps.getLongitude();
                    edtSource.setText(GetAddress(myLat, myLng));
                    try {
                        mapView.getMapAsync(MapActivity.this);
                    } catch (InflateException e) {
                        Log.e("error", "Inflate exception");
                    } catch (Resources.NotFoundException e) {
                        Log.e("error", "Resources Not Found Exception");
                    }
                }
                else {
                    gps.showSettingsAlert();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Runs after every getMapAsync call, not only the first, and rebuilds the map from the current
     * coordinate fields each time.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The blue my-location layer is only enabled when either location permission is already
        // granted; otherwise the map is shown without it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // Zoom 14 on the start point; if no fix was available this centres on 0,0.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 14);
        googleMap.animateCamera(cameraUpdate);

        // Example: start (23.8, 90.4) and destination (23.7, 90.4) pass both tests, but with
        // destination still at 0.0, 0.0 the second test fails and only the camera move above
        // happens.
        if ((myLat != 0 || myLng != 0) && (destLat != 0 || destLng != 0)) {
            // The map and point list are cleared first so repeated calls do not pile up old
            // markers.
            googleMap.clear();
            markerPoints.clear();
            MarkerOptions mp = new MarkerOptions();
            markerPoints.add(new LatLng(myLat, myLng));
            mp .position(new LatLng(myLat, myLng));
            mp.title("My Position");
            googleMap.addMarker(mp);

            // After the clear and the single add above the list holds one point, so this removal
            // does not fire here and the list ends as start then destination.
            if (markerPoints.size() > 1) markerPoints.remove(1);
            LatLng desLatLng = new LatLng(destLat, destLng);
            markerPoints.add(desLatLng);
            MarkerOptions mp1 = new MarkerOptions();
            mp1.position(desLatLng);
            mp1.icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin));
            googleMap.addMarker(mp1);

            // This second animation replaces the first one, so the camera ends on the destination.
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(destLat, destLng), 14);
            googleMap.animateCamera(cameraUpdate);

            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(destLat, destLng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin))
            ).hideInfoWindow();

            // Every redraw with both points set sends a new distance request, so moving either
            // point refreshes the stored distance.
            GetDistance();
        }

        // for user click
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap sets the destination directly, and its address is found by reverse
                // geocoding the tapped point.
                destLat = latLng.latitude;
                destLng = latLng.longitude;

                edtDestination.setText(GetAddress(destLat, destLng));

                // Unlike the branch above, the point list is not cleared here. The list first gets
                // the start point again, the size check then drops the second entry, and the
                // tapped point is appended last.
                googleMap.clear();
                MarkerOptions mp = new MarkerOptions();
                markerPoints.add(new LatLng(myLat, myLng));
                mp .position(new LatLng(myLat, myLng));
                mp.title("My Position");
                googleMap.addMarker(mp);

                if (markerPoints.size() > 1) markerPoints.remove(1);
                LatLng desLatLng = new LatLng(destLat, destLng);
                markerPoints.add(desLatLng);
                MarkerOptions mp1 = new MarkerOptions();
                mp1.position(desLatLng);
                mp1.icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin));
                googleMap.addMarker(mp1);

                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(destLat, destLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin))
                ).hideInfoWindow();

                // The distance is requested straight from the tap, without another getMapAsync
                // round trip.
                GetDistance();
            }
        });
    }

    /**
     * Builds the request URL from the distance_api string resource, with the start as origin and
     * the destination as destination in driving mode. Example: start 23.8,90.4 and destination
     * 23.7,90.4 give "origins=23.8,90.4&destinations=23.7,90.4&mode=driving&language=en-US".
     */
    void GetDistance() {
        String url = getResources().getString(R.string.distance_api) + "distancematrix/json?"+
                "origins="+ myLat +","+ myLng +
                "&destinations="+ destLat +","+ destLng +
                "&mode=driving&language=en-US";

        // dialog box
        final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it stays until one of the two listeners
        // below dismisses it.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();
                    // response
                    Log.d("Response:", "Response: " + response);
                    // Reads rows[0].elements[0].distance.text, the distance for the single origin
                    // and destination pair. If any of these keys or indexes is missing, a
                    // JSONException goes to the catch and the stored distance keeps its previous
                    // value.
                    JSONObject mainObject = new JSONObject(response); // convert String to JSONObject
                    JSONArray rowsArray = mainObject.getJSONArray("rows"); // rows array
                    JSONObject rowObj = rowsArray.getJSONObject(0); // rows 0 index object
                    JSONArray elementsArray = rowObj.getJSONArray("elements"); // elements array
                    JSONObject elementsObj = elementsArray.getJSONObject(0); // elements 0 index object
                    JSONObject distanceObject = elementsObj.getJSONObject("distance"); // distance object
                    // This text, for example "12.3 km", is passed back unchanged; the calling
                    // screen parses its unit.
                    distance = distanceObject.getString("text");
                    snackbar = Snackbar.make(findViewById(R.id.activity_map), "distance " + distance, Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                    snackbar.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dialog.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The request sends an empty form body; everything the service needs is already in
                // the URL query.
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }
        };

        // volley request
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Reverse geocodes to the first address line of the best match. It returns "" when there is no
     * match or the lookup throws IOException, so callers may put an empty string into the text
     * fields.
     */
    String GetAddress (double latitude, double longitude) {
        String address = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address returnedAddress = addresses.get(0);
                address = returnedAddress.getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Forward geocodes free text to its best match and stores the coordinates by type. The field
     * is then rewritten with the address found for those coordinates, and the map is redrawn
     * through onMapReady.
     */
    void ActionGetLatLng(String location, String type) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocationName(location, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                if (type.equals("source")) {
                    myLat = address.getLatitude();
                    myLng = address.getLongitude();

                    // The field shows the geocoder's own address for the found point, which can
                    // differ from what the user typed.
                    edtSource.setText(GetAddress(myLat, myLng));
                }
                else {
                    destLat = address.getLatitude();
                    destLng = address.getLongitude();
                    edtDestination.setText(GetAddress(destLat, destLng));
                }

                try {
                    // Requesting the map again makes onMapReady draw the new point and, if both
                    // points are set, fetch the distance.
                    mapView.getMapAsync(MapActivity.this);
                } catch (InflateException e) {
                    Log.e("error", "Inflate exception");
                } catch (Resources.NotFoundException e) {
                    Log.e("error", "Resources Not Found Exception");
                }
            }
            else {
                // No match leaves the previous coordinates and map untouched.
                snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please provide a valid location!", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                snackbar.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please try again!", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snackbar.show();
        }
    }
}
