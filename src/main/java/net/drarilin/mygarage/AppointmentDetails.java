/*
 * Shows one appointment handed in through intent extras and lets a user other than the requesting
 * customer accept or reject it, while that customer only sees its state. onCreate reads the
 * extras, fills the views, loads the photo with Picasso into a tappable zoom dialog, and picks the
 * buttons from the status string and from whether the stored customer id equals user_id. An
 * accept, or a reject with a typed reason, goes through ActionAcceptReject. That method posts to
 * the server with Volley and, when an accept succeeds, sets an alarm for AppointmentService at the
 * appointment time before returning to MyAppointments. The camera is held only for the toolbar
 * torch: opened in onCreate, released in onPause and reopened in onResume.
 */
package net.drarilin.mygarage;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.AppointmentService;
import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.FullScreenImageAdapter;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends AppCompatActivity {

    /**
     * Filled from the intent extras in onCreate. Later steps call methods on dateTime,
     * deny_reason, photo and status directly, so the launcher must send each of them as a string;
     * deny_reason and photo may be empty.
     */
    String id, owner_id, user_id, photo, service, dateTime, status, deny_reason;
    ImageView imgPhoto, imgTorch;
    TextView txtService, txtDate, txtTime, txtReason, txtAccept, txtReject;
    MaterialRippleLayout rippleAccept, rippleReject;
    /**
     * Null whenever no camera is held, either after onPause released it or when opening failed;
     * the torch listener and onResume both test for null.
     */
    Camera camera;
    /**
     * Records whether the torch is lit, so the single toolbar image can switch between TurnOn and
     * TurnOff.
     */
    boolean isOn = false;
    /**
     * Built around the current camera and rebuilt each time the camera is reopened, since the old
     * instance points at a released camera.
     */
    FlashLight light;

    /**
     * Must run after setContentView, because findViewById only searches the inflated layout;
     * called earlier, every field here would stay null.
     */
    void Initialize() {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgPhoto = findViewById(R.id.appointment_details_imgPhoto);
        txtService = findViewById(R.id.appointment_details_txtService);
        txtDate = findViewById(R.id.appointment_details_txtDate);
        txtTime = findViewById(R.id.appointment_details_txtTime);
        txtReason = findViewById(R.id.appointment_details_txtReason);
        txtAccept = findViewById(R.id.appointment_details_txtAccept);
        txtReject = findViewById(R.id.appointment_details_txtReject);
        rippleAccept = findViewById(R.id.appointment_details_rippleAccept);
        rippleReject = findViewById(R.id.appointment_details_rippleReject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_appointment_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        //------------------------- Getting bundle data ------------------------
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            owner_id = bundle.getString("owner_id");
            user_id = bundle.getString("user_id");
            service = bundle.getString("service");
            dateTime = bundle.getString("dateTime");
            status = bundle.getString("status");
            deny_reason = bundle.getString("deny_reason");
            photo = bundle.getString("photo");
        }

        //------------------------- Opening camera for flashlight -----------------------
        try {
            // Camera.open throws when the camera is busy or missing. The catch leaves camera and
            // light null, so torch taps do nothing and onResume never retries, because it needs
            // light to be non-null.
            camera = Camera.open();
            light = new FlashLight(this, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //------------------------------- Toggling Torch --------------------------------
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera check keeps taps harmless while the camera is released between
                // onPause and onResume, or when it never opened.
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

        //----------------------------- Service Area -----------------------------
        txtService.setText(service);

        //------------------------ Date setting ---------------------------
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calDate = Calendar.getInstance();
        // Formatting runs only when the string holds no "0000", which skips zero placeholders such
        // as "0000-00-00 00:00:00"; otherwise the date and time views keep their layout text.
        if (!dateTime.contains("0000")) {
            calDate.setTime(date);
            //------------------------------- Formatting Date -----------------------------------
            String eventDate = new SimpleDateFormat("EEEE").format(calDate.getTime()) + " " + new SimpleDateFormat("dd").format(calDate.getTime()) + "-" + new SimpleDateFormat("MMM").format(calDate.getTime()) + "-" + new SimpleDateFormat("yyyy").format(calDate.getTime());
            txtDate.setText(eventDate);
            //------------------------------- Formatting Time -----------------------------------
            String eventTime = new SimpleDateFormat("HH").format(calDate.getTime()) + ":" + new SimpleDateFormat("mm").format(calDate.getTime()) + ":" + new SimpleDateFormat("ss").format(calDate.getTime());
            txtTime.setText(eventTime);
        }

        //------------------------------ Deny Reason ------------------------------
        if (!deny_reason.equals("")) {
            findViewById(R.id.appointment_details_layoutReason).setVisibility(View.VISIBLE);
            txtReason.setText(deny_reason);
        }

        //------------------------------ Photo Section ------------------------------------
        if (photo.length() > 0) {
            Picasso.with(this).load(photo).into(imgPhoto, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The spinner is hidden only on success; onError leaves it showing over the
                    // empty image.
                    findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
            // A one-element list, because FullScreenImageAdapter pages over a list of URLs in the
            // pager.
            final List<String> photolist = new ArrayList<>();
            photolist.add(photo);
            //------------------------ Photo zoom section --------------------------
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new holder and dialog are built on every tap; the holder is stored as the
                    // view's tag so the pager can be found from the inflated view.
                    ViewHolder viewHolder = new ViewHolder();
                    final Dialog settingsDialog = new Dialog(AppointmentDetails.this);
                    // requestFeature must be called before setContentView on the dialog window, or
                    // Android throws.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LayoutInflater inflater = (LayoutInflater) AppointmentDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.image_zoom_layout, null);
                    settingsDialog.setContentView(view1);
                    viewHolder.viewPager = view1.findViewById(R.id.pager);
                    view1.setTag(viewHolder);

                    FullScreenImageAdapter adapter = new FullScreenImageAdapter(AppointmentDetails.this, photolist, settingsDialog);
                    viewHolder.viewPager.setAdapter(adapter);

                    settingsDialog.show();
                }
            });
        } else {
            findViewById(R.id.appointment_details_layoutPhoto).setVisibility(View.GONE);
        }

        //------------------ Initialize Shared Preferences -----------------------
        SessionManager sessionManager = new SessionManager(getApplicationContext());

        //------------------ Status Checking -----------------------------
        if (status.equals("0")) {
            // The customer who made the request sees one disabled orange "Request Pending" badge
            // instead of the two action buttons.
            if (sessionManager.GetCustomerIdFromSharedPreferences().equals(user_id)) {
                rippleReject.setVisibility(View.GONE);
                rippleAccept.setEnabled(false);
                rippleAccept.setBackgroundColor(Color.parseColor("#ee6f34"));
                txtAccept.setText("Request Pending");
            } else {
                rippleAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An accept carries an empty deny reason; the current dateTime is passed
                        // so a successful accept can set the alarm.
                        ActionAcceptReject("1", id, "", dateTime);
                    }
                });
                rippleReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View promptView = View.inflate(AppointmentDetails.this, R.layout.activity_deny_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(AppointmentDetails.this).create();
                        final EditText edtReason = promptView.findViewById(R.id.deny_edtReason);
                        Button btnSubmit = promptView.findViewById(R.id.deny_btnSubmit);
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final String reason = edtReason.getText().toString();
                                ConnectivityHandler connectivityHandler = new ConnectivityHandler(AppointmentDetails.this);
                                // An empty reason keeps the dialog open with an inline error and
                                // focus on the field, and no request is sent.
                                if (reason.length() == 0) {
                                    edtReason.setError("Please provide deny reason");
                                    edtReason.setHintTextColor(ContextCompat.getColor(AppointmentDetails.this, R.color.color_red));
                                    edtReason.requestFocus();
                                } else {
                                    // Connectivity is checked before the dialog is dismissed, so
                                    // when offline the typed reason stays in place for another
                                    // try.
                                    if (connectivityHandler.isConnectedToInternet()) {
                                        alertDialog.dismiss();
                                        ActionAcceptReject("2", id, reason, dateTime);
                                    } else {
                                        connectivityHandler.ShowNoConnectionDialog();
                                    }
                                }
                            }
                        });

                        alertDialog.setView(promptView);
                        // The window animation is set before show() so it applies to the opening
                        // transition.
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });
            }
        } else if (status.equals("1")) {
            rippleReject.setVisibility(View.GONE);
            rippleAccept.setEnabled(false);
            txtAccept.setText("Accepted");
        } else {
            // Any status other than "0" or "1" shows a disabled "Rejected" button.
            rippleAccept.setVisibility(View.GONE);
            rippleReject.setEnabled(false);
            txtReject.setText("Rejected");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause lets other apps use the camera while this screen is in the
        // background; setting the field to null is what tells onResume to reopen it.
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

        //-------------------------------- Reopening Camera --------------------------------------
        if (camera == null && light != null) {
            try {
                camera = Camera.open();
                light = new FlashLight(this, camera);
                // A freshly opened camera starts with the flash off, so the flag is reset and the
                // next tap calls TurnOn.
                isOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an accept ("1") or reject ("2") for appointment_id and shows a blocking progress
     * dialog until Volley answers on either listener. dateTime must be in "yyyy-MM-dd HH:mm:ss"
     * form, because a successful accept turns it into the alarm time.
     */
    void ActionAcceptReject(final String status, final String appointment_id, final String deny_reason, final String dateTime) {
        // The endpoint is the base address from the api string resource with this path appended,
        // so the resource must end with a slash.
        String url = getResources().getString(R.string.api) + "carlife_api/accept_reject_appointment_garage";
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable by back or outside touch, so the screen stays blocked until one of the
        // two listeners dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dialog.dismiss();
                    Log.d("Response:", "Response: " + response);
                    JSONObject resp = new JSONObject(response);
                    // A reply that is not JSON or lacks "success" throws JSONException, which the
                    // catch below turns into the same retry toast as a false result.
                    boolean success = resp.getBoolean("success");
                    if (success) {
                        // contains("1") separates the two values this method is called with: "1"
                        // for accept and "2" for reject.
                        if (status.contains("1")) {
                            Toast.makeText(AppointmentDetails.this, "You have accepted the appointment request", Toast.LENGTH_SHORT).show();


                            //------------------------- Schedule alarm for the appointment -----------------------
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Date date = null;
                            try {
                                date = dateFormat.parse(dateTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar calDate = Calendar.getInstance();
                            calDate.setTime(date);

                            Intent intent = new Intent(AppointmentDetails.this, AppointmentService.class);
                            intent.putExtra("id", appointment_id);
                            // The appointment id is the request code, so alarms for different
                            // appointments get separate PendingIntents instead of replacing each
                            // other. The id extra tells AppointmentService which appointment
                            // fired.
                            PendingIntent pendingIntent = PendingIntent.getService(AppointmentDetails.this, Integer.parseInt(appointment_id), intent, 0);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP compares against wall-clock time and wakes the device.
                            // The time comes from the local parse, so an appointment time already
                            // past fires at once.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calDate.getTimeInMillis(), pendingIntent);
                        } else {
                            Toast.makeText(AppointmentDetails.this, "You have rejected the appointment request", Toast.LENGTH_SHORT).show();
                        }
                        // After either successful decision the list screen is started and this one
                        // finished, so back does not return to a decision already sent.
                        Intent intent = new Intent(AppointmentDetails.this, MyAppointments.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(AppointmentDetails.this, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppointmentDetails.this, "Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                Toast.makeText(AppointmentDetails.this, "Please try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields. deny_reason is an empty string for accepts,
                // so the key is always present.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("id", appointment_id);
                MyData.put("appointment_accept_reject", status);
                MyData.put("deny_reason", deny_reason);

                return MyData;
            }
        };

        //start the request
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Holds only the pager from the zoom dialog's inflated layout and is stored as that view's
     * tag.
     */
    private class ViewHolder {
        ViewPager viewPager;
    }
}
