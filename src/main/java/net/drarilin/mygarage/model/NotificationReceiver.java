/*
 * Carries out the owner's answer to an appointment request. onReceive reads the appointment id and
 * date-time extras. The accept action posts the acceptance at once. The reject action shows a
 * dialog that requires a reason and a connection before posting the rejection. ActionAcceptReject
 * sends the POST through the shared Volley queue. When the server reports success for an
 * acceptance, it schedules the same AppointmentService alarm the listener sets, keyed by the
 * appointment id.
 */
package net.drarilin.mygarage.model;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive, because ActionAcceptReject and its callbacks, which run
     * later, need it for resources, toasts and system services.
     */
    Context context;


    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("response", "notification received");

        this.context=context;
        String action = intent.getAction();
        String acceptAction = "net.drarilin.mygarage.model.ACCEPT";
        String rejectAction = "net.drarilin.mygarage.model.REJECT";
        // Both extras are read before the action is checked and captured as finals for the click
        // listener and request callbacks.
        final String appointmentId = intent.getExtras().getString("appointment_id");
        final String appointmentDateTime = intent.getExtras().getString("appointment_date_time");


        Log.d("response", "id " + appointmentId);


        if (acceptAction.equals(action)) {
            Log.d("response", "Pressed YES");

            // Acceptance sends status "1" with an empty deny reason and no connectivity check.
            ActionAcceptReject("1", appointmentId, "", appointmentDateTime);


        }
        else if (rejectAction.equals(action)) {
            Log.d("response", "Pressed NO");
            // activity_deny_reason must contain deny_edtReason and deny_btnSubmit, which are
            // looked up by id below.
            View popUpCall = View.inflate(context, R.layout.activity_deny_reason, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            final EditText edtReason = (EditText) popUpCall.findViewById(R.id.deny_edtReason);
            Button btnSubmit = (Button) popUpCall.findViewById(R.id.deny_btnSubmit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String reason = edtReason.getText().toString();

                    ConnectivityHandler connectivityHandler = new ConnectivityHandler(context);

                    // An empty reason keeps the dialog open and flags the field; whitespace-only
                    // text passes, since only length is tested.
                    if (reason.length() == 0) {
                        edtReason.setError("Please provide deny reason");
                        edtReason.setHintTextColor(ContextCompat.getColor(context, R.color.color_red));
                        edtReason.requestFocus();
                    } else {

                        if (connectivityHandler.isConnectedToInternet()) {

                            // The dialog is dismissed before the request starts, so the outcome is
                            // shown only as a toast.
                            alertDialog.dismiss();

                            ActionAcceptReject("2", appointmentId, reason, appointmentDateTime);


                        } else {
                            connectivityHandler.ShowNoConnectionDialog();
                        }
                    }
                }
            });

            alertDialog.setView(popUpCall);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
            alertDialog.show();


        }
    }

    /**
     * status is "1" to accept or "2" to reject, and deny_reason is empty for acceptance. date_time
     * is used only locally to schedule the alarm and is not posted.
     */
    void ActionAcceptReject(final String status, final String appointment_id, final String deny_reason, final String date_time) {
        String url = context.getResources().getString(R.string.api) + "carlife_api/accept_reject_appointment_garage";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response:", "Response: " + response);

                            JSONObject jsonRootObject = new JSONObject(response);

                            // The body must be JSON with a boolean success. A non-JSON body or a
                            // missing key goes to the catch below and shows the same retry toast
                            // as a failure.
                            boolean success = jsonRootObject.getBoolean("success");

                            if (success) {

                                // contains("1") separates the two statuses this method receives:
                                // "1" matches, "2" does not.
                                if (status.contains("1")) {
                                    Toast.makeText(context, "You have accepted the appointment request", Toast.LENGTH_SHORT).show();

                                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    Date localtime=null;
                                    try {
                                        localtime  = simpleDateFormat.parse(date_time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(localtime);



                                    // Mirrors the alarm in NotificationListener, with the same
                                    // extra key and the appointment id as request code. Both paths
                                    // for one appointment therefore set the same alarm, and the
                                    // later one replaces the earlier.
                                    Intent intent= new Intent(context, AppointmentService.class);
                                    intent.putExtra("id", appointment_id);


                                    PendingIntent pendingIntent = PendingIntent.getService(context, Integer.parseInt(appointment_id), intent, 0);
                                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


                                } else
                                    Toast.makeText(context, "You have rejected the appointment request", Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // deny_reason is always posted, as an empty string when accepting.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("id", appointment_id);
                params.put("appointment_accept_reject", status);
                params.put("deny_reason", deny_reason);

                return params;
            }


        };
        // onReceive returns right after queuing; the listeners above run when the response
        // arrives.
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);

    }


}
