/*
 * Screen that creates a new reminder or edits an existing one, stores it through DB_Carlife and
 * schedules a one-shot AlarmManager alarm that starts AlarmService at the chosen moment. onCreate
 * wires the views, fills the fields from intent extras when editing, and sets listeners: the
 * spinner picks a fixed message or reveals a free-text field, and two dialogs write appDate and
 * appTime. The Set button runs SetValues, then ValidateForm, then inserts or updates the row,
 * schedules the alarm and returns to the Reminder screen. A toolbar torch uses the camera, which
 * is opened in onCreate, released in onPause and reopened in onResume.
 */
package net.drarilin.mygarage;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.drarilin.mygarage.database.DB_Carlife;
import net.drarilin.mygarage.model.AlarmService;
import net.drarilin.mygarage.model.FlashLight;
import net.drarilin.mygarage.model.ReminderInfo;
import net.drarilin.mygarage.model.SpinnerAdapter;
import net.drarilin.mygarage.shared_preferences.SessionManager;

public class AddReminder extends AppCompatActivity {
    TextView txtDateTitle, txtTimeTitle, txtAppDate, txtAppTime;
    CardView cardDate, cardTime;
    Spinner spnrMessage;
    EditText edtMessage;
    Button btnSet;
    List<String> messageList;

    /**
     * Tracks whether the torch was switched on from the toolbar icon; reset to false whenever
     * onResume makes a new FlashLight, since the new light starts off.
     */
    boolean isOn = false;
    Camera camera;
    FlashLight light;
    ImageView imgTorch;
    /**
     * An empty id means a new reminder and a non-empty id means an edit. appDate is held as
     * yyyy-MM-dd and appTime as HH:mm:ss, so joining them with a space matches the parser in the
     * Set handler.
     */
    String id = "", message = "", appDate = "", appTime = "";
    /**
     * True while the spinner shows "Others"; SetValues then reads the message from edtMessage, and
     * ValidateForm marks that field's hint red when it is empty.
     */
    boolean isOther = false;

    /**
     * Needs setContentView to have run first, or every findViewById returns null; messageList
     * starts empty and onCreate fills it before building the adapter.
     */
    void Initialize(){
        imgTorch = (ImageView) findViewById(R.id.toolbar_imgTorch);
        cardDate = (CardView) findViewById(R.id.add_cardDate);
        cardTime = (CardView) findViewById(R.id.add_cardTime);
        txtDateTitle = (TextView) findViewById(R.id.add_txtDateTitle);
        txtTimeTitle = (TextView) findViewById(R.id.add_txtTimeTitle);
        txtAppDate = (TextView) findViewById(R.id.add_txtDate);
        txtAppTime = (TextView) findViewById(R.id.add_txtTime);
        edtMessage = (EditText) findViewById(R.id.add_edtMessage);
        spnrMessage = (Spinner) findViewById(R.id.add_spnrMessage);
        btnSet = (Button) findViewById(R.id.add_btnSet);

        messageList = new ArrayList<>();
    }

    /**
     * When "Others" is not selected, the spinner listener has already set message, so nothing is
     * read here. It must run before ValidateForm, which checks message.
     */
    void SetValues(){
        if (isOther){
            message = edtMessage.getText().toString();
        }
    }

    /**
     * Checks all three fields without stopping at the first failure, so up to three toasts can
     * queue, and returns false if any is empty.
     */
    public boolean ValidateForm() {
        boolean isInputsValid = true;

        if (appDate.length() == 0) {
            Toast.makeText(this, "You have to set Reminder Date", Toast.LENGTH_SHORT).show();
            isInputsValid = false;
        }
        if (appTime.length() == 0) {
            Toast.makeText(this, "You have to set Reminder Time", Toast.LENGTH_SHORT).show();
            isInputsValid = false;
        }
        if (message.length() == 0) {
            Toast.makeText(this, "You have to select a Reminder Message", Toast.LENGTH_SHORT).show();
            if (isOther){
                edtMessage.setHintTextColor(Color.RED);
            }
            isInputsValid = false;
        }else {
            edtMessage.setHintTextColor(Color.GRAY);
        }

        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_add_reminder);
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

