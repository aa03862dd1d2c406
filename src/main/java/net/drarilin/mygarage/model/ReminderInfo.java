/*
 * Holds one reminder row as strings, with the constructor arguments in the reminder table's column
 * order, so DB_Carlife can build it by cursor index.
 */
package net.drarilin.mygarage.model;

public class ReminderInfo {
    /**
     * active is a string flag that updateOnOff can change on its own; its values are chosen by
     * callers.
     */
    String id, userId, date, time, message, active;

    public ReminderInfo(String id, String userId, String date, String time, String message, String active) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.time = time;
        this.message = message;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getActive() {
        return active;
    }
}
