/*
 * Lets a logged-in user book an appointment with a workshop by choosing a date, a time and a
 * service description, and optionally attaching a photo. Intent extras can prefill the form, and
 * an existing photo URL is shown and downloaded in the background. Camera captures are downscaled,
 * rotated by their EXIF orientation, and appended to the same byte list. On submit, the form is
 * validated, the chosen moment must lie in the future, and a multipart POST sends the fields plus
 * the newest photo bytes. A toolbar torch icon toggles a FlashLight bound to a camera that is
 * released in onPause and reopened in onResume.
 */
package net.drarilin.mygarage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.VolleyMultipartRequest;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAppointment extends AppCompatActivity {

    /**
     * imgTorch toggles the flashlight, imgEdit opens the appointments list, and imgPhoto both
     * shows the attached photo and starts a camera capture.
     */
    ImageView imgTorch,imgPhoto,imgEdit;
    TextView txtName,txtAppDate,txtAppTime,txtDateTitle,txtTimeTitle;
    EditText edtMessage;
    Button btnSet;
    Camera camera;
    CardView cardDate,cardTime;
    FlashLight light;
    /**
     * Tracks whether the torch was last switched on, so each tap on imgTorch calls the opposite of
     * TurnOn or TurnOff.
     */
    boolean isOn=false;
    /**
     * id and ownerId come from the launching intent and are sent as workshop_id and
     * workshop_owner_id; appDate and appTime hold the picker output in yyyy-MM-dd and HH:mm:ss
     * form, so together they parse with the submit-time format; photo is the file name used both
     * for the capture file on external storage and for the uploaded part.
     */
    String id="",name="",ownerId="",message="",appDate="",appTime="",appointmentId="",image="",photo="photo.jpg";
    /**
     * Every photo source appends here, either the downloaded prefill image or each camera capture,
     * and the upload sends only the last entry.
     */
    List<byte[]> photolist;

    /**
     * Must run after setContentView, because every lookup searches the inflated layout; the list
     * is created here before any capture or download can append to it.
     */
    void Initialize(){

        imgTorch=(ImageView)findViewById(R.id.toolbar_imgTorch);
        imgEdit=(ImageView)findViewById(R.id.add_imgEdit);
        cardDate=(CardView)findViewById(R.id.add_cardDate);
        cardTime=(CardView)findViewById(R.id.add_cardTime);
        imgPhoto=(ImageView)findViewById(R.id.add_imgPhoto);
        txtName=(TextView)findViewById(R.id.add_txtName);
        txtDateTitle=(TextView)findViewById(R.id.add_txtDateTitle);
        txtTimeTitle=(TextView)findViewById(R.id.add_txtTimeTitle);
        txtAppDate=(TextView)findViewById(R.id.add_txtDate);
        txtAppTime=(TextView)findViewById(R.id.add_txtTime);
        edtMessage=(EditText)findViewById(R.id.add_edtMessage);
        btnSet=(Button)findViewById(R.id.add_btnAppointment);

       photolist = new ArrayList<byte[]>();

    }

    /**
     * Only the message is read from its view; date and time are written straight into the fields
     * by the picker dialogs.
     */
    void SetValues(){
        message=edtMessage.getText().toString();

    }


    /**
     * Every check runs even after a failure, so several toasts can queue at once; the message hint
     * turns red when the text is empty and gray when it is not.
     */
    public boolean ValidateForm(){
        boolean isInputsValid=true;
        if(appDate.length()==0){
            Toast.makeText(AddAppointment.this,"You have to set Appointment Date",Toast.LENGTH_SHORT).show();
            isInputsValid=false;
        }
        if(appTime.length()==0){
            Toast.makeText(AddAppointment.this,"You have to set Appointment Time",Toast.LENGTH_SHORT).show();
            isInputsValid=false;
        }
        if(message.length()==0){
            Toast.makeText(AddAppointment.this,"You have to your required service",Toast.LENGTH_SHORT).show();
            edtMessage.setHintTextColor(Color.RED);
            isInputsValid=false;
        }
        else{
            edtMessage.setHintTextColor(Color.GRAY);
        }

        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_add_appointment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();
        // Starts the permission chain: storage is asked first, and camera is asked only once
        // storage is granted.
        getPermissionToGallary();

        Bundle bundle=getIntent().getExtras();
        // A bundle means the form is prefilled, for example from an existing appointment; without
        // one, all fields keep their empty defaults.
        if(bundle!=null){
            id=bundle.getString("id");
            name=bundle.getString("name");
            ownerId=bundle.getString("ownerId");
            appointmentId=bundle.getString("appointmentId");
            appDate=bundle.getString("date");
            appTime=bundle.getString("time");
            message=bundle.getString("message");
            image=bundle.getString("photo");

            txtAppDate.setText(appDate);
            txtAppTime.setText(appTime);
            edtMessage.setText(message);
           // A non-empty photo URL is shown with Picasso and also downloaded as bytes, so the same
           // image can be uploaded again without a new capture.
           if (image.length()>0){
                Picasso.with(this).load(image).into(imgPhoto);
                imgPhoto.setBackgroundResource(R.drawable.camera_back);
                new GetByteArray().execute(image);
            }

        }


            txtName.setText(name);
        //Initializing the flashlight and its components
        try {
            // If the camera cannot be opened, camera and light stay null, and the torch listener
            // then ignores taps because of its null check.
            camera = Camera.open();
            light = new FlashLight(AddAppointment.this, camera);
        }catch (Exception e){
            e.printStackTrace();
        }

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera!=null)
                    if (isOn) {
                        light.TurnOff();
                        isOn = false;
                    }
                    else{
                        light.TurnOn();
                        isOn = true;
                    }
            }
        });

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(AddAppointment.this,Appointments.class);
                startActivity(i);
            }
        });

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture intent writes the full-size image to this fixed file on external
                // storage, and onActivityResult reads the same path back with request code 100.
                String filename=Environment.getExternalStorageDirectory().getPath()+"/"+photo;
                Uri imageUri = Uri.fromFile(new File(filename));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 100);
            }
        });

        cardDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = View.inflate(AddAppointment.this, R.layout.date_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddAppointment.this).create();

                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(View v) {
                        DatePicker datePicker=(DatePicker)dialogView.findViewById(R.id.date_picker);
                        int date = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year =  datePicker.getYear();
                        Calendar calendar=Calendar.getInstance();
                        // DatePicker months are zero-based and Calendar uses the same convention,
                        // so month index 2 is formatted as 03.
                        calendar.set(year,month,date,0,0,0);
                        // The three patterns zero-pad each part, for example day 5 becomes 05,
                        // which gives the yyyy-MM-dd shape the submit handler parses.
                        appDate=(new SimpleDateFormat("yyyy").format(calendar.getTime())+"-"+new SimpleDateFormat("MM").format(calendar.getTime())+"-"+
                                new SimpleDateFormat("dd").format(calendar.getTime()));
                        txtAppDate.setText(appDate);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        });

        cardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = View.inflate(AddAppointment.this, R.layout.time_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddAppointment.this).create();

                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(View v) {
                        TimePicker timePicker=(TimePicker)dialogView.findViewById(R.id.time_picker);
                        int hour=timePicker.getCurrentHour();
                        int minute=timePicker.getCurrentMinute();
                        Calendar calendar=Calendar.getInstance();
                        // Only the time fields matter, because only hours, minutes and seconds are
                        // formatted; hour 9 and minute 5 give 09:05:00.
                        calendar.set(0,0,0,hour,minute,0);
                        appTime=(new SimpleDateFormat("HH").format(calendar.getTime())+":"+new SimpleDateFormat("mm").format(calendar.getTime())+
                                ":"+new SimpleDateFormat("ss").format(calendar.getTime()));
                        txtAppTime.setText(appTime);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The login check happens on each tap, so a user who logs in through the dialog
                // can return and submit without reopening this screen.
                SessionManager session = new SessionManager(AddAppointment.this);
                if (session.IsLoggedIn()) {
                    SetValues();
                    if (ValidateForm()) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long timeMilli = System.currentTimeMillis();
                        Date d1 = null;
                        Date d2 = null;
                        try {
                            // Parses the combined date and time, for example 09:05:00 on the
                            // chosen day, with the same pattern the pickers produce, so prefilled
                            // extras must use that pattern too.
                            d1 = dateFormat.parse(appDate + " " + appTime);
                          d2 = new Date(timeMilli);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long diff = d1.getTime() - d2.getTime();

                        // Only a strictly future moment is accepted; a time equal to now or
                        // earlier shows the snackbar instead.
                        if (diff > 0) {
                            ActionSetAppointment();
                        } else {
                            Snackbar toast = Snackbar.make(findViewById(R.id.activity_add_appointment), "You can not set an appointment on previous time!", Snackbar.LENGTH_LONG);
                            toast.show();
                        }

                    }
                }
                else {
                    //not logged in
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddAppointment.this);
                    alertDialog.setTitle("Login Alert!");
                    alertDialog.setMessage("Please login to set an appointment!");
                    alertDialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent i = new Intent(AddAppointment.this, Login.class);
                            // The action extra tells the Login screen which flow started it.
                            i.putExtra("action", "appointment");
                            startActivity(i);

                        }
                    });

                    alertDialog.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.create().show();
                }

            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


            try {
                // A cancelled capture shows nothing, any other non-OK result shows a retry toast,
                // and an OK result with an unknown request code shows an error toast.
                if (resultCode == RESULT_OK) {
                    if (requestCode == 100) {
                        String path=Environment.getExternalStorageDirectory().getPath()+"/"+photo;

                        File imgFile = new File(path);
                        // If the camera app did not write the file, nothing is appended and the
                        // view keeps its previous image.
                        if (imgFile.exists()) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // inSampleSize 2 halves each dimension on decode; inJustDecodeBounds
                            // ends up false, so decodeFile returns pixels and not just the bounds.
                            options.inSampleSize = 2;
                            options.inJustDecodeBounds = false;
                            options.inTempStorage = new byte[16 * 1024];

                            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                            // The first JPEG pass at quality 80 shrinks the data before it is
                            // decoded again below.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

                            byte[] byteArrayImage = baos.toByteArray();

                            ByteArrayOutputStream bos =new ByteArrayOutputStream();

                            Bitmap bm = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
                            // Orientation is read from the original file, because the compressed
                            // bytes carry no EXIF tags.
                            ExifInterface exif = new ExifInterface(path);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            int newWidth = 512;
                            // Width is fixed at 512 and height keeps the aspect ratio: a 4000x3000
                            // shot decodes at 2000x1500, so scale is 0.256 and the height becomes
                            // 384.
                            double scale = ((double)newWidth) / bm.getWidth();
                            int newHeight = (int)(bm.getHeight() * scale);

                            bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

                            Matrix matrix = new Matrix();
                            // Only 90, 180 and 270 are handled; any other orientation leaves an
                            // identity matrix, so the bitmap is copied unrotated.
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                matrix.postRotate(90);
                            }
                            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                matrix.postRotate(180);
                            }
                            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                matrix.postRotate(270);
                            }

                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true); // rotating bitmap

                            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                            // Appended last, so this capture replaces any earlier capture or
                            // prefill download as the photo that gets uploaded.
                            photolist.add(bos.toByteArray());
                            imgPhoto.setImageBitmap(bm);
                            imgPhoto.setBackgroundResource(R.drawable.camera_back);

                        }
                    }
                    else{
                        Toast.makeText(AddAppointment.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (resultCode != RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                //any other exception
                Toast.makeText(AddAppointment.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
            }
            catch (OutOfMemoryError e){
                Toast.makeText(AddAppointment.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                Log.d("delete","response " + "memory exceeds");
            }


    }

    /**
     * Request code 2 is matched in onRequestPermissionsResult, which continues to the camera
     * request on grant.
     */
    public void getPermissionToGallary() {

        if (ContextCompat.checkSelfPermission(AddAppointment.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(AddAppointment.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);

        } else {

            getPermissionToCamera();
        }
    }


    /**
     * Request code 3 is the last step of the chain; a denial only affects photo capture, not
     * booking.
     */
    public void getPermissionToCamera() {

        if (ContextCompat.checkSelfPermission(AddAppointment.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(AddAppointment.this,
                    new String[]{Manifest.permission.CAMERA},
                    3);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        boolean showRationale;
        switch (requestCode) {

            case 2:
                // Assumes one permission per request, so the first grant result is the only one
                // checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                    getPermissionToCamera();

                } else {

                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so the user is told that uploads will not work.
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        Toast.makeText(AddAppointment.this, "You will not be able to upload pictures",
                                Toast.LENGTH_SHORT).show();

                    }

                }
                break;

            case 3:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    if (!showRationale) {
                        Toast.makeText(AddAppointment.this, "You will not be able to take pictures",
                                Toast.LENGTH_SHORT).show();

                    }
                }

                break;

            // Codes other than 2 and 3 are passed to the superclass unchanged.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released when leaving the screen, which also frees it for the capture app
        // launched from imgPhoto.
        if (camera!=null)
            try {
                camera.release();
                camera = null;
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened only when light exists, meaning onCreate managed to open it once;
        // a fresh FlashLight is bound to the new camera and isOn resets, so the next tap calls
        // TurnOn.
        if (camera == null && light != null)
            try {
                camera = Camera.open();
                light = new FlashLight(AddAppointment.this, camera);
                isOn = false;
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Sends the booking as a multipart POST to the api base string plus the endpoint path; the
     * progress dialog stays up until one of the two listeners dismisses it.
     */
    void ActionSetAppointment() {

        String url = getResources().getString(R.string.api) + "carlife_api/add_appointment_garage";
        final ProgressDialog pDialog = new ProgressDialog(AddAppointment.this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    Log.d("Response:", "Response: " + response);

                    String resultResponse = new String(response.data);
                    // The body must be JSON with a boolean success field; a missing field or
                    // invalid JSON throws JSONException, which is only logged, and the dialog is
                    // still dismissed after the catch.
                    boolean isSuccess=new JSONObject(resultResponse).getBoolean("success");
                    if (isSuccess){
                        Snackbar toast = Snackbar.make(findViewById(R.id.activity_add_appointment), "Your appointment has been successfully submitted!", Snackbar.LENGTH_LONG);
                        toast.show();
                           // On success, the snackbar is attached to a screen that finish then
                           // closes, and the user lands on MyAppointments.
                           Intent intent = new Intent(AddAppointment.this, MyAppointments.class);
                           startActivity(intent);
                           finish();
                    }
                    else {
                        Snackbar toast = Snackbar.make(findViewById(R.id.activity_add_appointment), "Please try again!", Snackbar.LENGTH_LONG);
                        toast.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                error.printStackTrace();
                // Volley calls this after its retries are used up or on an error status, so a busy
                // server and a network failure show the same message.
                Snackbar toast = Snackbar.make(findViewById(R.id.activity_add_appointment), "Server busy! Please try again", Snackbar.LENGTH_LONG);
                toast.show();
                pDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SessionManager session = new SessionManager(getApplicationContext());

                Map<String, String> params = new HashMap<>();

                    params.put("workshop_id", id);
                    params.put("workshop_owner_id", ownerId);
                    params.put("appointment_user_id", session.GetCustomerIdFromSharedPreferences());
                    // Joined with a single space, this matches the yyyy-MM-dd HH:mm:ss text
                    // checked before submitting.
                    params.put("appointment_datetime", appDate+" "+appTime);
                    params.put("appointment_text",message);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                try {


                    if (photolist.size() > 0) {
                        // Only the most recent entry is sent, under the fixed photo file name and
                        // a JPEG content type.
                        params.put("appointment_photo", new DataPart(photo , photolist.get(photolist.size() - 1), "image/jpeg"));
                        Log.d("get", "response " + photolist.get(photolist.size() - 1));
                    }


                }catch (Exception e){

                }
                return params;
            }

        };
        int socketTimeout = 40000; //40 seconds

        // Each attempt waits up to 40 seconds before it times out, and Volley's default retry
        // count and backoff multiplier apply on top of that.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        multipartRequest.setRetryPolicy(policy);
        // The shared queue outlives this activity, so a response can still arrive after the user
        // navigates away.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);

    }
    /**
     * Downloads the prefill photo URL into memory off the main thread so it can be uploaded again
     * as-is.
     */
    class GetByteArray extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // try-with-resources closes the stream on success and on failure; any bytes read
            // before an IOException are discarded, and nothing is appended.
            try (InputStream in = new BufferedInputStream(new URL(strings[0]).openStream())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = 0;
                // read returns -1 at end of stream; each pass copies only the n bytes actually
                // read, so a short final chunk adds no stale buffer data.
                while (-1!=(n=in.read(buf)))
                {
                    out.write(buf, 0, n);
                }
                out.close();
                photolist.add(out.toByteArray());
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
