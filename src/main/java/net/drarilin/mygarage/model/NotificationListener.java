/*
 * Turns Firebase Cloud Messaging pushes about garage appointments into system notifications.
 * onMessageReceived copies the data payload's fields into instance fields and passes them to
 * showNotification, but only when the message also carries a notification payload.
 * showNotification picks one of three notification layouts from the status code. An accepted
 * appointment also gets an alarm that starts AppointmentService at the appointment time, keyed by
 * the appointment id. A new request gets Accept and Reject actions that carry the appointment id
 * and date-time to the code that answers it.
 */
package net.drarilin.mygarage.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import net.drarilin.mygarage.Home;
import net.drarilin.mygarage.R;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListener extends FirebaseMessagingService {
    NotificationCompat.Builder noBuilder;
    PendingIntent pendingIntent;
    Intent homeIntent;

    /**
     * Filled from the data payload by onMessageReceived; as instance fields they keep their last
     * parsed values between messages.
     */
    String id = "";
    String owner_name = "";
    String user_name = "";
    String owner_id = "";
    String user_id = "";
    String status = "";
    String date_time;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        Log.d("from", "response " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("data", "response " + remoteMessage.getData());
            try {
                // The data map is wrapped as JSON so each key can be read with getString, which
                // throws JSONException on a missing key; the catch logs it and the fields not yet
                // reached stay as they were.
                JSONObject json = new JSONObject(remoteMessage.getData());
                id = json.getString("id");
                owner_name = json.getString("owner_name");
                user_name = json.getString("user_name");
                owner_id = json.getString("owner_id");
                user_id = json.getString("user_id");
                // The accept_reject value selects the notification below: "1" accepted, "2"
                // rejected, "3" workshop approved, anything else a new request.
                status = json.getString("accept_reject");
                date_time = json.getString("appointment_datetime");

                Log.d("data", "response " + owner_name + " " + user_name);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A data-only message updates the fields but shows nothing.
        if (remoteMessage.getNotification() != null) {
            Log.d("body", "response " + remoteMessage.getNotification());

            showNotification(id, owner_name, user_name, owner_id, user_id, status, date_time);
        }


    }

    private void showNotification(String id, String owner_name, String user_name, String owner_id, String user_id, String status, String date_time) {
        homeIntent = new Intent(this, Home.class);

        Random rnd = new Random();
        // nextInt(90) returns 0 to 89, so ids fall in 10 to 99. The same number is the
        // notification id and the request code of this notification's PendingIntents, and
        // notifying with an id already on screen replaces that notification.
        int notificationId = 10 + rnd.nextInt(90);


        String title = "My Garage Appointment Notification";

        String msg = "";

        SessionManager sessionManager = new SessionManager(getApplicationContext());
        Log.d("body", "response session " + user_id + " " + sessionManager.GetCustomerIdFromSharedPreferences());


        // Notifications appear only while SessionManager reports a logged-in session; the
        // payload's user_id is logged beside the stored customer id but not compared with it.
        if (sessionManager.IsLoggedIn()) {

            if (status.equals("1") || status.equals("2")) {
                msg += owner_name + " has ";
                if (status.equals("1")) {
                    msg += "accepted your appointment request";

                    // date_time must match this pattern; it is parsed in the device's default time
                    // zone, so the alarm fires at that local wall-clock time.
                    SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date localtime=null;
                    try {
                        localtime  = simpleDateFormat.parse(date_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(localtime);



                    Intent intent= new Intent(this, AppointmentService.class);
                    intent.putExtra("id", id);


                    // Using the numeric appointment id as request code gives each appointment its
                    // own alarm, and setting again with an equal PendingIntent replaces that alarm
                    // rather than adding one. Integer.parseInt needs id to be a plain integer
                    // string.
                    PendingIntent pendingIntent = PendingIntent.getService(this, Integer.parseInt(id), intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                } else {
                    msg += "rejected your appointment request";


                }

                // FLAG_ONE_SHOT lets this tap-to-open intent fire only once; the tap opens Home
                // and setAutoCancel removes the notification.
                pendingIntent = PendingIntent.getActivity(this, notificationId, homeIntent, PendingIntent.FLAG_ONE_SHOT);

                /*
                 * Create Standard Notification
                 * */
                noBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);


            } else if (status.equals("3")) {
                // Status "3" addresses user_name, not owner_name, and has no actions.
                msg += user_name + ", your workshop has been approved";
                pendingIntent = PendingIntent.getActivity(this, notificationId, homeIntent, PendingIntent.FLAG_ONE_SHOT);

                /*
                 * Create Standard Notification
                 * */
                noBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
            } else {

                // Every other status lands here, including an empty one; this is the notification
                // the owner answers.
                msg += user_name + " sent you an appointment request";
                pendingIntent = PendingIntent.getActivity(this, notificationId, homeIntent, PendingIntent.FLAG_ONE_SHOT);

                /*
                 * Create Standard Notification
                 * */
                noBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);


                /*
                 * Add action to Standard Notification
                 * */
                Intent intent1 = new Intent();
                // The action string matches the accept action NotificationReceiver checks for, and
                // these extras are what it reads.
                intent1.setAction("net.drarilin.mygarage.model.ACCEPT");
                intent1.putExtra("appointment_id", id);
                intent1.putExtra("appointment_date_time", date_time);
                // Accept and Reject reuse notificationId as request code, but one is a broadcast
                // and the other an activity PendingIntent, so they stay distinct.
                // FLAG_UPDATE_CURRENT refreshes the extras of an equal existing PendingIntent.
                PendingIntent acceptIntent = PendingIntent.getBroadcast(this, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                noBuilder.addAction(R.drawable.ic_accept, "Accept", acceptIntent);

                // Reject opens Home, on which NotificationReceiver can show its reason dialog
                Intent intent2 = new Intent(this, Home.class);
                intent2.setAction("net.drarilin.mygarage.model.REJECT");
                intent2.putExtra("appointment_id", id);
                intent2.putExtra("appointment_date_time", date_time);
                PendingIntent rejectIntent = PendingIntent.getActivity(this, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                noBuilder.addAction(R.drawable.ic_reject, "Reject", rejectIntent);



            }

            // Each logged-in branch assigns noBuilder before reaching here.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, noBuilder.build());

        }

    }


}
