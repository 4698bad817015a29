/*
 * Periodic schedule whose callback starts an export through AutoExchangeService every
 * periodSeconds. It can be rebuilt from a Parcel through CREATOR.
 */
package ru.obvonex.tabletpos.engine.schedule.exchange;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public class AutoExchangeSchedule extends PollingSchedule {

    public AutoExchangeSchedule(long periodSeconds) {
        // periodSeconds is passed on unchanged, so callers give seconds: for example, 15
        // minutes is 900.
        super(periodSeconds, AutoExchangeSchedule.class.getName());
    }

    @Override protected void onPeriod() {
        // This is the only schedule here that exports; the retry and alarm exchange schedules all
        // start imports.
        AutoExchangeService.startExport(context);
    }

    /*
        PARCELABLE
     */

    public AutoExchangeSchedule(Parcel pc) {
        // This class has no fields of its own, so PollingSchedule reads the whole state.
        super(pc);
    }

    public static final Parcelable.Creator<AutoExchangeSchedule> CREATOR = new Parcelable.Creator<AutoExchangeSchedule>() {
        @Override public AutoExchangeSchedule createFromParcel(Parcel parcel) {
            return new AutoExchangeSchedule(parcel);
        }

        @Override public AutoExchangeSchedule[] newArray(int i) {
            return new AutoExchangeSchedule[i];
        }
    };

}
