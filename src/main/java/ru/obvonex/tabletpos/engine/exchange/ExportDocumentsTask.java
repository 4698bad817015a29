/*
 * Background export of documents to the configured exchange system, and possibly to a second,
 * effective system type. The export request is built once in the constructor from the date filter
 * and is reused for every target. Each target goes through exportToSystem, which prepares and then
 * exports. The text produced for each system is collected into a report string with a header for
 * each system, and that string is the task's result.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.Context;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;

public class ExportDocumentsTask extends ProgressTask {

    private final Context context2;
    private final OperationBase request;
    private final ExchangeFactory exchangeSystem;
    private final ScopedLogger reporter;

    @Override
    protected Object doInBackground(Object[] params) {
        return exportAll(params);
    }

    public ExportDocumentsTask(Context context, ExchangeDateFilter filter, ScopedLogger reporter,
            ExchangeStorage exchangeStorage) {
        super(context, R.string.tablet_pos_exchange_export_documents);
        this.context2 = context;
        // The request is fixed when the task is created, so later changes to sessions or the
        // filter do not affect it.
        request = exchangeStorage.createExportRequest(filter);
        this.reporter = reporter;
        exchangeSystem = Application.from(context).getComponent().exchangeManager();
    }

    protected String exportAll(Object... params) {
        final AppSettings appSettings = AppSettings.getInstance();
        final ExchangeSystemType currentType = appSettings.getExchangeSystemType();
        final StringBuilder currentExportResult = new StringBuilder();

        final ExchangeSystemType effectiveType = appSettings.getEffectiveExchangeSystemType();
        final StringBuilder effectiveExportResult = new StringBuilder();

        try {
            // The effective type is exported only when it differs from the current type. It is
            // also skipped when the current export failed while auto exchange is enabled. When
            // auto exchange is disabled, the effective export runs even if the current one failed.
            if (exportToSystem(currentType, currentExportResult) || !ExchangeController.isAutoExchangeEnabled()) {

                if (currentType != effectiveType) {
                    exportToSystem(effectiveType, effectiveExportResult);
                }
            }

            final StringBuilder resultBuilder = new StringBuilder();

            // A system gets a header only if it produced text. A null type, or one that was never
            // attempted, adds nothing.
            if (currentType != null && currentExportResult.length() != 0) {
                String systemName = currentType.getLabel();
                resultBuilder.append(context2.getString(R.string.tablet_pos_exchange_export_to_system,
                        systemName));
                resultBuilder.append(currentExportResult.toString());
            }

            if (effectiveType != null && effectiveExportResult.length() != 0) {
                String systemName = effectiveType.getLabel();
                resultBuilder.append(context2.getString(R.string.tablet_pos_exchange_export_to_system,
                        systemName));
                resultBuilder.append(effectiveExportResult.toString());
            }

            return resultBuilder.toString();
        } catch (ExchangeException2 e) {
            return e.getMessage();
        }
    }

    /**
     * Returns true only when both prepare and export finish without an ExchangeException. A null
     * type returns false and appends nothing. An unsupported type, or an ExchangeException, is
     * logged and appended to result, and false is returned.
     */
    private boolean exportToSystem(ExchangeSystemType exchangeSystemType, StringBuilder result) throws ExchangeException2 {

        if (exchangeSystemType != null) {
            ExchangeSystem exchangeSystem = this.exchangeSystem.createExchange(exchangeSystemType);
            if (exchangeSystem == null) {
                final String message = context2.getString(R.string.tablet_pos_exchange_unsupported_exchange_system_type,
                        exchangeSystemType.getLabel());
                reporter.log(LogLevel.ERROR, message);
                result.append(message).append("\n");
            } else {
                try {
                    // The prepare call runs before the export, with auto mode off.
                    exchangeSystem.prepareExport(context2, false, request, reporter);
                    exchangeSystem.exportData(context2, request, reporter, null);
                    result.append(exchangeSystem.getResultMessage()).append("\n");
                    return true;
                } catch (ExchangeException e) {
                    reporter.log(LogLevel.ERROR, e.getMessage());
                    result.append(e.getMessage()).append("\n");
                }
            }
        }
        return false;
    }
}
