package ru.obvonex.tabletpos.engine.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import java.util.concurrent.TimeUnit;

/**
 * Расписание-опросник, который каждый период времени
 * вызывает метод проверки события.
 * <p>
 * Для работы расписания нужны {@link Context контекст}
 * приложения и название файла настроек, в котором фиксируется
 * время последней проверки (последнего запуска).
 * </p>
 */
public abstract class PollingSchedule implements Runnable, Schedule {

    private static final long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);
    protected Context context;
    /**
     * Volatile so cancel2, called on another thread, is seen by the polling loop.
     */
    private volatile boolean stopped;
    private final long periodMillis;
    private final String prefsName;

    /**
     * Конструктор.
     *
     * @param periodSeconds период проверки в секундах
     * @param prefsName     название файла настроек,
     * в котором хранится время последнего запуска
     */
    public PollingSchedule(final long periodSeconds, final String prefsName) {
        this.prefsName = prefsName;
        // The period is stored in milliseconds. For example, 300 seconds gives 300000 ms.
        this.periodMillis = ONE_SECOND_MS * periodSeconds;
    }

    /**
     * Событие, которое происходит через каждый период времени.
     */
    protected abstract void onPeriod();

    /**
     * Runs on its own thread until cancel2. Each pass runs onPeriod when due, then sleeps until
     * the next due time.
     */
    @Override
    public void run() {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        while (!stopped) {
            long now = System.currentTimeMillis();
            // Without a stored time, the default makes the first pass due at once.
            long checked = prefs.getLong(LAST_START_TIME_KEY, now - periodMillis);
            // A stored time in the future, for example after the clock moved back, is treated as
            // due now.
            if (checked > now) {
                checked = now - periodMillis;
            }
            if (now - checked >= periodMillis) {
                onPeriod();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(LAST_START_TIME_KEY, now);
                editor.apply();
                checked = now;
            }
            // With a 60 s period and a last run 45 s ago, this sleeps 15 s. Right after onPeriod
            // it sleeps the full period.
            long elapsedMillis = now - checked;
            try {
                // An interrupt ends the sleep early. The loop then rechecks stopped and the due
                // time.
                Thread.sleep(periodMillis - elapsedMillis);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void start2(final Context context) {
        this.context = context;
        // Each call starts another polling thread.
        new Thread(this).start();
    }

    @Override
    public void cancel2() {
        // The thread stops only after its current sleep ends, so it may run up to one more pass.
        stopped = true;
    }

    //region Parcelable Methods

    public PollingSchedule(final Parcel in) {
        periodMillis = in.readLong();
        prefsName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(periodMillis);
        dest.writeString(prefsName);
    }

    //endregion

    //region Constants

    private static final String LAST_START_TIME_KEY = "LAST_START_TIME_KEY";

    //endregion
}
