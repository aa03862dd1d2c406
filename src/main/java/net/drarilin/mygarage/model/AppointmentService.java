/*
 * Posts a fixed appointment notice through AlarmService.Notify and opens MyAppointments when it is
 * tapped.
 */
package net.drarilin.mygarage.model;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import net.drarilin.mygarage.MyAppointments;

// Started by AlarmManager at an accepted appointment's time: posts the appointment notification
public class AppointmentService extends IntentService {

    public AppointmentService() {
        super("AppointmentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra("id");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MyAppointments.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The id extra must parse as an int; reminder notifications use the same id space, so an
        // appointment and a reminder with equal ids replace each other's notification.
        AlarmService.Notify(this, Integer.parseInt(id), "My Garage Appointment Notification", "Your appointment is now", pendingIntent);
    }
}
