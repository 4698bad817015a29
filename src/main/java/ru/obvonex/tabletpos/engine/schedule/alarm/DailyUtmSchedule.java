/*
 * Periodic schedule whose callback asks UtmSyncService to update catalogs once a day. The period
 * is fixed, and the class name is passed to PollingSchedule along with it. The Parcel constructor
 * and CREATOR let the schedule be rebuilt from a Parcel, with PollingSchedule reading the state.
 */
package ru.obvonex.tabletpos.engine.schedule.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public final class DailyUtmSchedule extends PollingSchedule {

    /**
     * TimeUnit.DAYS.toSeconds(1) gives 86400 seconds.
     */
    private final static long PERIOD_SECONDS = TimeUnit.DAYS.toSeconds(1);

    public DailyUtmSchedule() {
        // The period is fixed, so no period is taken, unlike UtmSendSchedule and
        // UtmCheckSchedule.
        super(PERIOD_SECONDS, DailyUtmSchedule.class.getName());
    }

    @Override protected void onPeriod() {
        UtmSyncService.Companion.startUpdateCatalogs(context);
    }

    /*
        PARCELABLE
     */

    public DailyUtmSchedule(Parcel pc) {
        // This class has no fields of its own, so PollingSchedule reads the whole state.
        super(pc);
    }

    public static final Parcelable.Creator<DailyUtmSchedule> CREATOR = new Parcelable.Creator<DailyUtmSchedule>() {
        @Override public DailyUtmSchedule createFromParcel(Parcel parcel) {
            return new DailyUtmSchedule(parcel);
        }

        @Override public DailyUtmSchedule[] newArray(int i) {
            return new DailyUtmSchedule[i];
        }
    };

}
