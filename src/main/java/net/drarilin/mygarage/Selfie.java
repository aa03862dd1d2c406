/*
 * Takes a selfie with the camera app and uploads it with the user's id and current GPS coordinates
 * as a multipart POST. Tapping the image walks a permission chain (camera, then read storage, then
 * write storage) before the capture intent is launched, and onRequestPermissionsResult resumes
 * that chain at the next step whenever a grant arrives. onActivityResult decodes the captured file
 * into myBitmap and appends its JPEG bytes to bytelist. The submit button then needs a location
 * fix, a bitmap and a connection. A successful reply stores the server's datetime as attendance,
 * deletes the photo file and opens Home.
 */
package net.drarilin.mygarage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.GPSTracker;
import net.drarilin.mygarage.model.ImageCompresser;
import net.drarilin.mygarage.model.VolleyMultipartRequest;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class Selfie extends AppCompatActivity {

    TextView txtTitle, txtInstruction, txtDate;
    ImageView imgCamera;
    Button btnSubmit;
    /**
     * Request code passed to startActivityForResult for the capture intent and matched in
     * onActivityResult.
     */
    final static int IMAGE_CAPTURE = 100;
    /**
     * Grows by one entry per successful capture and is never cleared, but getByteData puts every
     * entry under the same key, so only the last photo reaches the request.
     */
    List<byte[]> bytelist;
    /**
     * Single name used for the capture output path, the compressor input, the deletion after
     * upload and the uploaded part's file name, so all four must stay in step.
     */
    String fileName = "selfi.jpg";
    String dateTime;
    /**
     * Stays null until a capture decodes successfully; the submit handler uses null to mean no
     * picture has been taken yet.
     */
    Bitmap myBitmap;
    boolean getData = false;
    String userId;
    /**
     * Set on each submit click just before the request is built, and read later by getParams when
     * the request is serialized.
     */
    double latitude, longitude;
    AlertDialog dialog;

    /**
     * Must run after setContentView, because findViewById only finds views once the layout is
     * inflated; bytelist is also created here, so capture results depend on this having run.
     */
    void Initialize() {
        txtTitle = (TextView) findViewById(R.id.selfie_txtTitle);
        txtInstruction = (TextView) findViewById(R.id.selfie_txtInstruction);
        txtDate = (TextView) findViewById(R.id.selfie_txtDate);
        imgCamera = (ImageView) findViewById(R.id.selfie_imgCamera);
        btnSubmit = (Button) findViewById(R.id.selfie_btnSubmit);
        bytelist = new ArrayList<>();
    }

    /**
     * Relies on Initialize having assigned the views, otherwise setTypeface would hit null fields.
     */
    void SetTypeFace() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HELVTICA.ttf");

        txtTitle.setTypeface(tf);
        txtInstruction.setTypeface(tf);
        txtDate.setTypeface(tf);
        btnSubmit.setTypeface(tf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);

        // enable transparent status bar
        StatusBarCompat.translucentStatusBar(this);

        Initialize();
        SetTypeFace();
        // Location is requested up front so that the fix taken at submit time is more likely to be
        // available.
        getPermissionToLocation();

        SessionManager session = new SessionManager(getApplicationContext());
        // Read once at creation and later sent as user_id in the upload parameters.
        userId = session.GetCustomerIdFromSharedPreferences();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Shows day, full month name, year and 24-hour time in the device locale; this value is
        // only displayed, while the attendance time saved later comes from the server.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy, HH:mm:ss", Locale.getDefault());
        dateTime = df.format(c.getTime());
        txtDate.setText(dateTime);

        // The camera is not opened directly; the tap enters the permission chain, and its last
        // step launches the capture.
        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionToCamera();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new tracker is built on every click so the coordinates reflect the moment of
                // submission.
                GPSTracker gps = new GPSTracker(Selfie.this);

                // check if GPS enabled
                if (gps.canGetLocation()) {

                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();

                    Log.d("Response: ", "Response> " + latitude + " " + longitude);

                    // All three conditions must hold in order: location available, photo taken,
                    // network connected; only then is the upload sent.
                    if (myBitmap != null) {
                        ConnectivityHandler aHandler = new ConnectivityHandler(Selfie.this);
                        if (aHandler.isConnectedToInternet())
                            ActionSubmitSelfie();
                        else
                            aHandler.ShowNoConnectionDialog();
                    }
                    else {
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HELVTICA.ttf");

                        SweetAlertDialog pDialog = new SweetAlertDialog(Selfie.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Oops...");
                        pDialog.setContentText("Please take your picture!");
                        pDialog.setTextTypeface(tf);
                        pDialog.setConfirmButtonBackground("#0d84c8");
                        pDialog.setTextColor("#737373");
                        pDialog.show();
                    }
                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Only IMAGE_CAPTURE results are handled; any other request code falls through and
            // does nothing.
            switch (requestCode) {
                case IMAGE_CAPTURE:
                    if (resultCode == RESULT_OK) {

                        // The camera app writes the photo to the file given as EXTRA_OUTPUT, so
                        // the result is read from disk rather than from the returned Intent.
                        File imgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
                        if (imgFile.exists()) {

                            // The compressor is given the path relative to external storage, and
                            // the bitmap is decoded from whatever path compressImage returns.
                            ImageCompresser compresser = new ImageCompresser("/" + fileName);

                            myBitmap = BitmapFactory.decodeFile(compresser.compressImage());
                            imgCamera.setImageBitmap(myBitmap);
                            imgCamera.setBackgroundResource(R.drawable.camera_back);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The decoded bitmap is re-encoded as JPEG at quality 100 to produce
                            // the bytes that will be uploaded.
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                            bytelist.add(bos.toByteArray());

                        }
                    }
                    else if (resultCode != RESULT_CANCELED)
                        ErrorDialog();
                    break;
            }
        }
        catch (Exception e) {
            ErrorDialog();
        }
    }

    /**
     * Sends one multipart POST to the api base plus "saveLoginInfo", with text fields from
     * getParams and the photo from getByteData, behind a progress dialog that the back key can
     * cancel.
     */
    void ActionSubmitSelfie() {

        String url = getResources().getString(R.string.api) + "saveLoginInfo";

        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setMessage("Please wait...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                dialog.dismiss();
                // The body is decoded with the platform default charset before JSON parsing.
                String resultResponse = new String(response.data);

                Log.d("Response:", "Response: " + resultResponse);

                JSONObject jsonObj;
                boolean isSuccess;

                try {

                    jsonObj = new JSONObject(resultResponse);
                    // getBoolean throws JSONException when "success" is missing or not boolean,
                    // and the catch below turns that into the error dialog.
                    isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {

                        // Attendance is recorded with the server's datetime, not the locally
                        // displayed dateTime.
                        String time = jsonObj.getString("datetime");

                        // delete saved picture from phone

                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
                        if (file.exists())
                            file.delete();

                        SessionManager session =new SessionManager(getApplicationContext());
                        session.CreateAttendance(time);

                        Intent i = new Intent(Selfie.this, Home.class);
                        startActivity(i);
                        // finish removes this screen so the back key from Home does not return to
                        // the capture screen.
                        finish();

                    }
                    else
                        ErrorDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                dialog.dismiss();
                ErrorDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", userId);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                Map<String, DataPart> params = new HashMap<>();

                Log.d("bytesize", "response " + bytelist.size());

                for (int i = 0; i < bytelist.size(); i++) {
                    try {
                        params.put("file_name", new DataPart(fileName, bytelist.get(i), "image/jpeg"));

                        Log.d("byte", "response " + String.valueOf(bytelist.get(i)) + " " + i);

                    } catch (Exception e) {
                    }
                }
                return params;
            }
        };

        //adding the request to volley
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);

        // Touch-outside cancel is disabled above, so this fires only when the back key cancels the
        // dialog, and it cancels the queued request so no callback runs afterwards.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                Log.d("Response:", "Response: " + "cancel");
                multipartRequest.cancel();
            }
        });
    }

    /**
     * Shared failure dialog for capture errors, server errors, a false success flag and unparsable
     * replies.
     */
    public void ErrorDialog() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HELVTICA.ttf");

        SweetAlertDialog pDialog = new SweetAlertDialog(Selfie.this, SweetAlertDialog.ERROR_TYPE);

        pDialog.setTitleText("Oops...");
        pDialog.setContentText("Please try again!");
        pDialog.setTextTypeface(tf);
        pDialog.setConfirmButtonBackground("#0d84c8");
        pDialog.setTextColor("#737373");
        pDialog.show();
    }

    /**
     * First link of the chain: without the camera permission it requests it with code 1, otherwise
     * it moves straight on to the storage read check.
     */
    public void getPermissionToCamera(){

        if (ContextCompat.checkSelfPermission(Selfie.this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.CAMERA)) {

            }
            ActivityCompat.requestPermissions(Selfie.this, new String[]{android.Manifest.permission.CAMERA},1);

        }
        else {
            getPermissionToReadStorage();
        }
    }

    /**
     * Second link: requests read storage with code 2, or proceeds to the write check when already
     * granted.
     */
    public void getPermissionToReadStorage(){
        if (ContextCompat.checkSelfPermission(Selfie.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            }
            ActivityCompat.requestPermissions(Selfie.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE },2);

        }
        else {
            getPermissionToWriteStorage();
        }
    }

    /**
     * Last link: requests write storage with code 3, or launches the camera with the shared output
     * file once all three permissions are held.
     */
    public void getPermissionToWriteStorage(){
        if (ContextCompat.checkSelfPermission(Selfie.this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // should we show an explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            }
            ActivityCompat.requestPermissions(Selfie.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},3);

        }
        else {
            // Same path that onActivityResult reads back and that the upload success handler
            // deletes.
            String filename = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
            File newfile = new File(filename);
            Uri outputFileUri = Uri.fromFile(newfile);

            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(i, IMAGE_CAPTURE);

        }

    }

    /**
     * Requests both location permissions only when neither is granted; if either one is held,
     * nothing is asked.
     */
    public void getPermissionToLocation(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        }
    }

    /**
     * Codes 1 to 3 continue the capture chain on grant, so granting all three in turn ends with
     * the camera opening. A denial shows a toast only when the system no longer offers a rationale
     * for that permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToReadStorage();
                }
                else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.CAMERA);

                    if (!showRationale) {
                        Toast.makeText(this,"Camera permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case 2: {

                if (grantResults [0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToWriteStorage();
                }
                else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (!showRationale) {
                        Toast.makeText(this,"Read Storage permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            // Repeats the capture launch from getPermissionToWriteStorage, because a grant
            // arriving here must open the camera the same way.
            case 3: {

                if (grantResults [0] == PackageManager.PERMISSION_GRANTED) {

                    String filename = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
                    File newfile = new File(filename);
                    Uri outputFileUri = Uri.fromFile(newfile);

                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(i, IMAGE_CAPTURE);
                }
                else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (!showRationale) {
                        Toast.makeText(this,"Write Storage permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case 4: {

                // Indexes 0 and 1 follow the request order, coarse then fine; the toast appears
                // only when both are denied.
                if (grantResults [0] != PackageManager.PERMISSION_GRANTED && grantResults [1] != PackageManager.PERMISSION_GRANTED) {

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Selfie.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (!showRationale) {
                        Toast.makeText(this,"Location permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
