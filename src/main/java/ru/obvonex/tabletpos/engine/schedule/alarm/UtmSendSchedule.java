/*
 * Periodic schedule whose callback starts beer sending through UtmSyncService at an interval the
 * caller gives in seconds. It can be rebuilt from a Parcel through CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public class UtmSendSchedule extends PollingSchedule {

    public UtmSendSchedule(int periodSeconds) {
        // periodSeconds is taken in seconds, so ten minutes is 600.
        super(periodSeconds, UtmSendSchedule.class.getName());
    }

    @Override protected void onPeriod() {
        // OpenTareSender makes the same call once it has processed its tares.
        UtmSyncService.Companion.startSendBeer(context);
    }

    /*
        PARCELABLE
     */

    public UtmSendSchedule(Parcel pc) {
        super(pc);
    }

    public static final Parcelable.Creator<UtmSendSchedule> CREATOR = new Parcelable.Creator<UtmSendSchedule>() {
        @Override public UtmSendSchedule createFromParcel(Parcel parcel) {
            return new UtmSendSchedule(parcel);
        }

        @Override public UtmSendSchedule[] newArray(int i) {
            return new UtmSendSchedule[i];
        }
    };

}
