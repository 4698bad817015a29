/*
 * Base for schedules that fire daily at a fixed time through AlarmManager. start2 keeps the
 * context, asks the subclass for its PendingIntent, and sets a daily repeating RTC alarm at the
 * next occurrence of that time. cancel2 removes the alarm using the same intent. Only the time
 * goes into a Parcel, so the context and intent exist only after start2 has run.
 */
package ru.obvonex.tabletpos.engine.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;

import java.util.Calendar;

import ru.obvonex.common.DateUtils;

public abstract class AlarmSchedule implements Schedule {

    protected Context context;
    private int time;
    private PendingIntent pendingIntent;

    public AlarmSchedule(int time) {
        this.time = time;
    }

    @Override
    public void start2(final Context context) {
        this.context = context;
        this.pendingIntent = createPendingIntent();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DateUtils.minutesToHours(time));
        calendar.set(Calendar.MINUTE, DateUtils.getMinutePart(time));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // если время запуска прошло, переносим на завтра
        final Calendar now = Calendar.getInstance();
        // Example: if the hour and minute give 09:00 and start2 runs at 10:15, today's 09:00 is
        // already past, so the first alarm moves to 09:00 tomorrow.
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
        }

        long firstStartTimeMillis = calendar.getTimeInMillis();
        // RTC does not wake a sleeping device, so an alarm that falls due then is delivered when
        // the device next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, firstStartTimeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public abstract PendingIntent createPendingIntent();

    @Override
    public void cancel2() {
        // context stays null until start2 runs, so cancelling a schedule that was never started
        // does nothing.
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    //region Parcelable Methods

    public AlarmSchedule(final Parcel in) {
        // A schedule rebuilt from a Parcel has no context or PendingIntent until start2 is called
        // on it.
        time = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
    }

    //endregion
}
