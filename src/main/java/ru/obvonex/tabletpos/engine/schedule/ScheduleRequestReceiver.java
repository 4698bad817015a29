package ru.obvonex.tabletpos.engine.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.obvonex.tabletpos.engine.InitScheduleService;

/**
 * Answers ScheduleService's ACTION_REQUEST_SCHEDULE, sent when the service restarts empty:
 * InitScheduleService adds the exchange and UTM schedules again.
 */
public class ScheduleRequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InitScheduleService.start(context);
    }
}
