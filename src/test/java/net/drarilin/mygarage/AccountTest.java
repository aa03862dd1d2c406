/*
 * Runs the account screens under Robolectric against the stub server that AppRun starts: sign-up,
 * login, logout and profile editing. Each test fills fields with Type and presses the screen's
 * button. Local validation sets field errors at once. Server answers take a round trip, so WaitFor
 * runs the main looper until the screen finishes or a Snackbar shows. The tests then check the
 * Snackbar text, the session SessionManager stored and the next activity started. The users karim,
 * rahim and nasir, and karim's profile values, are the stub server's seeded data.
 */
package net.drarilin.mygarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppRun {

    /**
     * Starts a new Signup screen, fills all five fields and presses sign-up; the caller decides
     * what to wait for.
     */
    Signup FillSignup(String userName, String email, String mobile, String password, String confirm) {
        Signup signup = Start(Signup.class, new Intent(app, Signup.class));
        Type(signup, R.id.signup_edtUserName, userName);
        Type(signup, R.id.signup_edtEmail, email);
        Type(signup, R.id.signup_edtMobile, mobile);
        Type(signup, R.id.signup_edtPassword, password);
        Type(signup, R.id.signup_edtConfirm, confirm);
        signup.findViewById(R.id.signup_btnSignup).performClick();
        return signup;
    }

    @Test
    public void signupCreatesTheAccountAndOpensHome() {
        // nanoTime makes the user name new on each run, since the server refuses a name already
        // taken.
        String name = "user" + System.nanoTime();
        Signup signup = FillSignup(name, "new@example.com", "01712345678", "pass1", "pass1");
        // Signup finishes once the server's reply is handled, and only then are the next activity
        // and the session checked.
        WaitFor(signup::isFinishing);
        assertEquals(Home.class.getName(), NextStarted(signup).getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertTrue(session.IsLoggedIn());
        assertEquals(name, session.GetUserNameFromSharedPreferences());
        assertEquals("new@example.com", session.GetEmailFromSharedPreferences());
        assertFalse(session.GetCustomerIdFromSharedPreferences().isEmpty());
    }

    @Test
    public void signupChecksEachFieldAndTakenNames() {
        // Five bad values fail together, so one click sets all five field errors.
        Signup signup = FillSignup("", "not-an-email", "123", "12", "13");
        assertEquals("Please provide a user name", Error(signup, R.id.signup_edtUserName));
        assertEquals("Please provide a valid email", Error(signup, R.id.signup_edtEmail));
        assertEquals("Please provide a minimum 4 digit password", Error(signup, R.id.signup_edtPassword));
        assertEquals("Passwords did not match", Error(signup, R.id.signup_edtConfirm));
        assertEquals("Please provide 11 digit valid mobile number", Error(signup, R.id.signup_edtMobile));

        // eleven characters, not all digits
        signup = FillSignup("someone", "", "0171234567x", "pass1", "pass1");
        assertEquals("Please provide 11 digit valid mobile number", Error(signup, R.id.signup_edtMobile));

        // rahim passes every local rule but is already taken, so the server's refusal shows in a
        // Snackbar and the session stays empty.
        signup = FillSignup("rahim", "", "01712345678", "pass1", "pass1");
        assertEquals("User name already taken! Use different one", Snack(signup));
        assertFalse(new SessionManager(app).IsLoggedIn());
    }

    Login TryLogin(Intent intent, String userName, String password) {
        Login login = Start(Login.class, intent);
        Type(login, R.id.login_edtUserName, userName);
        Type(login, R.id.login_edtPassword, password);
        login.findViewById(R.id.login_btnLogin).performClick();
        return login;
    }

    @Test
    public void loginFillsTheSessionAndTheDrawerReadsLogout() {
        // Logged out, the drawer's logout item leads to Login; the Intent it started is reused so
        // that Login receives whatever the drawer sent.
        Home home = Start(Home.class, new Intent(app, Home.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent toLogin = NextStarted(home);
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

        Login login = TryLogin(toLogin, "karim", "karim123");
        WaitFor(login::isFinishing);
        assertEquals(Home.class.getName(), NextStarted(login).getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        // karim's seeded record as the server sends it, stored field by field by
        // Login.ActionLogin.
        assertEquals("2", session.GetCustomerIdFromSharedPreferences());
        assertEquals("Karim Ahmed", session.GetNameFromSharedPreferences());
        assertEquals("karim@example.com", session.GetEmailFromSharedPreferences());
        assertEquals("01711000002", session.GetMobileNumberFromSharedPreferences());
        assertEquals("Agrabad, Chittagong", session.GetLocationFromSharedPreferences());

        // A new Home is started because SetupToolbar reads the session only when a screen is
        // created; logged in, the item keeps its Logout title.
        home = Start(Home.class, new Intent(app, Home.class));
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertEquals("Logout", nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("Karim Ahmed", Shown(nav.getHeaderView(0), R.id.nav_txtName));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndReturnsToTheAppointment() {
        // Both errors come from ValidateForm, which runs before anything is posted.
        Login login = TryLogin(new Intent(app, Login.class), "", "");
        assertEquals("Please provide your user name", Error(login, R.id.login_edtUserName));
        assertEquals("Please provide your password", Error(login, R.id.login_edtPassword));

        // A wrong password gets success false, so ActionPost shows the failure message that
        // ActionLogin passed.
        login = TryLogin(new Intent(app, Login.class), "karim", "wrong");
        assertEquals("User name or password is incorrect!", Snack(login));
        assertFalse(new SessionManager(app).IsLoggedIn());

        // With action "appointment", Login finishes without starting Home, so no activity is
        // started next.
        login = TryLogin(new Intent(app, Login.class).putExtra("action", "appointment"), "karim", "karim123");
        WaitFor(login::isFinishing);
        assertNull(NextStarted(login));
    }

    @Test
    public void logoutFromTheDrawerAndFromHistoryEmptiesTheSession() {
        // LogIn writes the session directly, without going through the server.
        LogIn("2", "karim", "Karim Ahmed");
        Home home = Start(Home.class, new Intent(app, Home.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(new SessionManager(app).IsLoggedIn());
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        // The Login Intent carries FLAG_ACTIVITY_CLEAR_TASK, which removes the screens below it
        // from the task.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        LogIn("2", "karim", "Karim Ahmed");
        History history = Start(History.class, new Intent(app, History.class));
        history.findViewById(R.id.history_imgLogout).performClick();
        assertFalse(new SessionManager(app).IsLoggedIn());
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills all seven fields of a new EditProfile screen without submitting; Ripple presses
     * submit.
     */
    EditProfile FillEdit(String name, String address, String email, String userName, String phone, String oldPassword, String newPassword) {
        EditProfile edit = Start(EditProfile.class, new Intent(app, EditProfile.class));
        Type(edit, R.id.edit_edtName, name);
        Type(edit, R.id.edit_edtAddress, address);
        Type(edit, R.id.edit_edtEmail, email);
        Type(edit, R.id.edit_edtUserName, userName);
        Type(edit, R.id.edit_edtPhone, phone);
        Type(edit, R.id.edit_edtOldPassword, oldPassword);
        Type(edit, R.id.edit_edtNewPassword, newPassword);
        return edit;
    }

    @Test
    public void editProfileChecksItsRulesAndTheServersRefusals() {
        LogIn("3", "nasir", "Nasir Hossain");
        // Every field breaks a local rule, so one submit sets all seven errors.
        EditProfile edit = FillEdit("", "", "bad", "", "12", "", "abc");
        Ripple(edit, R.id.edit_rippleSubmit);
        assertEquals("Name can not be empty", Error(edit, R.id.edit_edtName));
        assertEquals("Address can not be empty", Error(edit, R.id.edit_edtAddress));
        assertEquals("E-mail is not valid", Error(edit, R.id.edit_edtEmail));
        assertEquals("User name can not be empty", Error(edit, R.id.edit_edtUserName));
        assertEquals("Please provide 11 digit valid mobile number", Error(edit, R.id.edit_edtPhone));
        assertEquals("Please provide your old password", Error(edit, R.id.edit_edtOldPassword));
        assertEquals("Please provide a minimum 4 digit new password", Error(edit, R.id.edit_edtNewPassword));

        // An old password with no new one is refused, so the two password fields must be filled
        // together.
        edit = FillEdit("Nasir", "Gulshan", "n@example.com", "nasir", "01711000003", "old1", "");
        Ripple(edit, R.id.edit_rippleSubmit);
        assertEquals("Please provide your new password", Error(edit, R.id.edit_edtNewPassword));

        // All fields valid, but rahim belongs to another user, so the server refuses.
        edit = FillEdit("Nasir", "Gulshan", "n@example.com", "rahim", "01711000003", "", "");
        Ripple(edit, R.id.edit_rippleSubmit);
        assertEquals("User name already exists!", Snack(edit));

        edit = FillEdit("Nasir", "Gulshan", "n@example.com", "nasir", "01711000003", "wrong", "newpass");
        Ripple(edit, R.id.edit_rippleSubmit);
        assertEquals("Old password dones not match!", Snack(edit));
    }

    @Test
    public void editProfileSavesPhotosAndProfileShowsThem() throws Exception {
        // A new account each run, so its user name is free and its password, pass1, is known for
        // the old-password field.
        String userName = "owner" + System.nanoTime();
        Signup signup = FillSignup(userName, "", "01712345678", "pass1", "pass1");
        WaitFor(signup::isFinishing);

        // Profile's edit icon starts EditProfile, and that same Intent is used to open the edit
        // screen.
        Profile profile = Start(Profile.class, new Intent(app, Profile.class));
        profile.findViewById(R.id.profile_imgEdit).performClick();
        Intent toEdit = NextStarted(profile);
        assertEquals(EditProfile.class.getName(), toEdit.getComponent().getClassName());

        EditProfile edit = Start(EditProfile.class, toEdit);
        Type(edit, R.id.edit_edtName, "Shafiq Islam");
        Type(edit, R.id.edit_edtAddress, "Mirpur, Dhaka");
        Type(edit, R.id.edit_edtEmail, "shafiq@example.com");
        Type(edit, R.id.edit_edtPhone, "01799999999");
        Type(edit, R.id.edit_edtOldPassword, "pass1");
        Type(edit, R.id.edit_edtNewPassword, "pass2");

        // the cover from the gallery, the profile photo from the camera
        ContentValues values = new ContentValues();
        // A MediaStore row is inserted and a real 600 x 400 JPEG is written at the path in its
        // DATA column, so the picked Uri resolves to a readable file.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "cover.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        row.close();
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The two results are fed straight to onActivityResult: code 100 with the picked Uri as
        // data, and code 400 with a 96 x 96 bitmap in the data extra, the form a camera thumbnail
        // result takes.
        edit.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));
        edit.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        Ripple(edit, R.id.edit_rippleSubmit);
        WaitFor(edit::isFinishing);

        SessionManager session = new SessionManager(app);
        assertEquals("Shafiq Islam", session.GetNameFromSharedPreferences());
        // Both photos are stored in the session by path; the checks only ask that each path lie
        // under a files directory.
        assertTrue(session.GetCoverPhotoFromSharedPreferences().contains("/files/"));
        assertTrue(session.GetProfilePhotoFromSharedPreferences().contains("/files/"));
        Intent toProfile = NextStarted(edit);
        assertEquals(Profile.class.getName(), toProfile.getComponent().getClassName());
        // Text gathers every visible TextView of the new Profile screen, so one assertion covers
        // all five values, and on failure the message is the whole text.
        String shown = Text(Start(Profile.class, toProfile).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Shafiq Islam") && shown.contains(userName) && shown.contains("shafiq@example.com")
                && shown.contains("01799999999") && shown.contains("Mirpur, Dhaka"));
    }
}
