/*
 * Periodic schedule whose callback starts a client update through UtmSyncService every four hours.
 * It can be rebuilt from a Parcel through CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public final class FourHourUtmSchedule extends PollingSchedule {

    /**
     * TimeUnit.HOURS.toSeconds(4) gives 14400 seconds.
     */
    private final static long PERIOD_SECONDS = TimeUnit.HOURS.toSeconds(4);

    /**
     * There is no period parameter: the interval is always PERIOD_SECONDS, and the class name goes
     * to PollingSchedule as its second argument.
     */
    public FourHourUtmSchedule() {
        super(PERIOD_SECONDS, FourHourUtmSchedule.class.getName());
    }

    @Override protected void onPeriod() {
        UtmSyncService.Companion.startUpdateClients(context);
    }

    /*
        PARCELABLE
     */

    public FourHourUtmSchedule(Parcel pc) {
        // This class has no fields of its own, so PollingSchedule reads the whole state.
        super(pc);
    }

    public static final Parcelable.Creator<FourHourUtmSchedule> CREATOR = new Parcelable.Creator<FourHourUtmSchedule>() {
        @Override public FourHourUtmSchedule createFromParcel(Parcel parcel) {
            return new FourHourUtmSchedule(parcel);
        }

        @Override public FourHourUtmSchedule[] newArray(int i) {
            return new FourHourUtmSchedule[i];
        }
    };

}
