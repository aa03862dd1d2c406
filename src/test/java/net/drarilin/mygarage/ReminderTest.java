/*
 * Tests the local reminder feature: adding through AddReminder, listing in Reminder, switching on
 * and off, editing, deleting, and the notification AlarmService posts. Each test instance gets its
 * own user id from the nano clock, and Stored reads only that user's rows, so reminders left by
 * other tests are never seen. Store writes rows straight into the database to set up a list
 * without the UI, and Stored reads them back through the same class, closing each connection. Rows
 * are read by position, so tests insert in the order they expect them listed.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.drarilin.mygarage.database.DB_Carlife;
import net.drarilin.mygarage.model.AlarmService;
import net.drarilin.mygarage.model.ReminderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppRun {
    /**
     * JUnit makes a new instance per test method, so each test gets a distinct user.
     */
    String user = "r" + System.nanoTime();

    /**
     * Index-based checks below assume this list comes back in insertion order.
     */
    List<ReminderInfo> Stored() {
        DB_Carlife db = new DB_Carlife(app);
        List<ReminderInfo> list = db.getReminders(user);
        db.close();
        return list;
    }

    String Store(Calendar when, String message, String active) {
        DB_Carlife db = new DB_Carlife(app);
        // The empty id lets the database assign one. Date and time are stored apart as yyyy-MM-dd
        // and HH:mm:ss; active is "1" for on and "0" for off.
        long id = db.insertReminder(new ReminderInfo("", user, new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()),
                new SimpleDateFormat("HH:mm:ss").format(when.getTime()), message, active));
        db.close();
        // Returns the inserted row id as text so it can be compared with getId.
        return String.valueOf(id);
    }

    View Row(Reminder screen, int position) {
        RecyclerView list = screen.findViewById(R.id.reminder_recycler);
        // Waits until layout has made the row. getChildAt indexes attached children, so position
        // counts from the first visible row.
        WaitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void addingAReminderStoresItSetsItsAlarmAndListsIt() {
        LogIn(user, "someone", "");
        Reminder list = Start(Reminder.class, new Intent(app, Reminder.class));
        // The add icon starts AddReminder; NextStarted takes that intent to start it for real.
        list.findViewById(R.id.reminder_imgAdd).performClick();
        AddReminder add = Start(AddReminder.class, NextStarted(list));

        Spinner messages = add.findViewById(R.id.add_spnrMessage);
        // Four message choices; selecting index 3 reveals the free-text field awaited below.
        assertEquals(4, messages.getCount());
        messages.setSelection(3);
        WaitFor(() -> add.findViewById(R.id.add_layoutMessage).getVisibility() == View.VISIBLE);
        Type(add, R.id.add_edtMessage, "Renew fitness paper");

        Calendar when = Days(2);
        // Two days and 90 minutes ahead gives the label "2 Days 1 Hours 30 Minutes". It may read
        // 29 if a minute boundary passes before the row is shown, hence the regex below.
        when.add(Calendar.MINUTE, 90);
        PickDateTime(add, when);
        add.findViewById(R.id.add_btnSet).performClick();
        // A successful Set finishes the screen.
        WaitFor(add::isFinishing);

        ReminderInfo stored = Stored().get(0);
        assertEquals("Renew fitness paper", stored.getMessage());
        assertEquals("1", stored.getActive());
        ShadowAlarmManager.ScheduledAlarm alarm = Alarms().getNextScheduledAlarm();
        // Compared in minutes because the picker sets no seconds.
        assertEquals(when.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Finishing AddReminder starts the list again; that intent opens a fresh list to read.
        View row = Row(Start(Reminder.class, NextStarted(add)), 0);
        assertEquals("Renew fitness paper", Shown(row, R.id.reminder_txtMessage));
        assertEquals(new SimpleDateFormat("dd, MMMM").format(when.getTime()), Shown(row, R.id.reminder_txtDate));
        // The row shows 12-hour time with a suffix: hours 0 to 11 get " am", 12 to 23 " pm", so
        // 14:05 shows "02:05 pm".
        assertEquals(new SimpleDateFormat("hh:mm").format(when.getTime()) + (when.get(Calendar.HOUR_OF_DAY) > 11 ? " pm" : " am"), Shown(row, R.id.reminder_txtTime));
        assertTrue(Shown(row, R.id.reminder_txtRemaining), Shown(row, R.id.reminder_txtRemaining).matches("2 Days 1 Hours (29|30) Minutes Remaining"));
        assertTrue(((Switch) row.findViewById(R.id.reminder_switchReminder)).isChecked());
    }

    @Test
    public void addingChecksItsFieldsAndPastTime() {
        LogIn(user, "someone", "");
        AddReminder add = Start(AddReminder.class, new Intent(app, AddReminder.class));
        ((Spinner) add.findViewById(R.id.add_spnrMessage)).setSelection(3);
        WaitFor(() -> add.findViewById(R.id.add_layoutMessage).getVisibility() == View.VISIBLE);
        // Nothing set: one click raises all three toasts.
        add.findViewById(R.id.add_btnSet).performClick();
        assertTrue(ShadowToast.showedToast("You have to set Reminder Date"));
        assertTrue(ShadowToast.showedToast("You have to set Reminder Time"));
        assertTrue(ShadowToast.showedToast("You have to select a Reminder Message"));

        Type(add, R.id.add_edtMessage, "Too late");
        // A past time shows a snackbar and stores nothing.
        PickDateTime(add, Days(-1));
        add.findViewById(R.id.add_btnSet).performClick();
        assertEquals("You can not set alarm on previous time!", Snack(add));
        assertTrue(Stored().isEmpty());
    }

    @Test
    public void theSwitchTurnsTheAlarmOffAndOnAndRefusesAPastOne() {
        LogIn(user, "someone", "");
        // Stored first, so it is row 0 on screen and index 0 in Stored.
        String past = Store(Days(-2), "Car Wash Reminder", "1");
        String id = Store(Days(5), "Oil Change Reminder", "1");
        Reminder list = Start(Reminder.class, new Intent(app, Reminder.class));

        View pastRow = Row(list, 0);
        // An active reminder whose time has passed shows "Alarm Off" instead of a countdown.
        assertEquals("Alarm Off", Shown(pastRow, R.id.reminder_txtRemaining));
        pastRow.findViewById(R.id.reminder_switchReminder).performClick();
        // Turning a past reminder on is refused and the switch flips back off.
        assertEquals("Please update alarm date and time", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) pastRow.findViewById(R.id.reminder_switchReminder)).isChecked());

        Switch onOff = Row(list, 1).findViewById(R.id.reminder_switchReminder);
        onOff.performClick();
        // Switching off stores "0", cancels the alarm and leaves no alarm scheduled, since the
        // past reminder has none.
        assertEquals("0", Stored().get(1).getActive());
        assertEquals("Alarm Off", Shown(Row(list, 1), R.id.reminder_txtRemaining));
        assertNull(Alarms().getNextScheduledAlarm());
        onOff.performClick();
        assertEquals("1", Stored().get(1).getActive());
        // Switching on again schedules an alarm whose intent carries this reminder's id.
        assertEquals(id, shadowOf(Alarms().getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("id"));
        // The past reminder's row is untouched throughout.
        assertEquals(past, Stored().get(0).getId());
    }

    @Test
    public void editingUpdatesTheSameRowAndDeleteRemovesIt() {
        LogIn(user, "someone", "");
        String id = Store(Days(3), "Oil Change Reminder", "1");
        Reminder list = Start(Reminder.class, new Intent(app, Reminder.class));
        // Tapping a row opens AddReminder to edit that reminder.
        Row(list, 0).performClick();
        AddReminder edit = Start(AddReminder.class, NextStarted(list));
        Calendar later = Days(6);
        PickDateTime(edit, later);
        edit.findViewById(R.id.add_btnSet).performClick();
        List<ReminderInfo> stored = Stored();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("Oil Change Reminder", stored.get(0).getMessage());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(later.getTime()), stored.get(0).getDate());
        // the one alarm of the reminder rings at the new time
        assertEquals(1, Alarms().getScheduledAlarms().size());
        // The message is kept and only the date and time change.
        assertEquals(later.getTimeInMillis() / 60000, Alarms().getNextScheduledAlarm().getTriggerAtMs() / 60000);

        // A fresh list is started so the delete acts on a newly bound row.
        list = Start(Reminder.class, new Intent(app, Reminder.class));
        Row(list, 0).findViewById(R.id.reminder_imgDelete).performClick();
        assertTrue(Stored().isEmpty());
        RecyclerView rows = list.findViewById(R.id.reminder_recycler);
        // Both the adapter count and the attached rows must reach zero.
        WaitFor(() -> rows.getAdapter().getItemCount() == 0 && rows.getChildCount() == 0);
    }

    @Test
    public void theAlarmPostsTheRemindersMessage() {
        // Built with the extras an alarm's intent carries: reminder id, user id and message.
        Intent fired = new Intent(app, AlarmService.class).putExtra("id", "12").putExtra("uid", user).putExtra("message", "Car Wash Reminder");
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification, since the service may post it after startCommand returns.
        WaitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Car Wash Reminder", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString());
    }
}
