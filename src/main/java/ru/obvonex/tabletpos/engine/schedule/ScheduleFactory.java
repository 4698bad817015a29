/*
 * Builds Schedule objects from AppSettings and from the exchange channel with id 1. For import,
 * ASTU gets an AutoExchangeRetrySchedule using that channel's period, while MS and YCLIENTS get
 * alarm schedules built from settings. Export exists only for ASTU. Any other system, or a missing
 * ASTU channel, yields null, so callers must check the result before use.
 */
package ru.obvonex.tabletpos.engine.schedule;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.schedule.alarm.DailyUtmSchedule;
import ru.obvonex.tabletpos.engine.schedule.alarm.FourHourUtmSchedule;
import ru.obvonex.tabletpos.engine.schedule.alarm.UtmCheckSchedule;
import ru.obvonex.tabletpos.engine.schedule.alarm.UtmSendSchedule;
import ru.obvonex.tabletpos.engine.schedule.exchange.AutoExchangeAlarmRetrySchedule;
import ru.obvonex.tabletpos.engine.schedule.exchange.AutoExchangeAlarmSchedule;
import ru.obvonex.tabletpos.engine.schedule.exchange.AutoExchangeRetrySchedule;
import ru.obvonex.tabletpos.engine.schedule.exchange.AutoExchangeSchedule;

public class ScheduleFactory {

    public static Schedule createImportSchedule(ExchangeSystemType exchangeSystem) {
        Schedule schedule = null;
        AppSettings settings = AppSettings.getInstance();
        // A null exchangeSystem throws NullPointerException here, because a switch on an enum
        // reads its ordinal.
        switch (exchangeSystem) {
            case ASTU:
                ExchangeChannel channel = getAstuSettings();
                // With no channel of id 1, the method returns null rather than throwing.
                if (channel != null) {
                    schedule = new AutoExchangeRetrySchedule(channel.getPeriod());
                }
                break;
            case MS:
                schedule = new AutoExchangeAlarmSchedule(settings.getMsExchangeScheduleTime());
                break;
            case YCLIENTS:
                schedule = new AutoExchangeAlarmRetrySchedule(settings.getYclientsExchangeScheduleTime());
                break;
        }
        return schedule;
    }

    public static Schedule createExportSchedule(ExchangeSystemType exchangeSystem) {
        Schedule schedule = null;
        // Only ASTU has an export schedule. MS, YCLIENTS and every other value skip the switch and
        // return null.
        switch (exchangeSystem) {
            case ASTU:
                ExchangeChannel channel = getAstuSettings();
                if (channel != null) {
                    schedule = new AutoExchangeSchedule(channel.getPeriod());
                }
                break;
        }
        return schedule;
    }

    public static Schedule createUtmSchedule() {
        AppSettings settings = AppSettings.getInstance();
        // The period is read from settings on each call, so a changed setting takes effect only in
        // schedules created after the change.
        int period = settings.getEgaisSyncPeriod();
        return new UtmCheckSchedule(period);
    }

    public static Schedule createBeerSendSchedule() {
        AppSettings settings = AppSettings.getInstance();
        int period = settings.getEgaisBeerSendPeriod();
        return new UtmSendSchedule(period);
    }

    public static Schedule createCatalogsUpdateSchedule() {
        // Built with the no-argument constructor, so no settings are read here.
        return new DailyUtmSchedule();
    }

    public static Schedule createClientsUpdateSchedule() {
        return new FourHourUtmSchedule();
    }

    private static ExchangeChannel getAstuSettings() {
        // Looks up the channel by findById(1L, true). It may return null, which callers check.
        return EngineProvider.getEngine().getExchangeChannelDao().findById(1L, true);
    }
}
