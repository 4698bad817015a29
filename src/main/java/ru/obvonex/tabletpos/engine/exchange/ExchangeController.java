/*
 * Controls scheduled exchange and prepares what an export needs. The static methods add or stop
 * EXCHANGE schedules and the auto-exchange service, based on the exchange system type in
 * AppSettings. As an ExchangeStorage, an instance gives callers an "Exchange" folder under the
 * app's files directory. It also builds an OperationBase export request whose
 * DocumentsReportRequest is narrowed by a date filter and the current session state.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeClient;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.schedule.ScheduleFactory;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.engine.schedule.ScheduleType;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ExchangeController implements ExchangeStorage {

    private final Context context;

    public ExchangeController(Context context) {
        this.context = context;
    }

    /**
     * Registers two EXCHANGE schedules for the current system type: the export one (ASTU only)
     * and the import one.
     */
    public static void scheduleExchange(Context context) {
        final ExchangeSystemType type = AppSettings.getInstance().getExchangeSystemType();
        ScheduleService.addSchedule(context, ScheduleType.EXCHANGE,
                ScheduleFactory.createExportSchedule(type));
        ScheduleService.addSchedule(context, ScheduleType.EXCHANGE,
                ScheduleFactory.createImportSchedule(type));
    }

    /**
     * Stops both the schedule and the running auto-exchange service.
     */
    public static void stopExchange(Context context) {
        ScheduleService.stopSchedule(context, ScheduleType.EXCHANGE);
        AutoExchangeService.stopExchange(context);
    }

    public static void restartExchange(Context context) {
        stopExchange(context);
        scheduleExchange(context);
    }

    /**
     * Unlike restartExchange, this method only cancels the schedules and leaves
     * AutoExchangeService running.
     */
    public static void rescheduleExchange(Context context) {
        ScheduleService.stopSchedule(context, ScheduleType.EXCHANGE);
        scheduleExchange(context);
    }

    /**
     * Only MS and YCLIENTS can enable auto exchange, each through its own configuration check.
     * Every other system type returns false.
     */
    public static boolean isAutoExchangeEnabled() {
        final AppSettings settings = AppSettings.getInstance();
        boolean enabled = false;
        switch (settings.getExchangeSystemType()) {
            case MS:
                enabled = ExchangeClient.isConfigured();
                break;
            case YCLIENTS:
                enabled = settings.isYclientsConfigured();
                break;
        }
        return enabled;
    }

    @Override
    public File getWorkingDirectory() {

        // The folder is created on the first call. If mkdir fails, the error is only logged and
        // the File is still returned, so callers may receive a path that does not exist.
        File exchangeDirectory = new File(context.getFilesDir(), "Exchange");

        if (!exchangeDirectory.exists() && !exchangeDirectory.mkdir()) {
            // ошибка создания папки
            Log.e("TabletPOS", "Can't create working directory");
        }

        return exchangeDirectory;
    }

    /**
     * Empties the directory and leaves it in place. An IOException is logged and not rethrown, so
     * callers cannot tell whether the delete succeeded.
     */
    @Override
    public void deleteDirectory(File directory) {
        try {
            FileUtils.cleanDirectory(directory);
        }
        catch (IOException e) {
            MoneyFormatter.logError(e);
        }
    }

    @Override
    public OperationBase createExportRequest(ExchangeDateFilter filter) {
        final OperationBase operationBase = new OperationBase();
        operationBase.source = new DocumentsReportRequest();

        final AppSettings settings = AppSettings.getInstance();
        final long lastSessionNumber = settings.getLastSessionNumber();
        final boolean currentSessionIsOpen = settings.isSessionOpen();

        // All four filter parts must be non-null. Otherwise the request is returned with no
        // session or date constraint, which is also the result for a mode with no case here, such
        // as ALL.
        if (filter != null && filter.getMode() != null && filter.getStartDate() != null
                && filter.getEndDate() != null) {

            switch (filter.getMode()) {
                case LAST_SESSION:
                    // Takes the last closed session. With lastSessionNumber 12 and a session open,
                    // the result is 11. With no session open, the result is 12.
                    operationBase.source.sessionNumber = ValueFactory.wrapValue(
                            currentSessionIsOpen ? lastSessionNumber - 1 : lastSessionNumber);
                    break;
                case CURRENT_SESSION:
                    // With no session open, the request is given the session number -1.
                    operationBase.source.sessionNumber = ValueFactory.wrapValue(
                            currentSessionIsOpen ? lastSessionNumber : -1L);
                    break;
                case DATE_INTERVAL:
                    operationBase.source.openDate = ValueFactory.pair(filter.getStartDate(), filter.getEndDate());
                    break;
            }
        }
        return operationBase;
    }
}
