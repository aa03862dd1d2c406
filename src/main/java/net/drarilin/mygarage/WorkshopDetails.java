/*
 * Shows one workshop, chosen by the id extra, and lets the user request an appointment there.
 * onCreate wires the photo pager and the appointment button, then posts the id to
 * get_workshop_details. The response fills the name and owner fields that the button later
 * forwards, the address and phone text, and the shared photo list that the pager adapter reads.
 */
package net.drarilin.mygarage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.PhotosAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkshopDetails extends DrawerActivity {
    TextView txtName, txtAddress, txtPhone;
    ViewPager pagerPhotos;
    Button btnAppointment;
    List<String> photoList;
    PhotosAdapter photosAdapter;
    /**
     * name and ownerId stay empty until the details response arrives, so a tap on the button
     * before then forwards empty strings.
     */
    String id = "", name = "", ownerId = "";

    void Initialize() {
        txtName = (TextView) findViewById(R.id.details_txtName);
        txtAddress = (TextView) findViewById(R.id.details_txtAddress);
        txtPhone = (TextView) findViewById(R.id.details_txtPhone);
        pagerPhotos = (ViewPager) findViewById(R.id.details_pager);
        btnAppointment = (Button) findViewById(R.id.details_btnAppointment);

        photoList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_details);
        SetupToolbar();
        Initialize();

        // getStringExtra returns null when the caller omits the id, and that null is then posted
        // and forwarded as is.
        id = getIntent().getStringExtra("id");
        photosAdapter = new PhotosAdapter(this, photoList);
        pagerPhotos.setAdapter(photosAdapter);

        // AddAppointment reads every one of these extras
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WorkshopDetails.this, AddAppointment.class);
                i.putExtra("id", id);
                i.putExtra("name", name);
                i.putExtra("ownerId", ownerId);
                i.putExtra("appointmentId", "");
                i.putExtra("date", "");
                i.putExtra("time", "");
                i.putExtra("message", "");
                i.putExtra("photo", "");
                startActivity(i);
            }
        });

        ActionGetDetails();
    }

    void ActionGetDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        ActionPost("carlife_api/get_workshop_details", params, "No workshop found!", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONObject workshop = jsonObj.getJSONObject("workshop_info");
                    // Stored on the activity, not only shown, because the appointment button
                    // forwards them to AddAppointment.
                    name = workshop.getString("workshop_name");
                    ownerId = workshop.getString("owner_id");
                    txtName.setText(name);
                    // Labels are prepended here, so the response holds only raw values; for
                    // example, an address of "12 Main St" shows as "Address: 12 Main St".
                    txtAddress.setText("Address: " + workshop.getString("address"));
                    txtPhone.setText("Contact: " + workshop.getString("phone_no"));

                    JSONArray photoArray = workshop.getJSONArray("photos");
                    // Each photos entry is taken as a string and appended to the list the pager
                    // adapter holds; if photos is missing, the texts above stay set but no photos
                    // appear.
                    for (int i = 0; i < photoArray.length(); i++)
                        photoList.add(photoArray.getString(i));
                    photosAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
