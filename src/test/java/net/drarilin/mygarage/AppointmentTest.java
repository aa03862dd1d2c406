/*
 * Drives the appointment screens under Robolectric: finding a workshop, booking, rescheduling,
 * accepting and rejecting, and the alarm and notification that an acceptance sets. Each test
 * starts an activity with the AppRun helpers and clicks its views. It then follows the next
 * started intent into the following screen, so the extras carry the data from step to step.
 * Several tests read results back through Post on carlife_api, and customer names built from
 * System.nanoTime keep their rows apart from other runs. Choose, Row and TakePhoto are the shared
 * steps: pick a spinner entry, find a list row by its title, and hand a camera picture to a
 * booking.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.drarilin.mygarage.model.AppointmentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest extends AppRun {

    /**
     * Selects the entry whose text equals item by scanning every position. If several entries
     * match, the last one is selected. If none matches, the selection stays where it was.
     */
    static void Choose(Spinner spinner, String item) {
        // once the list is loaded; then until the choice is laid out, which selects it, and its answer is in
        WaitFor(() -> spinner.getCount() > 1);
        // The count is read again on each pass, so entries that arrive while scanning are still
        // checked.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        WaitFor(() -> !spinner.isLayoutRequested() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findingAWorkshopLoadsEachListAndSearchOpensItsPage() {
        Appointments screen = Start(Appointments.class, new Intent(app, Appointments.class));
        Spinner vehicle = screen.findViewById(R.id.appointments_spnrVehicle), city = screen.findViewById(R.id.appointments_spnrDistrict),
                area = screen.findViewById(R.id.appointments_spnrThana), workshop = screen.findViewById(R.id.appointments_spnrWorkshop);
        Choose(vehicle, "Car");
        Choose(city, "Dhaka");
        Choose(area, "Dhanmondi");
        Choose(workshop, "Rahim Auto Works");
        // Two entries means the placeholder at position 0 plus the one matching workshop.
        assertEquals(2, workshop.getCount());
        assertEquals(4, NetworkThreads());
        screen.findViewById(R.id.appointments_btnSearch).performClick();
        Intent toDetails = NextStarted(screen);
        assertEquals(WorkshopDetails.class.getName(), toDetails.getComponent().getClassName());
        // The extra carries the chosen workshop's id, so the details page opens on that workshop.
        assertEquals("1", toDetails.getStringExtra("id"));

        // back to "Select City" clears the lists below it
        city.setSelection(0);
        // After going back to the placeholder, each lower spinner is left with only its own
        // placeholder entry.
        WaitFor(() -> area.getCount() == 1 && workshop.getCount() == 1);

        // an area with no workshop for the vehicle
        Choose(city, "Dhaka");
        Choose(area, "Tejgaon");
        // The area choice triggers the search for workshops, and an empty result is reported in a
        // snackbar rather than by an extra spinner entry.
        assertEquals("No workshop found!", Snack(screen));
    }

    @Test
    public void workshopPageShowsTheWorkshopZoomsItsPhotoAndBooks() {
        // The loop checks both page classes, the second being a WorkshopDetails subtype, so the
        // same assertions must hold for the subclass.
        for (Class<? extends WorkshopDetails> page : new Class[]{WorkshopDetails.class, LocatorDetails.class}) {
            WorkshopDetails details = Start(page, new Intent(app, page).putExtra("id", "3"));
            // Waits for the loaded name, so the text read next already holds the address and
            // contact.
            WaitFor(() -> Text(details.getWindow().getDecorView()).contains("Gulshan Motors"));
            String shown = Text(details.getWindow().getDecorView());
            assertTrue(shown, shown.contains("Address: Gulshan Avenue, Dhaka") && shown.contains("Contact: 01711000003"));

            ViewPager photos = details.findViewById(R.id.details_pager);
            // One child means the single photo page has been created and can be clicked.
            WaitFor(() -> photos.getChildCount() == 1);
            // Clicking the photo opens a dialog whose pager holds the same one photo.
            photos.getChildAt(0).findViewById(R.id.details_imgPhotos).performClick();
            ViewPager zoom = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
            assertEquals(1, zoom.getAdapter().getCount());

            details.findViewById(R.id.details_btnAppointment).performClick();
            Intent toBook = NextStarted(details);
            assertEquals(AddAppointment.class.getName(), toBook.getComponent().getClassName());
            assertEquals("3", toBook.getStringExtra("id"));
            assertEquals("Gulshan Motors", toBook.getStringExtra("name"));
            // The booking intent carries the workshop id, its name and its owner's id, and
            // AddAppointment shows the name from it.
            assertEquals("3", toBook.getStringExtra("ownerId"));
            AddAppointment book = Start(AddAppointment.class, toBook);
            assertEquals("Gulshan Motors", Shown(book, R.id.add_txtName));
        }
    }

    /**
     * Gives a new booking: every extra that a reschedule fills, such as the date, time, message
     * and photo, is set to an empty string.
     */
    Intent BookingOf(String workshopId, String name, String ownerId) {
        return new Intent(app, AddAppointment.class).putExtra("id", workshopId).putExtra("name", name).putExtra("ownerId", ownerId)
                .putExtra("appointmentId", "").putExtra("date", "").putExtra("time", "").putExtra("message", "").putExtra("photo", "");
    }

    @Test
    public void bookingChecksItsFieldsPastTimeAndLogin() {
        // No user is logged in yet, so the first click only raises the login alert.
        AddAppointment book = Start(AddAppointment.class, BookingOf("1", "Rahim Auto Works", "1"));
        book.findViewById(R.id.add_btnAppointment).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(Text(alert.getWindow().getDecorView()).contains("Please login to set an appointment!"));
        ((android.support.v7.app.AlertDialog) alert).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog button posted to the main looper, so the login intent
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLogin = NextStarted(book);
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        // The "appointment" action tells Login which flow it was opened from.
        assertEquals("appointment", toLogin.getStringExtra("action"));

        LogIn("2", "karim", "Karim Ahmed");
        book.findViewById(R.id.add_btnAppointment).performClick();
        // With no date, time or message, all three toasts are shown from a single click.
        assertTrue(ShadowToast.showedToast("You have to set Appointment Date"));
        assertTrue(ShadowToast.showedToast("You have to set Appointment Time"));
        assertTrue(ShadowToast.showedToast("You have to your required service"));

        // Yesterday's date passes the field checks, so the click reaches the past-time check and
        // its snackbar.
        PickDateTime(book, Days(-1));
        Type(book, R.id.add_edtMessage, "Brake check");
        book.findViewById(R.id.add_btnAppointment).performClick();
        assertEquals("You can not set an appointment on previous time!", Snack(book));
    }

    /**
     * Returns the holder of the first laid-out row whose title contains the given text. Only
     * children currently attached to the RecyclerView are searched.
     */
    static RecyclerView.ViewHolder Row(MyAppointments screen, String title) {
        RecyclerView list = screen.findViewById(R.id.my_appointments_recycler);
        WaitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Shown(row, R.id.appointment_txtTitle).contains(title))
                return list.getChildViewHolder(row);
        }
        // The failure message includes the whole list's text, showing which rows were present.
        throw new AssertionError("no appointment " + title + " in " + Text(list));
    }

    // The camera's picture, as it comes back to the booking
    static void TakePhoto(AddAppointment book, int width, int height) throws Exception {
        // Writes a blank width by height JPEG at quality 90 to photo.jpg in external storage,
        // where the booking reads the camera picture from.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg")) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 100 with RESULT_OK is the result the booking handles as a camera capture.
        book.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aBookingWithItsPhotoIsListedAsPendingAndCanBeRescheduled() throws Exception {
        // A fresh customer name for each run keeps this booking the newest in its own list.
        String customerId = NewCustomer("booker" + System.nanoTime());
        AddAppointment book = Start(AddAppointment.class, BookingOf("5", "Agrabad Car Clinic", "2"));
        Calendar when = Days(2);
        PickDateTime(book, when);
        Type(book, R.id.add_edtMessage, "Oil leak");
        TakePhoto(book, 800, 600);
        book.findViewById(R.id.add_btnAppointment).performClick();
        // The booking finishes once the server accepts it, and only then is the list screen
        // started.
        WaitFor(book::isFinishing);
        Intent toList = NextStarted(book);
        assertEquals(MyAppointments.class.getName(), toList.getComponent().getClassName());

        MyAppointments mine = Start(MyAppointments.class, toList);
        View row = Row(mine, "Agrabad Car Clinic appointment request is pending").itemView;
        assertEquals("Pending", Shown(row, R.id.appointment_btnStatus));
        row.findViewById(R.id.appointment_btnReschedule).performClick();
        Intent toReschedule = NextStarted(mine);
        // The reschedule intent carries the stored date and time. The time is held to the minute
        // with ":00" added, so a pick of 14:05 comes back as "14:05:00".
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()), toReschedule.getStringExtra("date"));
        assertEquals(new SimpleDateFormat("HH:mm").format(when.getTime()) + ":00", toReschedule.getStringExtra("time"));
        assertEquals("Oil leak", toReschedule.getStringExtra("message"));
        // The existing photo comes back as a path under the app's files directory.
        assertTrue(toReschedule.getStringExtra("photo").contains("/files/"));
        AddAppointment again = Start(AddAppointment.class, toReschedule);
        assertEquals("Oil leak", Shown(again, R.id.add_edtMessage));

        // a new photo taken for the rescheduled appointment is the one sent
        WaitFor(() -> again.photolist.size() == 1);
        TakePhoto(again, 600, 600);
        again.findViewById(R.id.add_btnAppointment).performClick();
        WaitFor(again::isFinishing);
        // Reads this customer's newest appointment from the server and takes the photo URL it
        // stored.
        String sent = Post("carlife_api/get_my_appointments", "user_id", customerId).getJSONArray("appointment_list").getJSONObject(0).getString("appointment_photo");
        try (InputStream in = new URL(sent).openStream()) {
            // The bytes at that URL must equal the second photo's bytes, proving the new picture
            // replaced the old one in the upload.
            assertArrayEquals(again.photolist.get(1), in.readAllBytes());
        }
    }

    @Test
    public void theOwnerRejectsWithAReasonAndTheCustomerSeesIt() throws Exception {
        String customer = "rejected" + System.nanoTime();
        // Request files a booking under the new customer name for tomorrow and returns that
        // customer's id for the later login.
        String customerId = Request(customer, Days(1));
        MyAppointments owner = Start(MyAppointments.class, new Intent(app, MyAppointments.class));
        View row = Row(owner, customer + " has sent you an appointment request").itemView;
        row.findViewById(R.id.appointment_btnReject).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Submitting with an empty reason sets an error on the field and keeps the dialog open.
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        assertEquals("Please provide deny reason", ((EditText) reason.findViewById(R.id.deny_edtReason)).getError().toString());
        ((EditText) reason.findViewById(R.id.deny_edtReason)).setText("Fully booked that day");
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        // The owner's list finishes once the rejection is saved.
        WaitFor(owner::isFinishing);
        assertEquals("You have rejected the appointment request", ShadowToast.getTextOfLatestToast());

        // The customer's side of the same appointment shows the rejected status and, behind the
        // reason button, the owner's text.
        LogIn(customerId, customer, "");
        MyAppointments mine = Start(MyAppointments.class, new Intent(app, MyAppointments.class));
        View mineRow = Row(mine, "Rahim Auto Works has rejected your appointment request").itemView;
        assertEquals("Rejected", Shown(mineRow, R.id.appointment_btnStatus));
        mineRow.findViewById(R.id.appointment_btnReason).performClick();
        assertEquals("Fully booked that day", Shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.deny_edtReason));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void acceptingSetsTheAlarmWhichPostsTheAppointmentNotification() throws Exception {
        String customer = "accepted" + System.nanoTime();
        Calendar when = Days(3);
        // 12:30 on day three, so the row's 12-hour display ends with " 12:30 PM".
        when.set(Calendar.HOUR_OF_DAY, 12);
        when.set(Calendar.MINUTE, 30);
        Request(customer, when);
        MyAppointments owner = Start(MyAppointments.class, new Intent(app, MyAppointments.class));
        View request = Row(owner, customer + " has sent you an appointment request").itemView;
        assertTrue(Shown(request, R.id.appointment_txtTime), Shown(request, R.id.appointment_txtTime).endsWith(" 12:30 PM"));
        request.findViewById(R.id.appointment_btnAccept).performClick();
        WaitFor(owner::isFinishing);

        ShadowAlarmManager.ScheduledAlarm alarm = Alarms().getNextScheduledAlarm();
        // Both times are cut to whole seconds before comparing, so differences below one second
        // inside the same second are ignored.
        assertEquals(when.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // The alarm's pending intent targets AppointmentService, and starting that service with it
        // must post exactly one notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppointmentService.class.getName(), fired.getComponent().getClassName());

        // Starts the service as the alarm would, with no flags and start id 1.
        Robolectric.buildService(AppointmentService.class, fired).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WaitFor(() -> shadowOf(notifications).size() == 1);

        // the accepted request's row, bound again to a pending one as the list scrolls, can reject it
        String pending = "pending" + System.nanoTime();
        Request(pending, Days(5));
        MyAppointments list = Start(MyAppointments.class, new Intent(app, MyAppointments.class));
        RecyclerView.ViewHolder accepted = Row(list, customer + "'s request has been accepted");
        int position = Row(list, pending + " has sent you an appointment request").getAdapterPosition();
        ((RecyclerView.Adapter) ((RecyclerView) list.findViewById(R.id.my_appointments_recycler)).getAdapter()).bindViewHolder(accepted, position);
        assertEquals("Reject", Shown(accepted.itemView, R.id.appointment_btnReject));
        assertTrue(accepted.itemView.findViewById(R.id.appointment_btnReject).isEnabled());
    }

    @Test
    public void detailsShowEachStatusForOwnerAndCustomer() throws Exception {
        // Status "0" is pending, "1" accepted and "2" rejected. An empty photo hides the photo
        // layout.
        Intent pending = new Intent(app, AppointmentDetails.class).putExtra("id", "9").putExtra("owner_id", "1").putExtra("user_id", "2")
                .putExtra("service", "Tyre change").putExtra("dateTime", "2030-05-01 10:30:00").putExtra("status", "0")
                .putExtra("deny_reason", "").putExtra("photo", "");
        // Logged in as the customer, user_id "2": no reject control is offered, and the time shown
        // is the time part of dateTime.
        LogIn("2", "karim", "Karim Ahmed");
        AppointmentDetails details = Start(AppointmentDetails.class, pending);
        assertEquals("Request Pending", Shown(details, R.id.appointment_details_txtAccept));
        assertEquals(View.GONE, details.findViewById(R.id.appointment_details_rippleReject).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.appointment_details_layoutPhoto).getVisibility());
        assertEquals("10:30:00", Shown(details, R.id.appointment_details_txtTime));

        // Logged in as the owner, owner_id "1", the reject control is shown and asks for a reason
        // before submitting.
        LogIn("1", "rahim", "Rahim Uddin");
        details = Start(AppointmentDetails.class, pending);
        assertEquals(View.VISIBLE, details.findViewById(R.id.appointment_details_rippleReject).getVisibility());
        Ripple(details, R.id.appointment_details_rippleReject);
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        assertEquals("Please provide deny reason", ((EditText) reason.findViewById(R.id.deny_edtReason)).getError().toString());

        // Copying the pending intent keeps every extra and overrides only the status.
        details = Start(AppointmentDetails.class, new Intent(pending).putExtra("status", "1"));
        assertEquals("Accepted", Shown(details, R.id.appointment_details_txtAccept));
        assertFalse(details.findViewById(R.id.appointment_details_rippleAccept).isEnabled());

        details = Start(AppointmentDetails.class, new Intent(pending).putExtra("status", "2").putExtra("deny_reason", "Closed"));
        assertEquals("Rejected", Shown(details, R.id.appointment_details_txtReject));
        assertEquals("Closed", Shown(details, R.id.appointment_details_txtReason));
        assertEquals(View.VISIBLE, details.findViewById(R.id.appointment_details_layoutReason).getVisibility());
    }

    @Test
    public void acceptingFromTheDetailsSetsTheAlarmAndOpensTheList() throws Exception {
        String customer = "details" + System.nanoTime();
        Calendar when = Days(4);
        Request(customer, when);
        // The first entry in the owner's list is taken as the request just made.
        org.json.JSONArray list = Post("carlife_api/get_my_appointments", "user_id", "1").getJSONArray("appointment_list");
        String id = list.getJSONObject(0).getString("id");
        AppointmentDetails details = Start(AppointmentDetails.class, new Intent(app, AppointmentDetails.class).putExtra("id", id)
                .putExtra("owner_id", "1").putExtra("user_id", "x").putExtra("service", "Tyre change")
                .putExtra("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime())).putExtra("status", "0")
                .putExtra("deny_reason", "").putExtra("photo", ""));
        // Accepting from the details page must finish it, open the list, schedule an alarm, and
        // store "1" as the server's accept status.
        Ripple(details, R.id.appointment_details_rippleAccept);
        WaitFor(details::isFinishing);
        assertEquals(MyAppointments.class.getName(), NextStarted(details).getComponent().getClassName());
        assertNotNull(Alarms().getNextScheduledAlarm());
        assertEquals("1", Post("carlife_api/get_my_appointments", "user_id", "1").getJSONArray("appointment_list").getJSONObject(0).getString("appointment_accept_reject"));
    }
}
