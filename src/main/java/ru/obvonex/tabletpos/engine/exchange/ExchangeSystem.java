/*
 * Contract for one exchange backend. Preparation runs before the transfer. ExportDocumentsTask
 * calls prepareExport with auto mode off, then exportData with a null monitor, and finally reads
 * getResultMessage. hasWarnings and getResultMessage report on the run that has just finished.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.Context;

import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.operation.OperationBase;

/**
 * One exchange backend. The prepare variants declare only ExchangeException, while exportData and
 * importData may also throw ExchangeException2.
 */
public interface ExchangeSystem {

    boolean hasWarnings();

    String getResultMessage();

    void exportData(Context context, OperationBase exportRequest, ScopedLogger reporter,
            ExchangeMonitor exchangeMonitor) throws ExchangeException2, ExchangeException;

    void prepareExport(Context context, boolean autoMode,
            OperationBase exportRequest, ScopedLogger reporter) throws ExchangeException;

    void importData(Context context, ScopedLogger reporter, ExchangeMonitor exchangeMonitor)
            throws ExchangeException2, ExchangeException;

    void prepareImport(Context context, boolean autoMode, ScopedLogger reporter)
            throws ExchangeException;

}
