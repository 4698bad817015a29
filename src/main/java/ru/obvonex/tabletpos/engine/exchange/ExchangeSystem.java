package ru.obvonex.tabletpos.engine.exchange;

import android.content.Context;

import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.operation.OperationBase;

/**
 * One exchange backend. The OrSkip variants declare only ExchangeException, while sendRequest and
 * sendAll may also throw ExchangeException2.
 */
public interface ExchangeSystem {

    boolean isReady();

    String getName();

    void sendRequest(Context context, OperationBase exportRequest, ScopedLogger reporter,
            ExchangeMonitor exchangeMonitor) throws ExchangeException2, ExchangeException;

    void sendRequestOrSkip(Context context, boolean replaceFileExtension,
            OperationBase exportRequest, ScopedLogger reporter) throws ExchangeException;

    void sendAll(Context context, ScopedLogger reporter, ExchangeMonitor exchangeMonitor)
            throws ExchangeException2, ExchangeException;

    void sendAllOrSkip(Context context, boolean replaceFileExtension, ScopedLogger reporter)
            throws ExchangeException;

}
