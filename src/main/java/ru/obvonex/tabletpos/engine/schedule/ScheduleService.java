/*
 * Android service that keeps the active schedules in memory, grouped by ScheduleType. addSchedule
 * and stopSchedule send it intents carrying an action, the type name and, for an add, the parceled
 * schedule. onStartCommand passes these to handleAdd, which stores the schedule and starts it with
 * the service as context, or to handleStop, which cancels and drops every schedule of that type. A
 * null intent leads to a broadcast with the REQUEST_SCHEDULE action, because the map starts empty
 * whenever the service is created again.
 */
package ru.obvonex.tabletpos.engine.schedule;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Сервис расписания.
 * <p/>
 * Ведет настроенные расписания планируемых работ
 * и создает событие на выполнение этих работ.
 */
public class ScheduleService extends Service {

    //region Private Static Fields

    private static final String TAG = ScheduleService.class.getName();

    //endregion

    //region Public Static Methods

    public static void stopSchedule(final Context context, final ScheduleType type) {
        Intent intent;
        intent = new Intent(context, ScheduleService.class);
        intent.setAction(ACTION_STOP);
        // The type travels as its enum name and is parsed back with valueOf in readScheduleType.
        intent.putExtra(EXTRA_SCHEDULE_TYPE, type.name());
        context.startService(intent);
    }

    public static void addSchedule(final Context context, final ScheduleType type, final Schedule schedule) {
        Intent intent;
        intent = new Intent(context, ScheduleService.class);
        intent.setAction(ACTION_ADD_SCHEDULE);
        intent.putExtra(EXTRA_SCHEDULE_TYPE, type.name());
        // The schedule passes through the intent as a Parcelable, so the service works on an
        // unmarshalled copy holding only what writeToParcel wrote, not on the caller's object.
        intent.putExtra(EXTRA_SCHEDULE, schedule);
        context.startService(intent);
    }

    //endregion

    //region Private Fields

    private Map<ScheduleType, List<Schedule>> schedules = new HashMap<>();

    //endregion

    //region Public Methods

    public ScheduleType readScheduleType(final Intent intent) {
        final String name = intent.getStringExtra(EXTRA_SCHEDULE_TYPE);
        // A missing extra gives null, which both handlers ignore. A name that is not a
        // ScheduleType constant makes valueOf throw IllegalArgumentException.
        return name == null ? null : ScheduleType.valueOf(name);
    }

    public Schedule readSchedule(final Intent intent) {
        return intent.getParcelableExtra(EXTRA_SCHEDULE);
    }

    //region Service Methods

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(TAG, "Start");
        // onStartCommand and onDestroy both run on the main thread, so the plain HashMap is only
        // touched there. The system delivers a null intent when it restarts this sticky service.
        if (intent == null) {
            requestSchedule();
        } else if (ACTION_STOP.equals(intent.getAction())) {
            handleStop(intent);
        } else if (ACTION_ADD_SCHEDULE.equals(intent.getAction())) {
            handleAdd(intent);
        }
        // START_STICKY has the system recreate the service after it is killed and call this method
        // with a null intent, which leads to the request branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy");
        // Cancels every stored schedule before clearing the map, so no alarm or polling thread
        // outlives the service through it.
        if (schedules != null) {
            for (List<Schedule> scheduleList : schedules.values()) {
                if (scheduleList != null) {
                    for (Schedule schedule : scheduleList) {
                        if (schedule != null) {
                            schedule.cancel2();
                        }
                    }
                }
            }
            schedules.clear();
        }
        super.onDestroy();
    }

    //endregion

    //endregion

    //region Private Methods

    private void requestSchedule() {
        Intent intent = new Intent();
        intent.setAction("ru.obvonex.tabletpos.ACTION_REQUEST_SCHEDULE");
        // setPackage limits delivery of the broadcast to receivers in this application.
        intent.setPackage(getPackageName());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void handleStop(final Intent intent) {
        final ScheduleType type = readScheduleType(intent);
        if (type != null) {
            List<Schedule> scheduleList = schedules.get(type);
            if (scheduleList != null) {
                for (Schedule schedule : scheduleList) {
                    schedule.cancel2();
                }
                // Removing the key means the next add for this type starts a new, empty list.
                schedules.remove(type);
            }
        }
    }

    private void handleAdd(final Intent intent) {
        final ScheduleType type = readScheduleType(intent);
        final Schedule schedule = readSchedule(intent);
        if (type != null && schedule != null) {
            List<Schedule> scheduleList;
            // Several schedules can share one type. An add never cancels those already running;
            // only a stop for the type does.
            if (schedules.containsKey(type)) {
                scheduleList = schedules.get(type);
            } else {
                scheduleList = new LinkedList<>();
                schedules.put(type, scheduleList);
            }
            scheduleList.add(schedule);
            // The schedule is started only after it is stored in the map, so a later stop or
            // onDestroy can reach it.
            schedule.start2(this);
        }
    }

    //endregion

    //region Constants

    private static final String ACTION_STOP = "ru.obvonex.tabletpos.engine.schedule.ScheduleService.ACTION_STOP";
    private static final String ACTION_ADD_SCHEDULE = "ru.obvonex.tabletpos.engine.schedule.ScheduleService.ACTION_ADD_SCHEDULE";

    private static final String EXTRA_SCHEDULE_TYPE = "ru.obvonex.tabletpos.engine.schedule.ScheduleService.EXTRA_SCHEDULE_TYPE";
    private static final String EXTRA_SCHEDULE = "ru.obvonex.tabletpos.engine.schedule.ScheduleService.EXTRA_SCHEDULE";

    //endregion
}
