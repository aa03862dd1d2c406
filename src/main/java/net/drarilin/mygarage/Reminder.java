/*
 * Shows the session user's reminders read from the local database, and the add icon opens
 * AddReminder.
 */
package net.drarilin.mygarage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.drarilin.mygarage.database.DB_Carlife;
import net.drarilin.mygarage.model.ReminderAdapter;
import net.drarilin.mygarage.shared_preferences.SessionManager;

public class Reminder extends DrawerActivity {
    RecyclerView recyclerReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        SetupToolbar();

        recyclerReminder = (RecyclerView) findViewById(R.id.reminder_recycler);
        recyclerReminder.setLayoutManager(new LinearLayoutManager(this));

        // The session user's reminders
        DB_Carlife db = new DB_Carlife(this);
        // getReminders builds the whole list before it returns, so the adapter is set once, here,
        // from that snapshot.
        recyclerReminder.setAdapter(new ReminderAdapter(this, db.getReminders(new SessionManager(getApplicationContext()).GetCustomerIdFromSharedPreferences())));
        // Closing releases the database that getReminders opened; the list already holds the
        // values read from its rows.
        db.close();

        findViewById(R.id.reminder_imgAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Reminder.this, AddReminder.class));
            }
        });
    }
}
