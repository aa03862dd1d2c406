/*
 * Checks screens against the data served through Post: Home's campaign and workshop lists, a
 * logged-in owner's workshops on Profile, FindOil's spinners, the toolbar torch on twelve screens,
 * the Selfie attendance flow and History's per-day counts. List waits until a RecyclerView has
 * settled at the expected item count. Row then binds a fresh holder through the adapter, so rows
 * outside the visible area can be read and clicked. CameraOf reads each activity's private camera
 * field by reflection. MediaScanner is registered under the MediaStore authority and answers with
 * a fixed content Uri so the camera result can be resolved.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import net.drarilin.mygarage.model.LocatorInfo;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {

    static RecyclerView List(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // All four conditions must hold together: the expected count, at least one attached row,
        // no pending adapter updates and no requested layout. Only then are bound rows ready to
        // read.
        WaitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0 && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        return list;
    }

    // The row of a position as the list's adapter binds it, on screen or not
    @SuppressWarnings("unchecked")
    static View Row(RecyclerView list, int position) {
        // Each call makes a new view, so clicks on it run the listeners the adapter binds for that
        // position.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeListsTheCampaignsWhichPlayAndTheNearestWorkshopsWhichOpen() {
        Home home = Start(Home.class, new Intent(app, Home.class));
        // The seed serves three campaigns.
        RecyclerView campaigns = List(home, R.id.home_recyclerVideo, 3);
        assertEquals("Free Engine Check", Shown(Row(campaigns, 0), R.id.video_txtTitle));
        // The time label combines a relative age with the source name.
        assertEquals("2 days ago . YouTube", Shown(Row(campaigns, 0), R.id.video_txtTime));
        Row(campaigns, 0).performClick();
        Intent toVideo = NextStarted(home);
        assertEquals(VideoPlayer.class.getName(), toVideo.getComponent().getClassName());
        VideoPlayer video = Start(VideoPlayer.class, toVideo);
        // The player loads the campaign's link into its WebView.
        assertEquals("https://www.youtube.com/watch?v=engine-check", shadowOf((WebView) video.findViewById(R.id.video_webView)).getLastLoadedUrl());
        assertTrue(Text(video.getWindow().getDecorView()).contains("Free Engine Check\n"));
        assertTrue(Text(video.getWindow().getDecorView()).contains("free engine check this month"));

        // the seed's 4 Dhaka workshops are within 20 km, nearest first
        RecyclerView workshops = List(home, R.id.home_recyclerLocator, 4);
        assertEquals("Rahim Auto Works", Shown(Row(workshops, 0), R.id.workshop_txtName));
        assertEquals("Dhanmondi Bike Care", Shown(Row(workshops, 1), R.id.workshop_txtName));
        Row(workshops, 1).findViewById(R.id.workshop_btnAppointment).performClick();
        Intent toLocator = NextStarted(home);
        assertEquals(LocatorDetails.class.getName(), toLocator.getComponent().getClassName());
        // The appointment button passes the workshop's id "2"; tapping row 0 itself opens id "1".
        assertEquals("2", toLocator.getStringExtra("id"));
        Row(workshops, 0).performClick();
        assertEquals("1", NextStarted(home).getStringExtra("id"));

        // a row bound again, as the list scrolls, to a workshop with no address or phone shows none
        home.workshopList.add(new LocatorInfo("9", "Tejgaon Tyres", "", ""));
        // The list had 4 items, so index 4 is the added blank one. Binding a holder first to row 0
        // and then to it checks that the adapter clears address and phone rather than keeping row
        // 0's text.
        RecyclerView.Adapter adapter = workshops.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(workshops, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 4);
        // Concatenated, so an empty result means both fields are empty.
        assertEquals("", Shown(holder.itemView, R.id.workshop_txtAddress) + Shown(holder.itemView, R.id.workshop_txtPhone));
    }

    @Test
    public void myWorkshopsOpenAndDelete() throws Exception {
        LogIn("2", "karim", "Karim Ahmed");
        Profile profile = Start(Profile.class, new Intent(app, Profile.class));
        // User 2 owns two workshops; the first listed has id "5".
        RecyclerView mine = List(profile, R.id.profile_recyclerWorkshop, 2);
        assertEquals("Agrabad Car Clinic", Shown(Row(mine, 0), R.id.workshop_txtName));
        Row(mine, 0).performClick();
        Intent toDetails = NextStarted(profile);
        assertEquals(WorkshopDetails.class.getName(), toDetails.getComponent().getClassName());
        assertEquals("5", toDetails.getStringExtra("id"));

        // Deleting the second row updates the list and the server, which then returns one
        // workshop.
        Row(mine, 1).findViewById(R.id.workshop_imgDelete).performClick();
        WaitFor(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals(1, Post("carlife_api/get_my_workshop", "user_id", "2").getJSONArray("workshop_list").length());
    }

    @Test
    public void findOilShowsItsFourSpinnersAndTheDrawer() {
        FindOil screen = Start(FindOil.class, new Intent(app, FindOil.class));
        // Each spinner starts on its prompt item, paired by index with the ids below.
        String[] first = {"Select Vehicle", "Select Car Model", "Select Year", "Select CC"};
        int[] ids = {R.id.find_spnrVehicle, R.id.find_spnrModel, R.id.find_spnrYear, R.id.find_spnrCC};
        for (int i = 0; i < ids.length; i++)
            assertEquals(first[i], ((Spinner) screen.findViewById(ids[i])).getSelectedItem());
        assertNotNull(screen.findViewById(R.id.nav_view));
        assertTrue(screen.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }

    static Camera CameraOf(Activity activity) throws Exception {
        // Walks up the class chain because the field may be declared in a shared base activity;
        // fails if no class declares it.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("camera");
                field.setAccessible(true);
                return (Camera) field.get(activity);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no camera in " + activity);
    }

    @Test
    public void theTorchTurnsTheFlashOnAndOffOnEveryScreenAndTheCameraIsReleasedWhilePaused() throws Exception {
        Class<?>[] screens = {Home.class, Appointments.class, FindOil.class, MilageCalculator.class, SOS.class, Reminder.class,
                MyAppointments.class, Profile.class, EditProfile.class, AddReminder.class, WorkshopDetails.class, VideoPlayer.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app, screen);
            // WorkshopDetails needs an id extra and VideoPlayer a link; the other screens start
            // without extras.
            if (screen == WorkshopDetails.class) intent.putExtra("id", "1");
            if (screen == VideoPlayer.class) intent.putExtra("link", "about:blank");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            ImageView torch = activity.findViewById(R.id.toolbar_imgTorch);
            torch.performClick();
            // The first click sets torch mode and the second turns it off; the screen name in each
            // assertion identifies which screen failed.
            assertEquals(screen.getName(), Camera.Parameters.FLASH_MODE_TORCH, CameraOf(activity).getParameters().getFlashMode());
            torch.performClick();
            assertEquals(screen.getName(), Camera.Parameters.FLASH_MODE_OFF, CameraOf(activity).getParameters().getFlashMode());

            // Kept so it can be checked after pause and compared with the camera resume opens.
            Camera before = CameraOf(activity);
            controller.pause();
            // Pause releases the camera; resume opens a new one that is not released.
            assertTrue(screen.getName(), shadowOf(before).isReleased());
            controller.resume();
            assertNotSame(screen.getName(), before, CameraOf(activity));
            assertFalse(screen.getName(), shadowOf(CameraOf(activity)).isReleased());
        }
    }

    static boolean SweetAlertSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when the latest dialog is of another type, hidden, or lacks the text.
        return dialog instanceof SweetAlertDialog && dialog.isShowing() && Text(dialog.getWindow().getDecorView()).contains(text);
    }

    // The device's media scanner, which Android asks for the camera's file:// output of an app that targets SDK 28
    static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        /**
         * onCreate returns true so the provider is usable; the other operations return empty
         * results because the test relies only on call.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void selfieAsksEachPermissionTakesThePhotoAndUploadsTheAttendance() throws Exception {
        // Logs a new customer in under a unique name.
        NewCustomer("selfie" + System.nanoTime());
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Denied first, so the camera tap must ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Selfie selfie = Start(Selfie.class, new Intent(app, Selfie.class));
        // Submitting with no photo raises the alert.
        selfie.findViewById(R.id.selfie_btnSubmit).performClick();
        assertTrue(SweetAlertSays("Please take your picture!"));

        selfie.findViewById(R.id.selfie_imgCamera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(selfie).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling the result callback directly, after updating the
        // permission state it checks.
        selfie.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // No camera app runs, so the photo is written as a 1600 by 1200 JPEG at selfi.jpg in
        // external storage before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/selfi.jpg")) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(selfie).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) selfie.findViewById(R.id.selfie_imgCamera)).getDrawable());

        selfie.findViewById(R.id.selfie_btnSubmit).performClick();
        // Submit uploads the attendance, finishes the screen and starts Home.
        WaitFor(selfie::isFinishing);
        assertEquals(Home.class.getName(), NextStarted(selfie).getComponent().getClassName());
        String attendance = new SessionManager(app).GetAttendanceFromSharedPreferences();
        // The stored attendance is a timestamp of the form yyyy-MM-dd HH:mm:ss.
        assertTrue(attendance, attendance.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        History history = Start(History.class, new Intent(app, History.class));
        ViewGroup days = history.findViewById(R.id.history_layoutBody);
        WaitFor(() -> days.getChildCount() == 1);
        // Its first 10 characters are the date each History row shows.
        assertEquals(attendance.substring(0, 10), Shown(days.getChildAt(0), R.id.custom_task_txtDate));
        assertEquals("1", Shown(days.getChildAt(0), R.id.custom_task_txtTotal));
    }

    @Test
    public void historyCountsEachDaysCheckInsAndSaysWhenThereIsNone() throws Exception {
        String user = NewCustomer("history" + System.nanoTime());
        History history = Start(History.class, new Intent(app, History.class));
        // With no check-ins History shows this alert and hides the title row.
        WaitFor(() -> SweetAlertSays("No data found!"));
        assertEquals(View.GONE, history.findViewById(R.id.history_layoutTitle).getVisibility());

        // Two check-ins in one run fall on the same day, so History shows one row with a total of
        // 2.
        Post("saveLoginInfo", "user_id", user, "latitude", "23.75", "longitude", "90.38");
        Post("saveLoginInfo", "user_id", user, "latitude", "23.76", "longitude", "90.39");
        history = Start(History.class, new Intent(app, History.class));
        ViewGroup days = history.findViewById(R.id.history_layoutBody);
        WaitFor(() -> days.getChildCount() == 1);
        assertEquals("2", Shown(days.getChildAt(0), R.id.custom_task_txtTotal));
    }
}
