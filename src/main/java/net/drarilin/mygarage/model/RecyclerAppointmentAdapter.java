/*
 * Binds a list of appointments to recycler rows and shows one of two layouts per row: an owner
 * layout with accept and reject controls, or a customer layout with a status badge, a reschedule
 * button and a deny-reason viewer. The row's owner id is compared with the customer id stored in
 * the session to choose the layout. Owner actions go through ActionAcceptReject, which POSTs the
 * decision on the shared Volley queue behind a blocking progress dialog. After a successful accept
 * it sets a wake-up alarm at the appointment time; after any success it starts MyAppointments and
 * finishes the current screen, so the adapter's context must be an Activity.
 */
package net.drarilin.mygarage.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.AddAppointment;
import net.drarilin.mygarage.AppointmentDetails;
import net.drarilin.mygarage.MyAppointments;
import net.drarilin.mygarage.R;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAppointmentAdapter extends RecyclerView.Adapter<RecyclerAppointmentAdapter.MyViewHolder> {

    /**
     * Used for the session lookup, dialogs, intents, the alarm service and the final cast to
     * Activity after a successful request.
     */
    Context context;
    int lastPosition = -1;
    /**
     * Stored as the reference passed in, not copied, so getItemCount reflects the caller's list.
     */
    private ArrayList<AppointmentInfo> appointmentList;

    public RecyclerAppointmentAdapter(Context context, ArrayList<AppointmentInfo> appointmentList) {

        this.context = context;
        this.appointmentList = appointmentList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_list, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        // Declared final so the click listeners below can capture this row's appointment.
        final AppointmentInfo info = appointmentList.get(listPosition);

        // A session object is built on every bind to read the logged-in customer id for the role
        // check.
        SessionManager session = new SessionManager(context);

        // Expects the server format, for example "... 14:05:37". If parsing fails, apoointmentTime
        // stays null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date apoointmentTime = null;
        try {
            apoointmentTime = format.parse(info.getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Starts at the current time and changes only when a real date is parsed below. For a zero
        // date, the reschedule extras therefore carry the time of binding.
        final Calendar calendar = Calendar.getInstance();

        // Appointment date and time
        if (!info.getDateTime().contains("0000")) {

            // Reached only when the string has no "0000" run, which skips an all-zero placeholder
            // date.
            calendar.setTime(apoointmentTime);

            // "hh" is the 12-hour hour with a leading zero, for example "09" for 09:30.
            String hour = new SimpleDateFormat("hh").format(calendar.getTime());
            String timeFormat = "am";

            // An hour of 12 or more is afternoon. The hour is re-parsed through Integer to drop
            // the leading zero: 14:05 gives "02", then "2", so the text is "2:05 PM". Morning
            // keeps the zero and lowercase suffix, as in "09:30 am".
            if (Integer.parseInt(new SimpleDateFormat("HH").format(calendar.getTime())) > 11) {
                timeFormat = "PM";
                hour = String.valueOf(Integer.parseInt(new SimpleDateFormat("hh").format(calendar.getTime())));

            }
            // Builds the weekday name, then day-month abbreviation-year, then hour:minutes and the
            // suffix.
            String dateTime = new SimpleDateFormat("EEEE").format(calendar.getTime())
                    + " " + new SimpleDateFormat("dd").format(calendar.getTime())
                    + "-" + new SimpleDateFormat("MMM").format(calendar.getTime())
                    + "-" + new SimpleDateFormat("yyyy").format(calendar.getTime())
                    + " " + hour
                    + ":" + new SimpleDateFormat("mm").format(calendar.getTime())
                    + " " + timeFormat;
            holder.txtTime.setText(dateTime);
        } else {
            // Cleared explicitly because a recycled holder may still show the previous row's time.
            holder.txtTime.setText("");
        }
        // If the logged-in customer is this appointment's owner, the row gets owner controls.
        if (info.getOwnerId().equals(session.GetCustomerIdFromSharedPreferences())) {

            // If Appointment request is sent to owner
            holder.layoutCustomer.setVisibility(View.GONE);
            // Both layouts are set on every bind because holders are reused across both roles.
            holder.layoutOwner.setVisibility(View.VISIBLE);

            // Sends the same extras as the card click at the end of this method.
            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AppointmentDetails.class);
                    i.putExtra("id", info.getId());
                    i.putExtra("owner_id", info.getOwnerId());
                    i.putExtra("user_id", info.getUserId());
                    i.putExtra("service", info.getText());
                    i.putExtra("dateTime", info.getDateTime());
                    i.putExtra("status", info.getAcceptReject());
                    i.putExtra("deny_reason", info.getDenyReason());
                    i.putExtra("photo", info.getPhoto());
                    context.startActivity(i);
                }
            });

            // Owner status codes: "1" accepted, "2" rejected, anything else pending. When the
            // request is decided, the reject button becomes a disabled colored status label.
            if (info.getAcceptReject().equals("1")) {
                holder.txtTitle.setText(info.getName() + "'s request has been accepted");

                holder.btnAccept.setVisibility(View.GONE);
                holder.btnReject.setText("Accepted");
                holder.btnReject.setBackgroundResource(R.drawable.button_green_background);
                holder.btnReject.setEnabled(false);
            } else if (info.getAcceptReject().equals("2")) {
                holder.txtTitle.setText(info.getName() + "'s request has been rejected");

                holder.btnAccept.setVisibility(View.GONE);
                holder.btnReject.setText("Rejected");
                holder.btnReject.setBackgroundResource(R.drawable.button_red_background);
                holder.btnReject.setEnabled(false);
            } else {
                holder.txtTitle.setText(info.getName() + " has sent you an appointment request");

                // Visibility, text, background and enabled state are all restored here because a
                // recycled holder may have been disabled by a decided row.
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnReject.setVisibility(View.VISIBLE);
                holder.btnReject.setText("Reject");
                holder.btnReject.setBackgroundResource(R.drawable.button_red_background);
                holder.btnReject.setEnabled(true);

                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accept posts at once with an empty deny reason.
                        ActionAcceptReject("1", info.getId(), "", info.getDateTime());
                    }
                });

                holder.btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reject first asks for a reason in a dialog. The request is sent only
                        // from that dialog's submit button.
                        View dialogView = View.inflate(context, R.layout.activity_deny_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                        final EditText edtReason = (EditText) dialogView.findViewById(R.id.deny_edtReason);
                        Button btnSubmit = (Button) dialogView.findViewById(R.id.deny_btnSubmit);

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String reason = edtReason.getText().toString();

                                ConnectivityHandler handler = new ConnectivityHandler(context);

                                // An empty reason marks the field with an error and keeps the
                                // dialog open. With a reason but no connection, the no-connection
                                // dialog is shown instead.
                                if (reason.length() != 0) {
                                    if (handler.isConnectedToInternet()) {

                                        // Dismissed before the request so the progress dialog from
                                        // ActionAcceptReject is not hidden behind it.
                                        alertDialog.dismiss();

                                        ActionAcceptReject("2", info.getId(), reason, info.getDateTime());
                                    } else {
                                        handler.ShowNoConnectionDialog();
                                    }
                                } else {
                                    edtReason.setError("Please provide deny reason");
                                    edtReason.setHintTextColor(ContextCompat.getColor(context, R.color.color_red));
                                    edtReason.requestFocus();
                                }
                            }
                        });

                        alertDialog.setView(dialogView);
                        // The animation is set on the window attributes before show() so it
                        // applies when the dialog opens.
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });
            }
        }
        else {
            // If Appointment request is sent by the current user to another owner

            holder.layoutOwner.setVisibility(View.GONE);
            holder.layoutCustomer.setVisibility(View.VISIBLE);

            // Customer status codes: "0" pending, "1" accepted, anything else rejected. In the
            // owner branch, an unknown code means pending instead.
            if (info.getAcceptReject().equals("0")) {
                holder.txtTitle.setText(info.getMarketName() + " appointment request is pending");
                holder.btnStatus.setText("Pending");
                holder.btnStatus.setBackgroundResource(R.drawable.button_orange_background);
            } else if (info.getAcceptReject().equals("1")) {
                holder.txtTitle.setText(info.getMarketName() + " has accepted your appointment request");
                holder.btnStatus.setText("Accepted");
                holder.btnStatus.setBackgroundResource(R.drawable.button_green_background);

            } else {
                holder.txtTitle.setText(info.getMarketName() + " has rejected your appointment request");
                holder.btnStatus.setText("Rejected");
                holder.btnStatus.setBackgroundResource(R.drawable.button_red_background);

            }
            // Reschedule splits the bound calendar into a date "yyyy-MM-dd" and a time "HH:mm:00".
            // For 14:05:37 the time extra is "14:05:00", so seconds are dropped.
            holder.btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(context, AddAppointment.class);
                    i.putExtra("id", info.getWorkshopId());
                    i.putExtra("name", info.getMarketName());
                    i.putExtra("ownerId", info.getOwnerId());
                    i.putExtra("appointmentId", info.getId());
                    i.putExtra("message", info.getText());
                    i.putExtra("date", new SimpleDateFormat("yyyy").format(calendar.getTime())
                            + "-" + new SimpleDateFormat("MM").format(calendar.getTime())
                            + "-" + new SimpleDateFormat("dd").format(calendar.getTime()));
                    i.putExtra("time", new SimpleDateFormat("HH").format(calendar.getTime())
                            + ":" + new SimpleDateFormat("mm").format(calendar.getTime())
                            + ":00");
                    i.putExtra("photo", info.getPhoto());
                    context.startActivity(i);

                }
            });

            // With no deny reason the button is only hidden. A listener from an earlier binding
            // may remain on it.
            if (info.getDenyReason().equals("")) {
                holder.btnReason.setVisibility(View.GONE);

            } else {
                holder.btnReason.setVisibility(View.VISIBLE);
                holder.btnReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        View dialogView = View.inflate(context, R.layout.activity_view_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                        // This layout reuses the deny-dialog ids. The field is read as a plain
                        // TextView, and its button acts as a close button.
                        TextView txtReason = (TextView) dialogView.findViewById(R.id.deny_edtReason);
                        Button btnSubmit = (Button) dialogView.findViewById(R.id.deny_btnSubmit);

                        txtReason.setText(info.getDenyReason());
                        btnSubmit.setText("OK");

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                alertDialog.dismiss();

                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });
            }
        }

        // The whole card opens the details screen for either role.
        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AppointmentDetails.class);
                i.putExtra("id", info.getId());
                i.putExtra("owner_id", info.getOwnerId());
                i.putExtra("user_id", info.getUserId());
                i.putExtra("service", info.getText());
                i.putExtra("dateTime", info.getDateTime());
                i.putExtra("status", info.getAcceptReject());
                i.putExtra("deny_reason", info.getDenyReason());
                i.putExtra("photo", info.getPhoto());
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns the list size at call time.
        return appointmentList.size();
    }

    /**
     * Looks up the row's views once per inflated row so each bind can reuse them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout viewCard;
        TextView txtTitle, txtTime;
        Button btnDetails, btnAccept, btnReject, btnReason, btnReschedule, btnStatus;
        LinearLayout layoutOwner, layoutCustomer;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The card id must be a RelativeLayout in appointment_list or the cast fails.
            viewCard = (RelativeLayout) itemView.findViewById(R.id.card_workshop);
            txtTitle = (TextView) itemView.findViewById(R.id.appointment_txtTitle);
            txtTime = (TextView) itemView.findViewById(R.id.appointment_txtTime);
            btnDetails = (Button) itemView.findViewById(R.id.appointment_btnDetails);
            btnAccept = (Button) itemView.findViewById(R.id.appointment_btnAccept);
            btnReject = (Button) itemView.findViewById(R.id.appointment_btnReject);
            btnReason = (Button) itemView.findViewById(R.id.appointment_btnReason);
            btnReschedule = (Button) itemView.findViewById(R.id.appointment_btnReschedule);
            btnStatus = (Button) itemView.findViewById(R.id.appointment_btnStatus);
            layoutOwner = (LinearLayout) itemView.findViewById(R.id.appointment_layoutOwner);
            layoutCustomer = (LinearLayout) itemView.findViewById(R.id.appointment_layoutCustomer);

        }
    }

    /**
     * status is "1" to accept or "2" to reject. date_time is not posted; it is used only to time
     * the alarm on accept.
     */
    void ActionAcceptReject(final String status, final String appointment_id, final String deny_reason, final String date_time){

        // The endpoint is the api string resource followed by the fixed path.
        String url = context.getResources().getString(R.string.api) + "carlife_api/accept_reject_appointment_garage";
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by the user, so each response and error path dismisses
        // it.
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            dialog.dismiss();

                            Log.d("Response:", "Response: "+response);

                            // The reply must be JSON with a boolean "success". A malformed or
                            // missing field goes to the JSONException catch and shows the retry
                            // toast.
                            JSONObject obj = new JSONObject(response);

                            boolean isSuccess = obj.getBoolean("success");

                            // success check
                            if (isSuccess) {

                                // With only "1" or "2" passed in, this check means accept.
                                if (status.contains("1")) {
                                    Toast.makeText(context, "You have accepted the appointment request", Toast.LENGTH_SHORT).show();

                                    // Set Alarm service

                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = null;
                                    try {
                                        date = format.parse(date_time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);

                                    Intent intent = new Intent(context, AppointmentService.class);
                                    intent.putExtra("id", appointment_id);
                                    // The appointment id becomes the request code, so it must be a
                                    // decimal integer string. Because of the distinct code, each
                                    // appointment gets its own PendingIntent, and accepting the
                                    // same id again replaces its earlier alarm.
                                    PendingIntent pendingIntent = PendingIntent.getService(context, Integer.parseInt(appointment_id), intent,0);

                                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                                    // RTC_WAKEUP fires at the wall-clock appointment time and
                                    // wakes the device to start AppointmentService with the id.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

                                } else {
                                    Toast.makeText(context, "You have rejected the appointment request", Toast.LENGTH_SHORT).show();
                                }

                                // The current activity is replaced by a fresh MyAppointments so
                                // the list is reloaded with the new status.
                                Intent i = new Intent(context, MyAppointments.class);
                                context.startActivity(i);
                                ((Activity)context).finish();

                            } else {
                                // The server refused the change. The row is left as it was.
                                Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure. The progress dialog is released and a retry is
                        // suggested.
                        dialog.dismiss();

                        error.printStackTrace();
                        Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded POST body.
                Map<String, String>  params = new HashMap<String, String>();

                params.put("id", appointment_id);
                params.put("appointment_accept_reject", status);
                params.put("deny_reason", deny_reason);

                return params;
            }

        };
        // Uses the app-wide queue. Volley delivers both listeners on the main thread, so they can
        // touch views and dialogs.
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);

    }
}
