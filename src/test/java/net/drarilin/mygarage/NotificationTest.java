/*
 * Exercises the app's push-message listener through a real service start and checks what each
 * appointment status posts: the notification text, the Accept and Reject actions, and the alarm
 * set for an accepted appointment. Push builds the message intent, clears earlier notifications,
 * runs the listener once and returns the first notification posted, so each call sees only its own
 * result. The last two tests first create an appointment on the server with Request. They then
 * answer it from the notification's actions and read the stored status back with Stored, polling
 * because the answer reaches the server asynchronously.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.drarilin.mygarage.model.AppointmentService;
import net.drarilin.mygarage.model.NotificationListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppRun {
    /**
     * The action the listener's manifest filter must match; Push resolves services with it, so a
     * missing filter fails the check in Push.
     */
    static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    NotificationManager Notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // A push message as the push service hands it to the app's listener
    Notification Push(String id, String status, Calendar when) {
        // setPackage limits resolution to this app, so the query lists only its own services.
        Intent push = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(push, 0);
        // Confirms the listener is registered for the action before driving it; get(0) throws if
        // no service matches.
        assertEquals(NotificationListener.class.getName(), listeners.get(0).serviceInfo.name);
        // The accept_reject extra selects the case: "0" a request, "1" accepted, "2" rejected, "3"
        // workshop approved. The date is formatted to whole seconds, which is why alarm times are
        // compared in seconds.
        push.putExtra("from", "my-garage").putExtra("id", id).putExtra("owner_name", "Rahim Uddin").putExtra("user_name", "Karim Ahmed")
                .putExtra("owner_id", "1").putExtra("user_id", "2").putExtra("accept_reject", status)
                .putExtra("appointment_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()))
                .putExtra("gcm.notification.title", "My Garage").putExtra("gcm.notification.body", "Appointment");
        // Cleared first so that get(0) below is this push's notification and not one left from an
        // earlier call.
        Notifications().cancelAll();
        // create then one startCommand delivers the message once, as the platform would.
        Robolectric.buildService(NotificationListener.class, push).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(Notifications()).getAllNotifications();
        // null when the listener posts nothing, which the first test uses to show that a
        // logged-out device gets no notification.
        return posted.isEmpty() ? null : posted.get(0);
    }

    static String TextOf(Notification notification) {
        // Throws if the notification has no body text, which fails the calling test.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachMessagePostsItsNotificationAndAcceptedSetsTheAlarm() {
        // No one is logged in yet, so the message must post nothing.
        assertNull(Push("41", "1", Days(1)));

        // Logs in as user 2, matching the push's user_id, so later messages are shown.
        LogIn("2", "karim", "Karim Ahmed");
        Calendar when = Days(1);
        assertEquals("Rahim Uddin has accepted your appointment request", TextOf(Push("41", "1", when)));
        ShadowAlarmManager.ScheduledAlarm alarm = Alarms().getNextScheduledAlarm();
        // Divided by 1000 because the pushed time carries no milliseconds, while when does.
        assertEquals(when.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AppointmentService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertEquals("Rahim Uddin has rejected your appointment request", TextOf(Push("42", "2", when)));
        assertEquals("Karim Ahmed, your workshop has been approved", TextOf(Push("43", "3", when)));
        // Status "0" is a request to the owner; it carries Accept at index 0 and Reject at index
        // 1.
        Notification request = Push("44", "0", when);
        assertEquals("Karim Ahmed sent you an appointment request", TextOf(request));
        assertEquals("Accept", request.actions[0].title.toString());
        assertEquals("Reject", request.actions[1].title.toString());
        // getNextScheduledAlarm removes the alarm it returns, so the accepted alarm was taken
        // above. null here shows that rejected, approved and request messages set none.
        assertNull(Alarms().getNextScheduledAlarm());
    }

    // a customer's request to workshop 1, owned by rahim, who is logged in; returns the appointment's id
    String Request(Calendar when) throws Exception {
        // Takes the appointment at index 0 of user 1's list, assuming the new request is listed
        // first.
        Request("pushed" + System.nanoTime(), when);
        return Post("carlife_api/get_my_appointments", "user_id", "1").getJSONArray("appointment_list").getJSONObject(0).getString("id");
    }

    JSONObject Stored(String id) throws Exception {
        // Linear search by id; an absent id fails the test with an AssertionError naming it.
        JSONArray list = Post("carlife_api/get_my_appointments", "user_id", "1").getJSONArray("appointment_list");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        throw new AssertionError("no appointment " + id);
    }

    @Test
    public void acceptFromTheNotificationAnswersTheServerAndSetsTheAlarm() throws Exception {
        Calendar when = Days(2);
        String id = Request(when);
        Notification request = Push(id, "0", when);
        // Sends the Accept action's saved broadcast directly, as a tap would.
        app.sendBroadcast(shadowOf(request.actions[0].actionIntent).getSavedIntent());
        // peek leaves the alarm in place for getNextScheduledAlarm on the next line.
        WaitFor(() -> Alarms().peekNextScheduledAlarm() != null);
        assertEquals(when.getTimeInMillis() / 1000, Alarms().getNextScheduledAlarm().getTriggerAtMs() / 1000);
        assertEquals("1", Stored(id).getString("appointment_accept_reject"));
    }

    @Test
    public void rejectFromTheNotificationAsksTheReason() throws Exception {
        Calendar when = Days(2);
        String id = Request(when);
        Notification request = Push(id, "0", when);
        // the reason dialog needs a screen to show on: Reject opens Home, which hosts it
        assertTrue(shadowOf(request.actions[1].actionIntent).isActivityIntent());
        // Starts Home with the intent that Reject would launch.
        Start(Home.class, shadowOf(request.actions[1].actionIntent).getSavedIntent());
        Dialog reason = ShadowDialog.getLatestDialog();
        // An empty reason sets a field error and leaves the server status at "0".
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        assertEquals("Please provide deny reason", ((EditText) reason.findViewById(R.id.deny_edtReason)).getError().toString());
        assertEquals("0", Stored(id).getString("appointment_accept_reject"));

        ((EditText) reason.findViewById(R.id.deny_edtReason)).setText("No mechanic free");
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        WaitFor(() -> {
            try {
                // Stored throws checked exceptions, so it is wrapped to fit the polling lambda.
                return Stored(id).getString("appointment_accept_reject").equals("2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("No mechanic free", Stored(id).getString("deny_reason"));
        // The dialog is dismissed once the rejection is stored.
        assertTrue(!reason.isShowing());
    }
}
