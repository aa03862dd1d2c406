/*
 * Lets a logged-in user edit their profile fields and pick new profile and cover photos, then
 * sends them to the server and saves the accepted values in the session. onCreate fills the form
 * from SessionManager, wires the torch, photo and submit clicks, and starts the
 * storage-then-camera permission chain. Each photo choice goes out through startActivityForResult
 * with a request code (100 or 200 for the cover, 300 or 400 for the profile), and onActivityResult
 * uses that code to fill coverBitmap/coverData or profileBitmap/profileData. On submit, GetValues
 * copies the fields into string members and ValidateForm checks them. An unchanged user name goes
 * straight to ActionEdit, while a changed one first passes through ActionCheckUSerName. ActionEdit
 * posts a multipart request built from those members and photo bytes, and on success writes them
 * back to the session and opens Profile.
 */
package net.drarilin.mygarage;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.VolleyMultipartRequest;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {
    //XML objects
    ImageView imgTorch, imgCover, imgProfile;
    /**
     * Form fields; their text is read only through GetValues, which copies it into the matching
     * string members before validation or upload.
     */
    EditText edtName, edtAddress, edtEmail, edtUserName, edtPhone, edtOldPassword, edtNewPassword;
    MaterialRippleLayout layoutSubmit;
    /**
     * Reused for every message: each message path builds a new Snackbar on the activity_profile
     * view, tints it with colorPrimary and shows it.
     */
    Snackbar snackbar;

    //Variables
    boolean isOn = false;
    /**
     * Snapshot of the form taken by GetValues on each submit; the validation, the user name check
     * and both request bodies read these members, not the views. id is the customer id loaded from
     * the session in onCreate and is sent as user_id.
     */
    String id = "", name = "", address = "", email = "", userName = "", phone = "", oldPassword = "", newPassword = "";
    /**
     * Held only while the screen is in front: opened in onCreate or onResume, released and set to
     * null in onPause. It stays null if opening fails, which turns the torch tap into a no-op.
     */
    Camera camera;
    /**
     * Wraps the current camera for the torch; isOn records whether the last command sent through
     * it was TurnOn.
     */
    FlashLight light;

    //Bitmap
    Bitmap profileBitmap, coverBitmap;
    /**
     * A non-null bitmap means the user picked that photo on this screen; the matching byte array
     * holds the JPEG that ActionEdit uploads, so only the changed photos are sent.
     */
    byte[] profileData, coverData;

    //Initializing
    void Initialize() {
        // Binds every view this screen reads or listens on; it must run after setContentView and
        // before any listener is attached, or the fields would still be null.
        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        edtName = (EditText) findViewById(R.id.edit_edtName);
        edtAddress = (EditText) findViewById(R.id.edit_edtAddress);
        edtEmail = (EditText) findViewById(R.id.edit_edtEmail);
        edtUserName = (EditText) findViewById(R.id.edit_edtUserName);
        edtPhone = (EditText) findViewById(R.id.edit_edtPhone);
        edtOldPassword = (EditText) findViewById(R.id.edit_edtOldPassword);
        edtNewPassword = (EditText) findViewById(R.id.edit_edtNewPassword);
        imgCover = (ImageView) findViewById(R.id.edit_imgCover);
        imgProfile = (ImageView) findViewById(R.id.edit_imgProfile);
        layoutSubmit = (MaterialRippleLayout) findViewById(R.id.edit_rippleSubmit);
    }

    //Getting values
    void GetValues() {
        // Copies each field's current text into its member; it must run before ValidateForm, which
        // checks only the members, and before any request is built.
        name = edtName.getText().toString();
        address = edtAddress.getText().toString();
        email = edtEmail.getText().toString();
        userName = edtUserName.getText().toString();
        phone = edtPhone.getText().toString();
        oldPassword = edtOldPassword.getText().toString();
        newPassword = edtNewPassword.getText().toString();
    }

    //Validating input
    public boolean ValidateForm() {
        // Runs every check instead of stopping at the first failure, so each bad field shows its
        // own error. Because each failure calls requestFocus, focus ends on the last failing field
        // in check order. An empty email fails both the empty check and the pattern check, and the
        // second setError replaces the first message.
        boolean isInputsValid = true;
        //Name Checking
        if (name.length() == 0) {
            edtName.setError("Name can not be empty");
            edtName.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtName.requestFocus();
            isInputsValid = false;
        }

        //Address Checking
        if (address.length() == 0) {
            edtAddress.setError("Address can not be empty");
            edtAddress.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtAddress.requestFocus();
            isInputsValid = false;
        }

        //Email filed checking
        if (email.length() == 0) {
            edtEmail.setError("Email can not be empty");
            edtEmail.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtEmail.requestFocus();
            isInputsValid = false;
        }

        //Email validating
        if (!IsValidEmail(email)) {
            edtEmail.setError("E-mail is not valid");
            edtEmail.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtEmail.requestFocus();
            isInputsValid = false;
        }

        //User name filed checking
        if (userName.length() == 0) {
            edtUserName.setError("User name can not be empty");
            edtUserName.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtUserName.requestFocus();
            isInputsValid = false;
        }


        //Phone number checking
        if (phone.length() == 0) {
            edtPhone.setError("Phone number can not be empty");
            edtPhone.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtPhone.requestFocus();
            isInputsValid = false;
        }

        //Mobile number validation
        if ((!phone.matches("01[0-9]{9}")) || (phone.length() != 11)) {
            edtPhone.setError("Please provide 11 digit valid mobile number");
            edtPhone.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
            edtPhone.requestFocus();
            isInputsValid = false;
        }

        //Password checking
        if (newPassword.length() != 0) {
            if (oldPassword.length() == 0) {
                edtOldPassword.setError("Please provide your old password");
                edtOldPassword.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                edtOldPassword.requestFocus();
                isInputsValid = false;
            }
            if (newPassword.length() < 4) {
                edtNewPassword.setError("Please provide a minimum 4 digit new password");
                edtNewPassword.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                edtNewPassword.requestFocus();
                isInputsValid = false;
            }
        }

        //Password checking
        if (oldPassword.length() != 0) {
            if (newPassword.length() == 0) {
                edtNewPassword.setError("Please provide your new password");
                edtNewPassword.setHintTextColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                edtNewPassword.requestFocus();
                isInputsValid = false;
            }
        }

        // True only if none of the checks above failed.
        return isInputsValid;
    }

    //Check email validity
    boolean IsValidEmail(CharSequence target) {
        // Uses the platform email pattern; a null target is reported as invalid and never reaches
        // the matcher.
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_edit_profile);
        //Toolbar back arrow button
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow behaves like the system back key.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfile.this.onBackPressed();
            }
        });

        //Initializing objects
        Initialize();

        //Opening camera & flash light
        try {
            // Opens the default camera at start so the torch can work. If this fails, camera and
            // light stay null, the torch tap does nothing, and onResume never retries because it
            // requires light to be set.
            camera = Camera.open();
            light = new FlashLight(this, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Toggle flash
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only while a camera is held; isOn flips together with each TurnOn or
                // TurnOff so the next tap sends the opposite command.
                if (camera != null) {
                    if (isOn) {
                        light.TurnOff();
                        isOn = false;
                    } else {
                        light.TurnOn();
                        isOn = true;
                    }
                }
            }
        });

        //Check permission to access camera & gallary
        getPermissionToGallary();

        //Shared preference for getting login data
        final SessionManager session = new SessionManager(getApplicationContext());
        // id is read once here and sent as user_id on every update. Name, address and phone are
        // filled only when a non-empty value is stored, while email and user name are always set.
        // Both photos load with Picasso's memory and network caches turned off, so each visit
        // fetches the stored URL again. Without a stored URL the bundled drawables are shown, and
        // the cover is resized to 650 by 395.
        id = session.GetCustomerIdFromSharedPreferences();

        //Filling name if exists
        if (!(session.GetNameFromSharedPreferences().equals("")))
            edtName.setText(session.GetNameFromSharedPreferences());

        //Filling address if exists
        if (!(session.GetLocationFromSharedPreferences().equals("")))
            edtAddress.setText(session.GetLocationFromSharedPreferences());

        //Filling phone number if exists
        if (!(session.GetMobileNumberFromSharedPreferences().equals("")))
            edtPhone.setText(session.GetMobileNumberFromSharedPreferences());

        //Profile photo
        if (!session.GetProfilePhotoFromSharedPreferences().equals(""))
            Picasso.with(this).load(session.GetProfilePhotoFromSharedPreferences()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgProfile);
        else
            Picasso.with(this).load(R.drawable.profile_pic).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgProfile);

        //Cover photo
        if (!session.GetCoverPhotoFromSharedPreferences().equals(""))
            Picasso.with(this).load(session.GetCoverPhotoFromSharedPreferences()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(650, 395).into(imgCover);
        else
            Picasso.with(this).load(R.drawable.cover).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(650, 395).into(imgCover);

        //Filling email and user name
        edtEmail.setText(session.GetEmailFromSharedPreferences());
        edtUserName.setText(session.GetUserNameFromSharedPreferences());

        // Tapping either image opens a bottom sheet that offers gallery or camera; the chosen
        // picture comes back through onActivityResult.
        imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TakeCoverPhoto();
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TakeProfilePhoto();
            }
        });

        //Setting action to Submit button
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the form before validating; if validation fails, the errors stay on the
                // fields and nothing is sent.
                GetValues();
                if (ValidateForm()) {
                    // Connectivity is checked before any request; when offline, the handler's
                    // dialog is shown and the typed form is kept.
                    ConnectivityHandler handler = new ConnectivityHandler(EditProfile.this);
                    if (handler.isConnectedToInternet()) {
                        // An unchanged user name needs no availability check, so the update is
                        // sent directly. A changed name goes through ActionCheckUSerName, which
                        // calls ActionEdit itself only when the server reply allows it.
                        if (userName.contentEquals(session.GetUserNameFromSharedPreferences()))
                            ActionEdit();
                        else
                            ActionCheckUSerName();
                    } else
                        handler.ShowNoConnectionDialog();
                }
            }
        });
    }

    //Release camera when exit app
    @Override
    protected void onPause() {
        // Releases the camera while this screen is hidden and sets the field to null, which is the
        // signal onResume uses to reopen it.
        super.onPause();
        if (camera != null)
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    //Open camera when come back to app
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when the camera was released and an earlier open had succeeded, as shown by
        // light being non-null. isOn is reset so the next torch tap sends TurnOn to the new
        // FlashLight.
        if (camera == null && light != null)
            try {
                camera = Camera.open();
                light = new FlashLight(this, camera);
                isOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Handles the four request codes: 100 and 300 are gallery picks for the cover and the
            // profile, 200 and 400 are camera captures. A cancelled pick changes nothing, and any
            // other non-OK result shows a retry toast.
            if (resultCode == RESULT_OK) {
                if (requestCode == 100) {
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    // Resolves the picked content URI to a file path through the DATA column,
                    // because the decoder and ExifInterface below both need a path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    //Bitmap resize
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Decodes the full file, re-encodes it as JPEG at quality 100 and decodes that
                    // again into coverBitmap. A very large original can raise OutOfMemoryError,
                    // which the last catch handles.
                    Bitmap bitmapIn = BitmapFactory.decodeFile(imgDecodableString);
                    bitmapIn.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArrayImage = stream.toByteArray();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    coverBitmap = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);

                    //Picture Orientation
                    ExifInterface ei = new ExifInterface(imgDecodableString);
                    // Orientation comes from the file's EXIF tag and defaults to normal when the
                    // tag is absent.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Scales to 512 pixels wide and keeps the aspect ratio: for a 4000 by 3000
                    // photo the height is (int)(3000 * 512.0 / 4000) = 384.
                    int new_hight = (int) ((coverBitmap.getHeight()) * (512.0 / coverBitmap.getWidth()));
                    coverBitmap = Bitmap.createScaledBitmap(coverBitmap, 512, new_hight, true);
                    Matrix matrix = new Matrix();
                    // Rotates by the EXIF angle so the uploaded image stands upright; any other
                    // tag value leaves the matrix unrotated.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    coverBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(), coverBitmap.getHeight(), matrix, true);
                    // coverData, the quality-80 JPEG of the scaled and rotated image, is the
                    // payload ActionEdit uploads.
                    coverBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    coverData = bos.toByteArray();

                    //Display image into image view
                    imgCover.setImageBitmap(null);
                    // The preview is loaded by Picasso from the original file, center-cropped to
                    // 650 by 395, not from coverBitmap, so what is shown can be cropped
                    // differently from what is uploaded.
                    File f = new File(imgDecodableString);
                    Picasso.with(this).load(f).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(650, 395).into(imgCover);

                } else if (requestCode == 200) {
                    // A camera result carries its bitmap in the data extra; it is shown directly
                    // and encoded at quality 100 with no scaling or EXIF rotation.
                    coverBitmap = (Bitmap) data.getExtras().get("data");
                    imgCover.setImageBitmap(null);
                    imgCover.setImageBitmap(coverBitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    coverBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    coverData = baos.toByteArray();
                }
                // Repeats the gallery steps above for the profile photo, filling profileBitmap and
                // profileData with the same 512-wide, EXIF-rotated, quality-80 JPEG.
                if (requestCode == 300) {
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    //Bitmap resize
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap bitmapIn = BitmapFactory.decodeFile(imgDecodableString);
                    bitmapIn.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArrayImage = stream.toByteArray();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    profileBitmap = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);

                    //Picture Orientation
                    ExifInterface ei = new ExifInterface(imgDecodableString);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int new_hight = (int) ((profileBitmap.getHeight()) * (512.0 / profileBitmap.getWidth()));
                    profileBitmap = Bitmap.createScaledBitmap(profileBitmap, 512, new_hight, true);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), matrix, true);
                    profileBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    profileData = bos.toByteArray();

                    //Display image into image view
                    imgProfile.setImageBitmap(null);
                    File f = new File(imgDecodableString);
                    // The profile preview uses the same 650 by 395 center crop as the cover.
                    Picasso.with(this).load(f).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(650, 395).into(imgProfile);

                } else if (requestCode == 400) {
                    // Same as the cover capture with code 200, but it stores into the profile
                    // fields.
                    profileBitmap = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    imgProfile.setImageBitmap(null);
                    imgProfile.setImageBitmap(profileBitmap);
                    profileData = baos.toByteArray();
                }
            } else if (resultCode != RESULT_CANCELED)
                Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception while picking or decoding, such as a missing path or an undecodable
            // file, ends in a retry toast instead of a crash.
            Toast.makeText(this,
                    "Error occured! Please try again", Toast.LENGTH_SHORT)
                    .show();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch for an
            // oversized image to end in a toast as well.
            Toast.makeText(this,
                    "Error occured! Please try again", Toast.LENGTH_SHORT)
                    .show();
            Log.d("delete", "response memory exceeds");
        }
    }

    void ActionCheckUSerName() {
        // Asks the server about the typed user name. A false success flag continues to ActionEdit;
        // a true flag shows that the name already exists and stops. Network errors and replies
        // that are not valid JSON show a retry message and send no update.
        String url = getResources().getString(R.string.api) + "view_user_api/check_username";
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response:", "Response: " + response);
                            // response
                            JSONObject obj = new JSONObject(response);
                            boolean isSuccess = obj.getBoolean("success");

                            if (!isSuccess)
                                ActionEdit();
                            else {
                                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "User name already exists!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Please try again!", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        error.printStackTrace();
                        //Error message
                        snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends only the userName member taken by the last GetValues.
                params.put("username", userName);
                return params;
            }
        };
        // Queued on the shared Volley queue; the listeners run later on the main thread, so this
        // method returns before any answer arrives.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    //Update user info to server
    void ActionEdit() {
        // Sends the whole profile as one multipart POST while a progress dialog covers the screen;
        // both listeners dismiss the dialog before doing anything else.
        String url = getResources().getString(R.string.api) + "view_user_api/user_profile";
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        // The raw reply bytes are turned into a string with the platform default
                        // charset before JSON parsing.
                        String resultResponse = new String(response.data);
                        Log.d("Response:", "Response: " + resultResponse);
                        try {
                            JSONObject jsonObj = new JSONObject(resultResponse);
                            boolean success = jsonObj.getBoolean("success");
                            // On success, the sent form values and the reply's photo URLs replace
                            // the session copies, then Profile is opened and this screen finishes.
                            // If either photo key is missing, getString throws and the retry
                            // message is shown, although the server already accepted the update. A
                            // false flag is reported as an old password mismatch.
                            if (success) {
                                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You have successfully updated your profile!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                                snackbar.show();

                                //Getting uploaded profile & cover photo
                                String profile_photo = jsonObj.getString("profile_photo");
                                String cover_photo = jsonObj.getString("cover_photo");

                                //Creating shared preferences
                                SessionManager session = new SessionManager(getApplicationContext());
                                session.CreateName(name);
                                session.CreateLocation(address);
                                session.CreateEmail(email);
                                session.CreateUserName(userName);
                                session.CreateMobileNumber(phone);
                                session.CreateProfilePhoto(profile_photo);
                                session.CreateCoverPhoto(cover_photo);

                                Intent i = new Intent(EditProfile.this, Profile.class);
                                startActivity(i);
                                finish();

                            } else {
                                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Old password dones not match!", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                                snackbar.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Please try again!", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        error.printStackTrace();
                        dialog.dismiss();
                        //Error message
                        snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", id);
                params.put("name", name);
                params.put("location", address);
                params.put("username", userName);
                params.put("email", email);
                params.put("phone_number", phone);
                // Both password fields are always sent; ValidateForm has already required them to
                // be both empty or both filled.
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                // A photo part is added only when that bitmap was chosen on this screen, so an
                // unchanged photo is not uploaded again. With no new photos the map is empty and
                // only the text fields go out.
                if (coverBitmap != null) {
                    try {
                        params.put("cover_photo", new VolleyMultipartRequest.DataPart("cover_photo.jpg", coverData, "image/jpeg"));
                    } catch (Exception e) {

                    }
                }

                if (profileBitmap != null) {
                    try {
                        params.put("profile_photo", new VolleyMultipartRequest.DataPart("profile_photo.jpg", profileData, "image/jpeg"));
                    } catch (Exception e) {

                    }
                }

                return params;
            }
        };
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    public void TakeCoverPhoto() {
        // The menu's gallary item starts a gallery pick with code 100 and its upload item a camera
        // capture with code 200; onActivityResult relies on these codes to fill the cover fields.
        new BottomSheet.Builder(this).title("Select a option").sheet(R.menu.camera_menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.gallary:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Start the Intent
                        startActivityForResult(galleryIntent, 100);
                        break;

                    case R.id.upload:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, 200);
                        break;
                }
            }
        }).show();
    }

    public void TakeProfilePhoto() {
        // Same menu as TakeCoverPhoto, but codes 300 and 400 route the result to the profile
        // image.
        new BottomSheet.Builder(this).title("Select a option").sheet(R.menu.camera_menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.gallary:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Start the Intent
                        startActivityForResult(galleryIntent, 300);
                        break;

                    case R.id.upload:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, 400);
                        break;
                }
            }
        }).show();
    }

    //Permission variables
    static final int CAMERA_PERMISSIONS_REQUEST = 1;
    /**
     * Request codes that let onRequestPermissionsResult tell the two prompts apart.
     */
    static final int GALLARY_PERMISSIONS_REQUEST = 2;

    //Ask for camera permission
    public void getPermissionToCamera() {
        // Requests CAMERA only when it is not yet granted; the answer arrives in
        // onRequestPermissionsResult under code 1.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {

            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    CAMERA_PERMISSIONS_REQUEST);
        }
    }

    //Ask for gallary permission
    public void getPermissionToGallary() {
        // Starts the permission chain: storage is asked first, and camera is asked only once
        // storage is granted, either directly here or from the storage result, so the two prompts
        // never appear together.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    GALLARY_PERMISSIONS_REQUEST);
        } else getPermissionToCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Each denial shows a warning only when the system offers no rationale for that
        // permission, as after the user chose not to be asked again; otherwise it stays silent. A
        // granted storage result moves on to the camera prompt.
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You will not be able to upload pictures!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
                break;
            case GALLARY_PERMISSIONS_REQUEST:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToCamera();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You will not be able to upload pictures!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
                break;
            default:
                // Codes other than 1 and 2 are handed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