        // Extras arrive only when an existing reminder is opened for editing; their strings
        // overwrite the empty defaults and preset the visible fields.
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            id = extras.getString("id");
            appDate = extras.getString("date");
            appTime = extras.getString("time");
            message = extras.getString("message");
            txtAppDate.setText(appDate);
            txtAppTime.setText(appTime);
            edtMessage.setText(message);
        }

        // If the camera cannot be opened, camera and light both stay null and the torch icon does
        // nothing.
        try {
            camera = Camera.open();
            light = new FlashLight(this, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(camera != null) {
                    if (isOn) {
                        light.TurnOff();
                        isOn = false;
                    }
                    else {
                        light.TurnOn();
                        isOn = true;
                    }
                }
            }
        });

        // "Others" must stay last: the selection above falls back to size() - 1 for a stored
        // message not in this list, so a saved "Tyre check" selects index 3.
        messageList.add("Car Tex Reminder");
        messageList.add("Oil Change Reminder");
        messageList.add("Car Wash Reminder");
        messageList.add("Others");

        final SpinnerAdapter messageAdapter = new SpinnerAdapter(this, messageList);
        spnrMessage.setAdapter(messageAdapter);
        // an edited reminder keeps its message
        if (message.length() > 0)
            spnrMessage.setSelection(messageList.contains(message) ? messageList.indexOf(message) : messageList.size() - 1);

        spnrMessage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view shown in the closed spinner; it can be null before layout,
                // hence the check.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(ContextCompat.getColor(AddReminder.this, R.color.colorPrimary));
                    selectedText.setTextSize(15);
                }

                // A custom message restored from extras lands on "Others", which clears message
                // here, but edtMessage still holds the saved text, so SetValues restores it when
                // Set is pressed.
                if (!String.valueOf(spnrMessage.getSelectedItem()).contains("Others")) {
                    message = String.valueOf(spnrMessage.getSelectedItem());
                    findViewById(R.id.add_layoutMessage).setVisibility(View.GONE);
                    isOther = false;
                } else {
                    message = "";
                    findViewById(R.id.add_layoutMessage).setVisibility(View.VISIBLE);
                    isOther = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cardDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap; appDate changes only when date_set is
                // pressed, and dismissing the dialog any other way keeps the old value.
                final View dialogView = View.inflate(AddReminder.this, R.layout.date_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddReminder.this).create();

                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        DatePicker datePicker = (DatePicker)dialogView.findViewById(R.id.date_picker);

                        int days = datePicker.getDayOfMonth();
                        // getMonth is zero-based, as Calendar.set expects, so picker month index 2
                        // is written as "03".
                        int months = datePicker.getMonth();
                        int year =  datePicker.getYear();

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, months, days, 0, 0, 0);

                        // Each part is zero-padded by its pattern, so the result matches the
                        // yyyy-MM-dd part of the parser in the Set handler.
                        appDate = new SimpleDateFormat("yyyy").format(calendar.getTime()) + "-"
                                + new SimpleDateFormat("MM").format(calendar.getTime()) + "-"
                                + new SimpleDateFormat("dd").format(calendar.getTime());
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
                final View dialogView = View.inflate(AddReminder.this, R.layout.time_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddReminder.this).create();

                // The time layout's confirm button also uses the id date_set.
                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();

                        Calendar calendar = Calendar.getInstance();
                        // Only the hour and minute are used; the date part is discarded by the
                        // formats below, and seconds are always 0, so 9:05 becomes "09:05:00".
                        calendar.set(0, 0, 0, hour, minute, 0);

                        appTime = new SimpleDateFormat("HH").format(calendar.getTime()) + ":" +
                                new SimpleDateFormat("mm").format(calendar.getTime()) + ":" +
                                new SimpleDateFormat("ss").format(calendar.getTime());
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
                SetValues();
                if (ValidateForm()) {
                    // An empty id means the reminder is new and gets a new database row.
                    if (id.equals("")){
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long currentTimeMillis = System.currentTimeMillis();
                        Date date = null, curDate = null;
                        try {
                            // Parsed in the device's default time zone; the result is the
                            // wall-clock moment the alarm fires.
                            date = formatter.parse(appDate + " " + appTime);
                            curDate = new Date(currentTimeMillis);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        // Only a moment after now is saved; otherwise nothing is stored or
                        // scheduled, and the Snackbar asks for another time.
                        if (date.getTime() - curDate.getTime() > 0){
                            SessionManager session = new SessionManager(getApplicationContext());
                            ReminderInfo reminderInfo = new ReminderInfo("", session.GetCustomerIdFromSharedPreferences(),
                                    appDate, appTime, message, "1");

                            DB_Carlife db = new DB_Carlife(AddReminder.this);
                            // The returned row id becomes both the alarm's "id" extra and, cast to
                            // int, the PendingIntent request code, so each reminder has its own
                            // pending alarm.
                            long alarmId = db.insertReminder(reminderInfo);
                            db.close();

                            Intent myIntent = new Intent(AddReminder.this, AlarmService.class);
                            myIntent.putExtra("id", String.valueOf(alarmId));
                            myIntent.putExtra("uid", session.GetCustomerIdFromSharedPreferences());
                            myIntent.putExtra("message", message);
                            PendingIntent pendingIntent = PendingIntent.getService(AddReminder.this, (int) alarmId, myIntent, 0);

                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device; set schedules
                            // a single delivery.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                            // finish() removes this screen, so Back from the Reminder list does
                            // not return to the form.
                            Intent i = new Intent(AddReminder.this, Reminder.class);
                            startActivity(i);
                            finish();
                        }else {
                            Snackbar.make(findViewById(R.id.activity_add_reminder), "You can not set alarm on previous time!", Snackbar.LENGTH_LONG).show();
                        }
                    }else {
                        // Unlike the new-reminder path, editing does not reject a time already
                        // past; the row with this id is rewritten with the form's values.
                        SessionManager session = new SessionManager(getApplicationContext());
                        ReminderInfo reminderInfo = new ReminderInfo(id, session.GetCustomerIdFromSharedPreferences(),
                                appDate, appTime, message, "1");

                        DB_Carlife db = new DB_Carlife(AddReminder.this);
                        db.updateReminderInfo(reminderInfo);
                        db.close();

                        // move the reminder's alarm to its new date, time and message
                        Calendar calendar = Calendar.getInstance();
                        try {
                            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(appDate + " " + appTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Intent myIntent = new Intent(AddReminder.this, AlarmService.class);
                        myIntent.putExtra("id", id);
                        myIntent.putExtra("uid", session.GetCustomerIdFromSharedPreferences());
                        myIntent.putExtra("message", message);
                        // Using the same service class and request code as when the reminder was
                        // created makes this PendingIntent match the existing one.
                        // FLAG_UPDATE_CURRENT puts the new message into it, and set on a matching
                        // PendingIntent replaces the earlier alarm. id must be numeric, or
                        // parseInt throws.
                        PendingIntent pendingIntent = PendingIntent.getService(AddReminder.this, Integer.parseInt(id), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                        Intent i = new Intent(AddReminder.this, Reminder.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing lets other apps use the camera while this screen is paused; setting it to null
        // is what tells onResume to reopen it.
        if(camera != null){
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only if a light was created before, that is, if the camera opened successfully
        // at least once; otherwise the torch stays disabled.
        if(camera == null && light != null) {
            try {
                camera = Camera.open();
                light = new FlashLight(this, camera);
                isOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
