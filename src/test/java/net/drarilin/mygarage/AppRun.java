package net.drarilin.mygarage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

// What the app's tests share: the stub server (started once, as the README starts it), the device's state,
// and a wait that lets the main looper run until the app's answer is there
public abstract class AppRun {
    /**
     * Shared by every test class in the JVM. The shutdown hook below ends it when the JVM exits.
     */
    static Process server;

    static synchronized void StartServer() throws Exception {
        // A server already answering on port 8642 is used as it is, and none is started.
        if (server != null || Open()) return;
        // Runs the single source file with the JDK that runs the tests. The path is relative to
        // the working directory.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/StubServer.java")
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Allows up to 60 s for it to compile and start listening, checking every 100 ms.
        long deadline = System.currentTimeMillis() + 60000;
        while (!Open()) {
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("stub server did not start");
            Thread.sleep(100);
        }
    }

    /**
     * Any accepted connection counts as up.
     */
    static boolean Open() {
        try (Socket socket = new Socket("localhost", 8642)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    Application app;

    @Before
    public void SetUpDevice() throws Exception {
        StartServer();
        // as in a new app process, no Snackbar of an earlier test's screens is still showing or waiting to go
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the camera, location and storage paths run without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every test starts at this location, which Home's workshop request sends.
        SetLocation(23.7500, 90.3800);
    }

    void SetLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    // The main looper's clock goes on as the real one does, so that delayed work (a Snackbar's turn) runs too
    static void WaitFor(BooleanSupplier condition) {
        // Volley delivers answers through the main looper, so it must be idled while waiting, and
        // the real sleep gives the network threads time. Gives up after 15 s.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T Start(Class<T> screen, Intent intent) {
        // setup takes the screen through onCreate to onResume, so requests sent in onCreate are
        // already queued on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // The session a login of one of the seeded users leaves
    void LogIn(String id, String userName, String name) {
        // Only the id, user name and name are written; the other session fields keep what they
        // had.
        SessionManager session = new SessionManager(app);
        session.CreateLoginSession(id);
        session.CreateUserName(userName);
        session.CreateName(name);
    }

    // A call to the stub server straight from the test, to set up what another user did
    static JSONObject Post(String path, String... fields) throws Exception {
        // fields alternate name and value, e.g. ("a", "1", "b", "2") gives "a=1&b=2&". An odd
        // count throws on fields[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8642/" + path).openConnection();
        connection.setDoOutput(true);
        // Writing a body turns the request into a POST.
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // An error status makes getInputStream throw, so a refused call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // A new customer, logged in; returns the user's id
    String NewCustomer(String userName) throws Exception {
        String id = Post("view_user_api/user_data_insert", "username", userName, "email", "", "customer_contact", "01700000000", "password", "pass")
                .getJSONArray("user_info").getJSONObject(0).getString("user_id");
        LogIn(id, userName, "");
        return id;
    }

    // a customer's request to workshop 1, whose owner, rahim (user 1), is then logged in; returns the customer's id
    String Request(String customer, Calendar when) throws Exception {
        String customerId = NewCustomer(customer);
        // The date is sent as yyyy-MM-dd HH:mm:ss. Logging in the owner afterwards replaces the
        // customer's session.
        Post("carlife_api/add_appointment_garage", "workshop_id", "1", "workshop_owner_id", "1", "appointment_user_id", customerId,
                "appointment_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()), "appointment_text", "Tyre change");
        LogIn("1", "rahim", "Rahim Uddin");
        return customerId;
    }

    // Sets the date and the time through the picker dialogs of AddAppointment and AddReminder
    static void PickDateTime(Activity activity, Calendar when) {
        activity.findViewById(R.id.add_cardDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // Both dialogs' confirm buttons share date_set. The time dialog is looked up anew after
        // the date dialog closes.
        dialog.findViewById(R.id.date_set).performClick();
        activity.findViewById(R.id.add_cardTime).performClick();
        dialog = ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(when.get(Calendar.MINUTE));
        dialog.findViewById(R.id.date_set).performClick();
    }

    static Calendar Days(int days) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, days);
        // The pickers set only hours and minutes, so seconds are cleared; milliseconds are left as
        // they are.
        when.set(Calendar.SECOND, 0);
        return when;
    }

    // Volley's network threads in this test's app: one queue's worth, however many requests it has sent
    static long NetworkThreads() {
        // Matches the exact class, so subclasses of NetworkDispatcher are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass() == NetworkDispatcher.class).count();
    }

    ShadowAlarmManager Alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    static void Type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String Error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static String Shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String Shown(Activity activity, int id) {
        return Shown(activity.getWindow().getDecorView(), id);
    }

    static Intent NextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // The text of the Snackbar a screen shows
    static String Snack(Activity activity) {
        // Waits until a Snackbar's text view is attached. If there are two, the first one found is
        // read.
        WaitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        return Shown(activity, R.id.snackbar_text);
    }

    // A MaterialRippleLayout hands its click listener to its child
    static void Ripple(Activity activity, int id) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
    }

    // The visible text of a screen, one view a line
    static String Text(View view) {
        StringBuilder text = new StringBuilder();
        // A hidden view's whole subtree is skipped, and empty TextViews add no line.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(Text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
