/*
 * Declares overloaded inject methods that fill in the dependencies of two service types, one
 * method per type.
 */
package ru.obvonex.tabletpos.injection.members.service;

import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventService;

public interface ServiceInjector {

    void inject(UtmSyncService utmSyncService);

    void inject(ReceiptEventService receiptEventService);
}
