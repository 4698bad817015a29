/*
 * Periodic schedule whose callback starts an import through AutoExchangeService every
 * periodSeconds. It can be rebuilt from a Parcel through CREATOR, and PollingSchedule holds all of
 * its state.
 */
package ru.obvonex.tabletpos.engine.schedule.exchange;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.PollingSchedule;

public class AutoExchangeRetrySchedule extends PollingSchedule {

    public AutoExchangeRetrySchedule(long periodSeconds) {
        // periodSeconds is passed on unchanged, so callers give seconds rather than milliseconds.
        super(periodSeconds, AutoExchangeRetrySchedule.class.getName());
    }

    /**
     * This runs an import, not an export, while AutoExchangeSchedule starts exports on its own
     * period.
     */
    @Override protected void onPeriod() {
        AutoExchangeService.startImport(context);
    }

    /*
        PARCELABLE
     */

    public AutoExchangeRetrySchedule(Parcel pc) {
        // This class has no fields of its own, so PollingSchedule reads the whole state.
        super(pc);
    }

    public static final Parcelable.Creator<AutoExchangeRetrySchedule> CREATOR = new Parcelable.Creator<AutoExchangeRetrySchedule>() {
        @Override public AutoExchangeRetrySchedule createFromParcel(Parcel parcel) {
            return new AutoExchangeRetrySchedule(parcel);
        }

        @Override public AutoExchangeRetrySchedule[] newArray(int i) {
            return new AutoExchangeRetrySchedule[i];
        }
    };

}
