/*
 * Lists reminders stored as separate date and time strings. Each row shows how long remains until
 * the reminder fires, its time on a 12-hour clock, its day and month, and its message. The switch
 * writes the active flag to DB_Carlife and then either schedules an AlarmService PendingIntent
 * with AlarmManager or cancels it. The PendingIntent's request code is the numeric reminder id, so
 * the set and cancel calls refer to the same alarm. The delete icon removes the database row and
 * the list entry. Tapping the row opens AddReminder with the reminder's fields so it can be
 * edited.
 */
package net.drarilin.mygarage.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.drarilin.mygarage.AddReminder;
import net.drarilin.mygarage.R;
import net.drarilin.mygarage.database.DB_Carlife;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.MyViewHolder> {

    Context context;
    private ArrayList<ReminderInfo> reminderList;

    public ReminderAdapter(Context context, ArrayList<ReminderInfo> reminderList) {
        this.context = context;
        this.reminderList = reminderList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutReminder;
        TextView txtTime, txtDate, txtMessage, txtRemaining;
        Switch switchReminder;
        ImageView imgDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.layoutReminder = (RelativeLayout) itemView.findViewById(R.id.layout_reminder_list);
            this.txtDate = (TextView) itemView.findViewById(R.id.reminder_txtDate);
            this.txtTime = (TextView) itemView.findViewById(R.id.reminder_txtTime);
            this.txtMessage = (TextView) itemView.findViewById(R.id.reminder_txtMessage);
            this.txtRemaining = (TextView) itemView.findViewById(R.id.reminder_txtRemaining);
            this.switchReminder = (Switch) itemView.findViewById(R.id.reminder_switchReminder);
            this.imgDelete = (ImageView) itemView.findViewById(R.id.reminder_imgDelete);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reminder_list, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        // The date part must be "yyyy-MM-dd" and the time part "HH:mm:ss" so that joining them
        // with a space matches this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long currentTimeMillis = System.currentTimeMillis();
        long secondsInMilli = 1000, minutesInMilli = secondsInMilli * 60,
                hoursInMilli = minutesInMilli * 60, daysInMilli = hoursInMilli * 24;
        Date date1 = null, date2 = null;

        try {
            date1 = format.parse(reminderList.get(listPosition).getDate() + " " + reminderList.get(listPosition).getTime());
            date2 = new Date(currentTimeMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        // A positive value means the reminder is still in the future. Negative values only ever
        // reach the "Alarm Off" branch below.
        final long different = date1.getTime() - date2.getTime();

        // Example: 65 days 3 h 5 min 30 s ahead gives totalDays 65, so elapsedMonth 2 and
        // elapsedDays 5, using 30-day months. The remainder is 11,130,000 ms, which is 185 whole
        // minutes, so elapsedHours is 3 and elapsedminutes is 5.
        long totalDays = different / daysInMilli;

        long difference = different % daysInMilli;

        final long elapsedMonth = totalDays / 30;
        final long elapsedDays = totalDays % 30;
        // whole minutes left within the last partial day
        long diffInMinutes = TimeUnit.MILLISECONDS.toSeconds(difference) / 60;
        final long elapsedminutes = diffInMinutes % 60;
        final long elapsedHours = diffInMinutes / 60 % 24;
        // Reads the hour as 0–23 for the am/pm choice, because the displayed "hh" value is 12 at
        // both noon and midnight.
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(calendar.getTime()));
        String ampm = "am";
        if (hour > 11) ampm = "pm";
        // detach the listener of a recycled holder so setChecked below doesn't trigger it
        holder.switchReminder.setOnCheckedChangeListener(null);
        // The countdown and a checked switch appear only when the reminder is active ("1") and
        // still in the future. Each nonzero unit is appended, and zero units are skipped.
        if (different > 0 && reminderList.get(listPosition).getActive().equals("1")) {
            holder.txtRemaining.setText("");
            if (elapsedMonth != 0)
                holder.txtRemaining.append(elapsedMonth + " Months ");
            if (elapsedDays != 0)
                holder.txtRemaining.append(elapsedDays + " Days ");
            if (elapsedHours != 0)
                holder.txtRemaining.append(elapsedHours + " Hours ");
            if (elapsedminutes != 0)
                holder.txtRemaining.append(elapsedminutes + " Minutes ");
            // When every unit is zero, the target is less than one minute away.
            if (holder.txtRemaining.getText().toString().equals("")) {
                holder.txtRemaining.append("Less then 1 Minute ");
            }
            holder.txtRemaining.append("Remaining");
            holder.switchReminder.setChecked(true);

        } else {
            holder.txtRemaining.setText("Alarm Off");
            holder.switchReminder.setChecked(false);
        }
        // Example: 14:05 is shown as "02:05 pm".
        holder.txtTime.setText(new SimpleDateFormat("hh").format(calendar.getTime()) + ":"
                + new SimpleDateFormat("mm").format(calendar.getTime()) + " " + ampm);

        // Shows the day and the full month name, such as "05, March", using the default locale.
        holder.txtDate.setText(new SimpleDateFormat("dd").format(calendar.getTime()) + ", "
                + new SimpleDateFormat("MMMM").format(calendar.getTime()));
        holder.txtMessage.setText(reminderList.get(listPosition).getMessage());

        // Attached only after the setChecked calls above, so those programmatic changes do not run
        // it.
        holder.switchReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DB_Carlife db = new DB_Carlife(context);
                if (b) {
                    // Compares against the clock at the moment of toggling, because time may have
                    // passed since binding. The text still uses the units computed at bind time.
                    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                        holder.txtRemaining.setText("");
                        if (elapsedMonth != 0)
                            holder.txtRemaining.append(elapsedMonth + " Months ");
                        if (elapsedDays != 0)
                            holder.txtRemaining.append(elapsedDays + " Days ");
                        if (elapsedHours != 0)
                            holder.txtRemaining.append(elapsedHours + " Hours ");
                        if (elapsedminutes != 0)
                            holder.txtRemaining.append(elapsedminutes + " Minutes ");
                        if (holder.txtRemaining.getText().toString().equals("")) {
                            holder.txtRemaining.append("Less then 1 Minute ");
                        }
                        holder.txtRemaining.append("Remaining");
                        // The flag is saved before scheduling. Integer.parseInt requires the id to
                        // be a numeric string.
                        db.updateOnOff(reminderList.get(listPosition).getId(), "1");
                        Intent intent = new Intent(context, AlarmService.class);
                        intent.putExtra("id", reminderList.get(listPosition).getId());
                        intent.putExtra("uid", reminderList.get(listPosition).getUserId());
                        intent.putExtra("message", reminderList.get(listPosition).getMessage());
                        PendingIntent pendingIntent = PendingIntent.getService(context,
                                Integer.parseInt(reminderList.get(listPosition).getId()), intent, 0);

                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP fires at the reminder's wall-clock time even if the device is
                        // asleep. It replaces any alarm already set for a matching PendingIntent.
                        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        // The listener is still attached here, so unchecking re-enters it through
                        // the off branch. That branch writes "0" and cancels any pending alarm.
                        holder.switchReminder.setChecked(false);
                        Toast.makeText(context, "Please update alarm date and time", Toast.LENGTH_LONG).show();
                    }
                } else {
                    holder.txtRemaining.setText("Alarm Off");
                    db.updateOnOff(reminderList.get(listPosition).getId(), "0");
                    Intent intent = new Intent(context, AlarmService.class);
                    intent.putExtra("id", reminderList.get(listPosition).getId());
                    intent.putExtra("uid", reminderList.get(listPosition).getUserId());
                    intent.putExtra("message", reminderList.get(listPosition).getMessage());
                    // Rebuilt with the same service class and request code as the one scheduled,
                    // so cancel matches it. Extras do not affect the match.
                    PendingIntent pendingIntent = PendingIntent.getService(context,
                            Integer.parseInt(reminderList.get(listPosition).getId()), intent, 0);

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                }
                // Each toggle opens its own database helper and closes it after either branch.
                db.close();
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DB_Carlife db = new DB_Carlife(context);
                // The database row is deleted before the list entry, and the full refresh then
                // rebinds the remaining rows with their new positions.
                db.deleteReminder(reminderList.get(listPosition).getId());
                db.close();
                reminderList.remove(listPosition);
                updateReminderList();
            }
        });

        holder.layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the stored date and time strings unchanged, along with the id and
                // message, so the edit screen can prefill them.
                Intent i = new Intent(context, AddReminder.class);
                i.putExtra("id", reminderList.get(listPosition).getId());
                i.putExtra("date", reminderList.get(listPosition).getDate());
                i.putExtra("time", reminderList.get(listPosition).getTime());
                i.putExtra("message", reminderList.get(listPosition).getMessage());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    /**
     * Rebinds every row, which also recomputes every countdown from the current time.
     */
    public void updateReminderList() {
        notifyDataSetChanged();
    }

}
