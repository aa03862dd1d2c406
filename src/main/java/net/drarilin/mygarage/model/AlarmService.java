/*
 * Turns an alarm intent into a notification. onHandleIntent reads the id and message extras and
 * passes them to Notify, and tapping the notification opens the Reminder screen. Notify is shared
 * with AppointmentService and builds a high-priority notification that cancels itself when tapped.
 */
package net.drarilin.mygarage.model;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import net.drarilin.mygarage.R;
import net.drarilin.mygarage.Reminder;

// Started by AlarmManager at a reminder's time: posts the reminder's message
public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra("id");
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
        // PendingIntent to Reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Reminder.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The id extra must be a decimal integer string, or parseInt throws; it becomes the
        // notification id, so a later alarm with the same id replaces the shown notification.
        Notify(this, Integer.parseInt(id), "My Garage Reminder", intent.getStringExtra("message"), pendingIntent);
    }

    static void Notify(Context context, int id, String title, String msg, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
