/*
 * Operation query arguments for registering a position: they add price, discount and a terminal
 * filter, and the constructor fixes the type to REGISTER_POSITION.
 */
package ru.obvonex.tabletpos.engine.operation;

import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;

public class RegisterPositionOperation extends OperationBase {

    public Value price;

    public Value discount;

    public DocumentFilter terminal;

    public RegisterPositionOperation() {
        this.type = TransactionType.REGISTER_POSITION;
    }

}
