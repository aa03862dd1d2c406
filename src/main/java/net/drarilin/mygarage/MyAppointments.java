/*
 * Lists the session user's appointments. onCreate binds an empty list to a RecyclerView through
 * the adapter, then posts the customer id from SessionManager to the get_my_appointments endpoint.
 * The response listener appends one AppointmentInfo per element of appointment_list and tells the
 * adapter to redraw. The activity and the adapter share one list object, so rows are added to it
 * in place rather than the list being replaced.
 */
package net.drarilin.mygarage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.AppointmentInfo;
import net.drarilin.mygarage.model.RecyclerAppointmentAdapter;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointments extends DrawerActivity {
    RecyclerView recyclerAppointment;
    ArrayList<AppointmentInfo> appointmentList;
    RecyclerAppointmentAdapter appointmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointments);
        SetupToolbar();

        recyclerAppointment = (RecyclerView) findViewById(R.id.my_appointments_recycler);
        // The adapter keeps this same list, so rows added later appear once notifyDataSetChanged
        // is called.
        appointmentList = new ArrayList<>();
        appointmentAdapter = new RecyclerAppointmentAdapter(this, appointmentList);
        recyclerAppointment.setLayoutManager(new LinearLayoutManager(this));
        recyclerAppointment.setAdapter(appointmentAdapter);

        ActionGetAppointment(new SessionManager(getApplicationContext()).GetCustomerIdFromSharedPreferences());
    }

    // The appointments the user asked for and the ones asked of the user's workshops
    void ActionGetAppointment(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The listener runs when the request completes, after onCreate has returned; the third
        // argument is the message handed to ActionPost with this request.
        ActionPost("carlife_api/get_my_appointments", params, "No appointment found!", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONArray appointmentArray = jsonObj.getJSONArray("appointment_list");
                    for (int i = 0; i < appointmentArray.length(); i++) {
                        JSONObject appointment = appointmentArray.getJSONObject(i);
                        // Arguments follow the AppointmentInfo constructor order, so workshop_name
                        // becomes its marketName and user_name its name; getString throws if any
                        // key is absent.
                        appointmentList.add(new AppointmentInfo(appointment.getString("id"), appointment.getString("workshop_id"),
                                appointment.getString("workshop_name"), appointment.getString("workshop_owner_id"),
                                appointment.getString("appointment_user_id"), appointment.getString("user_name"),
                                appointment.getString("appointment_text"), appointment.getString("appointment_datetime"),
                                appointment.getString("appointment_accept_reject"), appointment.getString("deny_reason"),
                                appointment.getString("appointment_photo")));
                    }
                    appointmentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A missing key or malformed entry stops the loop: rows already added stay in
                    // the list, but the adapter is not notified of them.
                    e.printStackTrace();
                }
            }
        });
    }
}
