/*
 * Alarm schedule that gives AlarmSchedule a PendingIntent starting AutoExchangeService with its
 * import intent, instead of running a periodic callback. It can be rebuilt from a Parcel through
 * CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.exchange;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.AlarmSchedule;

public class AutoExchangeAlarmSchedule extends AlarmSchedule {

    /**
     * time is handed to AlarmSchedule unchanged; its unit and meaning are set there.
     */
    public AutoExchangeAlarmSchedule(int time) {
        super(time);
    }

    @Override public PendingIntent createPendingIntent() {
        // With request code 0 and FLAG_CANCEL_CURRENT, each new call cancels a matching
        // PendingIntent that already exists, and AutoExchangeAlarmRetrySchedule makes the same
        // call.
        Intent intent = AutoExchangeService.importIntent(context);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /*
        PARCELABLE
     */

    public AutoExchangeAlarmSchedule(Parcel pc) {
        super(pc);
    }

    public static final Parcelable.Creator<AutoExchangeAlarmSchedule> CREATOR = new Parcelable.Creator<AutoExchangeAlarmSchedule>() {
        @Override public AutoExchangeAlarmSchedule createFromParcel(Parcel parcel) {
            return new AutoExchangeAlarmSchedule(parcel);
        }

        @Override public AutoExchangeAlarmSchedule[] newArray(int i) {
            return new AutoExchangeAlarmSchedule[i];
        }
    };

}
