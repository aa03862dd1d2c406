/*
 * Keeps reminders in a local SQLite table keyed by an autoincrement id, one row per reminder with
 * its owner, date, time, message and active flag, all stored as text. Inserts and full updates
 * both go through GetValues, so they set the same five columns, while updateOnOff changes only the
 * flag. getReminders reads rows back by column position.
 */
package net.drarilin.mygarage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.drarilin.mygarage.model.ReminderInfo;

public class DB_Carlife extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "carlife.db";
    static final String TABLE_REMINDER = "reminder";

    public DB_Carlife(Context context) {
        // Schema version 1; raising it triggers onUpgrade, which drops every stored reminder and
        // recreates an empty table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REMINDER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, date TEXT, time TEXT, message TEXT, active TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
        onCreate(db);
    }

    /**
     * id is left out, so an insert gets a new key and an update never changes it.
     */
    ContentValues GetValues(ReminderInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("date", info.getDate());
        values.put("time", info.getTime());
        values.put("message", info.getMessage());
        values.put("active", info.getActive());
        return values;
    }

    public long insertReminder(ReminderInfo info) {
        // Returns the new row id, or -1 if the insert fails.
        return getWritableDatabase().insert(TABLE_REMINDER, null, GetValues(info));
    }

    public void updateReminderInfo(ReminderInfo info) {
        getWritableDatabase().update(TABLE_REMINDER, GetValues(info), "id = ?", new String[]{info.getId()});
    }

    public void updateOnOff(String id, String active) {
        ContentValues values = new ContentValues();
        values.put("active", active);
        getWritableDatabase().update(TABLE_REMINDER, values, "id = ?", new String[]{id});
    }

    public void deleteReminder(String id) {
        getWritableDatabase().delete(TABLE_REMINDER, "id = ?", new String[]{id});
    }

    // The user's reminders, soonest first
    public ArrayList<ReminderInfo> getReminders(String userId) {
        ArrayList<ReminderInfo> list = new ArrayList<>();
        // Passing null columns selects all of them in table order, which the indexes below depend
        // on: 0 id, 1 user_id, 2 date, 3 time, 4 message, 5 active. The sort compares text, so it
        // is chronological only if the stored strings sort that way.
        Cursor cursor = getReadableDatabase().query(TABLE_REMINDER, null, "user_id = ?", new String[]{userId}, null, null, "date, time");
        while (cursor.moveToNext()) {
            list.add(new ReminderInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return list;
    }
}
