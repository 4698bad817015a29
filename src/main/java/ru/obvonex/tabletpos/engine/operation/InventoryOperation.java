/*
 * Operation query arguments whose constructor fixes the type to INVENTORY, plus an
 * excludeFromTotal flag.
 */
package ru.obvonex.tabletpos.engine.operation;

import ru.obvonex.tabletpos.engine.transaction.TransactionType;

public class InventoryOperation extends OperationBase {

    public boolean excludeFromTotal;

    public InventoryOperation() {
        this.type = TransactionType.INVENTORY;
    }

}
