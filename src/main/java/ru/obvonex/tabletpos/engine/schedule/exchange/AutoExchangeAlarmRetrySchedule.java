/*
 * Alarm schedule that gives AlarmSchedule a PendingIntent starting AutoExchangeService with its
 * import intent, instead of running a periodic callback. It is built just like
 * AutoExchangeAlarmSchedule and can be rebuilt from a Parcel through CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.exchange;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.AlarmSchedule;

public class AutoExchangeAlarmRetrySchedule extends AlarmSchedule {

    /**
     * time is handed to AlarmSchedule unchanged; its unit and meaning are set there.
     */
    public AutoExchangeAlarmRetrySchedule(int time) {
        super(time);
    }

    @Override public PendingIntent createPendingIntent() {
        Intent intent = AutoExchangeService.importIntent(context);
        // With request code 0 and FLAG_CANCEL_CURRENT, a matching PendingIntent that already
        // exists is cancelled and replaced. AutoExchangeAlarmSchedule makes the same call, so when
        // the two intents match, creating one cancels the other.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /*
        PARCELABLE
     */

    public AutoExchangeAlarmRetrySchedule(Parcel pc) {
        super(pc);
    }

    public static final Parcelable.Creator<AutoExchangeAlarmRetrySchedule> CREATOR = new Parcelable.Creator<AutoExchangeAlarmRetrySchedule>() {
        @Override public AutoExchangeAlarmRetrySchedule createFromParcel(Parcel parcel) {
            return new AutoExchangeAlarmRetrySchedule(parcel);
        }

        @Override public AutoExchangeAlarmRetrySchedule[] newArray(int i) {
            return new AutoExchangeAlarmRetrySchedule[i];
        }
    };

}
