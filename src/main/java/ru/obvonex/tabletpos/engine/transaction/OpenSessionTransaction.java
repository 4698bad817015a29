/*
 * Marks the opening of a session, typed OPEN_SESSION. It carries no values beyond those inherited
 * from Transaction, such as date and timestamp.
 */
package ru.obvonex.tabletpos.engine.transaction;

import ru.obvonex.tabletpos.R;

/**
 * Open session transaction.
 */
public class OpenSessionTransaction extends Transaction {
    public OpenSessionTransaction(final Long _id) {
        super(_id, TransactionType.OPEN_SESSION);
    }

    public OpenSessionTransaction() {
        this(null);
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_open_session_text;
    }
}
