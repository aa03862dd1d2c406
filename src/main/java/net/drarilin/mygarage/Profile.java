/*
 * Shows the session user's profile. The text fields and the profile and cover photos come straight
 * from SessionManager, while the workshops the user owns are fetched from get_my_workshop.
 * Initialize must run after setContentView, since it looks up the views and creates the list that
 * the adapter later wraps. The response listener fills that shared list with LocatorInfo rows and
 * notifies the adapter, and the edit icon opens EditProfile.
 */
package net.drarilin.mygarage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.LocatorInfo;
import net.drarilin.mygarage.model.RecyclerWorkshopAdapter;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends DrawerActivity {
    ImageView imgCover, imgProfile, imgEdit;
    TextView txtName, txtUserName, txtEmail, txtPhone, txtLocation;
    RecyclerView recyclerWorkshop;
    ArrayList<LocatorInfo> workshopList;
    RecyclerWorkshopAdapter workshopAdapter;

    /**
     * Caches the layout's views; findViewById returns null before the layout is set, so onCreate
     * calls this after setContentView.
     */
    void Initialize() {
        imgCover = (ImageView) findViewById(R.id.profile_imgCover);
        imgProfile = (ImageView) findViewById(R.id.profile_imgProfile);
        imgEdit = (ImageView) findViewById(R.id.profile_imgEdit);
        txtName = (TextView) findViewById(R.id.profile_txtName);
        txtUserName = (TextView) findViewById(R.id.profile_txtUserName);
        txtEmail = (TextView) findViewById(R.id.profile_txtEmail);
        txtPhone = (TextView) findViewById(R.id.profile_txtPhone);
        txtLocation = (TextView) findViewById(R.id.profile_txtLocation);
        recyclerWorkshop = (RecyclerView) findViewById(R.id.profile_recyclerWorkshop);

        workshopList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SetupToolbar();
        Initialize();

        SessionManager session = new SessionManager(getApplicationContext());
        txtName.setText(session.GetNameFromSharedPreferences());
        txtUserName.setText(session.GetUserNameFromSharedPreferences());
        txtEmail.setText(session.GetEmailFromSharedPreferences());
        txtPhone.setText(session.GetMobileNumberFromSharedPreferences());
        txtLocation.setText(session.GetLocationFromSharedPreferences());
        // Picasso is asked to load a photo only when the stored address is non-empty; otherwise
        // the image view keeps its layout default.
        if (session.GetProfilePhotoFromSharedPreferences().length() > 0)
            Picasso.with(this).load(session.GetProfilePhotoFromSharedPreferences()).into(imgProfile);
        if (session.GetCoverPhotoFromSharedPreferences().length() > 0)
            Picasso.with(this).load(session.GetCoverPhotoFromSharedPreferences()).into(imgCover);

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Profile.this, EditProfile.class));
            }
        });

        // The adapter wraps the workshopList created in Initialize, so the listener adds rows to
        // that same list.
        workshopAdapter = new RecyclerWorkshopAdapter(this, workshopList);
        recyclerWorkshop.setLayoutManager(new LinearLayoutManager(this));
        recyclerWorkshop.setAdapter(workshopAdapter);

        // A guest sends no request, so the workshop list stays empty while the stored session
        // fields are still shown.
        if (session.IsLoggedIn())
            ActionGetWorkshop(session.GetCustomerIdFromSharedPreferences());
    }

    // The workshops this user owns
    void ActionGetWorkshop(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        ActionPost("carlife_api/get_my_workshop", params, "You have no workshop", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONArray workshopArray = jsonObj.getJSONArray("workshop_list");
                    for (int i = 0; i < workshopArray.length(); i++) {
                        JSONObject workshop = workshopArray.getJSONObject(i);
                        // Each workshop_list element maps to LocatorInfo as id, workshop_name,
                        // address, phone_no; a missing key throws and skips the rest of the loop.
                        workshopList.add(new LocatorInfo(workshop.getString("id"), workshop.getString("workshop_name"),
                                workshop.getString("address"), workshop.getString("phone_no")));
                    }
                    workshopAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a parse error the adapter is not notified, so rows added before the
                    // failure may not be drawn until the next change.
                    e.printStackTrace();
                }
            }
        });
    }
}
