/*
 * Periodic schedule whose callback starts a UTM sync through UtmSyncService, at an interval the
 * caller gives in seconds. It can be rebuilt from a Parcel through CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public class UtmCheckSchedule extends PollingSchedule {

    /**
     * periodSeconds is taken in seconds, so five minutes is 300; the class name goes to
     * PollingSchedule with it.
     */
    public UtmCheckSchedule(int periodSeconds) {
        super(periodSeconds, UtmCheckSchedule.class.getName());
    }

    @Override
    protected void onPeriod() {
        UtmSyncService.Companion.startSync(context);
    }

    /*
        PARCELABLE
     */

    public UtmCheckSchedule(Parcel pc) {
        // This class has no fields of its own, so PollingSchedule reads the whole state.
        super(pc);
    }

    public static final Parcelable.Creator<UtmCheckSchedule> CREATOR = new Parcelable.Creator<UtmCheckSchedule>() {
        @Override public UtmCheckSchedule createFromParcel(Parcel parcel) {
            return new UtmCheckSchedule(parcel);
        }

        @Override public UtmCheckSchedule[] newArray(int i) {
            return new UtmCheckSchedule[i];
        }
    };

}
