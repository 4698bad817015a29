/*
 * Storage side of exchange: a working folder, a way to clean it, and the building of export
 * requests.
 */
package ru.obvonex.tabletpos.engine.exchange;

import java.io.File;

import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;

public interface ExchangeStorage {

    File getWorkingDirectory();

    OperationBase createExportRequest(ExchangeDateFilter filter);

    void deleteDirectory(File directory);
}
