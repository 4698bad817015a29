/*
 * Base query arguments shared by operations: subclasses set the protected type in their
 * constructors and getType returns it, while quantity, source and comment are public fields.
 */
package ru.obvonex.tabletpos.engine.operation;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;

public class OperationBase extends QueryArgs {

    protected TransactionType type;

    public Value quantity;

    public DocumentsReportRequest source;

    public Value comment;

    public TransactionType getType() {
        return type;
    }

}
