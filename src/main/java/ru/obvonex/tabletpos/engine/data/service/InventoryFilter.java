/*
 * Report request preset at construction to the inventory document type through the inherited
 * documentType field.
 */
package ru.obvonex.tabletpos.engine.data.service;

import ru.obvonex.tabletpos.engine.document.DocType;

public class InventoryFilter extends DocumentsReportRequest {
    public InventoryFilter() {
        documentType = DocType.INVENTORY;
    }
}
