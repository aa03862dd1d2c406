package net.drarilin.mygarage.shared_preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.drarilin.mygarage.Login;

public class SessionManager {

    SharedPreferences pref;
    //to make the commit
    SharedPreferences.Editor editor;
    Context _context;
    // shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    static final String PREF_NAME = "carLife";
    // All Shared Preferences Keys
    static final String IS_LOGIN = "isLoggedIn";
    static final String KEY_USER_ID = "userId";
    static final String KEY_USER_NAME = "userName";
    static final String KEY_NAME = "name";
    static final String KEY_MOBILE_NUMBER = "mobileNumber";
    static final String KEY_EMAIL = "email";
    static final String KEY_LOCATION = "location";
    static final String KEY_PROFILE_PHOTO = "profilePhoto";
    static final String KEY_COVER_PHOTO = "coverPhoto";
    static final String KEY_FACEBOOK = "isFacebook";
    static final String KEY_GOOGLE = "isGoogle";
    static final String KEY_FLASH_MODE = "flashMode";
    static final String KEY_FIREBASE_TOKEN = "firebaseToken";
    static final String KEY_ATTENDANCE = "attendance";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session and put customer id on shared
     * preferences
     */

    public void CreateLoginSession(String customerId) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer id in shared preferences
        editor.putString(KEY_USER_ID, customerId);
        // commit changes
        editor.commit();
    }
    public String GetCustomerIdFromSharedPreferences() {
        return pref.getString(KEY_USER_ID, KEY_USER_ID);
    }
    public boolean IsLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
    /**
     * Clear session details
     */
    public void LogoutCustomer() {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect customer to Login
        Intent i = new Intent(_context, Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing the existing task
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting Login
        _context.startActivity(i);

    }


    public void CreateUserName(String username) {
        // storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // storing user name in shared preferences
        editor.putString(KEY_USER_NAME, username);
        // commit changes
        editor.commit();
    }

    public String GetUserNameFromSharedPreferences() {
        return pref.getString(KEY_USER_NAME, "");
    }
    public void CreateName(String name) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer name in shared preferences
        editor.putString(KEY_NAME, name);
        // Commit changes
        editor.commit();
    }
    public String GetNameFromSharedPreferences() {
        return pref.getString(KEY_NAME, "");
    }


    public void CreateMobileNumber(String mobileNumber) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer mobile number in shared preferences
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        // Commit changes
        editor.commit();
    }
    public String GetMobileNumberFromSharedPreferences() {
        return pref.getString(KEY_MOBILE_NUMBER, "");
    }


    public void CreateEmail(String email) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer email in shared preferences
        editor.putString(KEY_EMAIL, email);
        // Commit changes
        editor.commit();
    }
    public String GetEmailFromSharedPreferences() {
        return pref.getString(KEY_EMAIL, "");
    }


    public void CreateLocation(String location) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer location in shared preferences
        editor.putString(KEY_LOCATION, location);
        // Commit changes
        editor.commit();
    }
    public String GetLocationFromSharedPreferences() {
        return pref.getString(KEY_LOCATION, "");
    }


    public void CreateProfilePhoto(String profilePhoto) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer profile photo in shared preferences
        editor.putString(KEY_PROFILE_PHOTO, profilePhoto);
        // Commit changes
        editor.commit();
    }
    public String GetProfilePhotoFromSharedPreferences() {
        return pref.getString(KEY_PROFILE_PHOTO, "");
    }


    public void CreateCoverPhoto(String coverPhoto) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing customer cover photo in shared preferences
        editor.putString(KEY_COVER_PHOTO, coverPhoto);
        // Commit changes
        editor.commit();
    }
    public String GetCoverPhotoFromSharedPreferences() {
        return pref.getString(KEY_COVER_PHOTO, "");
    }


    public void CreateFacebookLogin(boolean isFacebook) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // storing facebook login flag in shared preferences
        editor.putBoolean(KEY_FACEBOOK, isFacebook);
        // commit changes
        editor.commit();
    }
    public boolean GetFacebookLoginFromSharedPreferences() {
        return pref.getBoolean(KEY_FACEBOOK, false);
    }


    public void CreateGoogleLogin(boolean isGoogle) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // storing google login flag in shared preferences
        editor.putBoolean(KEY_GOOGLE, isGoogle);
        // commit changes
        editor.commit();
    }
    public boolean GetGoogleLoginFromSharedPreferences() {
        return pref.getBoolean(KEY_GOOGLE, false);
    }


    public void CreateFlashMode(boolean flashMode) {
        // storing flash mode in shared preferences
        editor.putBoolean(KEY_FLASH_MODE, flashMode);
        // commit changes
        editor.commit();
    }
    public boolean GetFlashModeFromSharedPreferences() {
        return pref.getBoolean(KEY_FLASH_MODE, false);
    }


    public void CreateFirebaseToken(String firebaseToken) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // storing firebase token in shared preferences
        editor.putString(KEY_FIREBASE_TOKEN, firebaseToken);
        // commit changes
        editor.commit();
    }
    public String GetFirebaseTokenFromSharedPreferences() {
        return pref.getString(KEY_FIREBASE_TOKEN, "");
    }


    public void CreateAttendance(String attendance) {
        // storing attendance in shared preferences
        editor.putString(KEY_ATTENDANCE, attendance);
        // commit changes
        editor.commit();
    }
    public String GetAttendanceFromSharedPreferences() {
        return pref.getString(KEY_ATTENDANCE, "");
    }
}
