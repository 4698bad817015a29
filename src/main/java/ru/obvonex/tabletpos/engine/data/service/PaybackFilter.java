/*
 * Report request preset to the payback document type, adding a bonus Value that stays null until
 * set.
 */
package ru.obvonex.tabletpos.engine.data.service;

import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.document.DocType;

public class PaybackFilter extends DocumentsReportRequest {
    public Value bonus;

    public PaybackFilter() {
        documentType = DocType.PAYBACK;
    }
}
