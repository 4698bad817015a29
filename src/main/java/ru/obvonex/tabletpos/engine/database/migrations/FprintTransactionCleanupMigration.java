/*
 * Deletes rows that have lost their partner between TRANSACTIONS_FPRINT and TRANSACTIONS, as two
 * raw SQL steps for version 4.3.7. Rows are paired by equal ID. The pairing counts only for
 * transactions whose TRANSACTION_TYPE is one of the three FPRINT values.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

public class FprintTransactionCleanupMigration extends Migration {
    public FprintTransactionCleanupMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> steps = new LinkedList<>();

        // Удалить записи TRANSACTIONS_FPRINT, у которых нет соответствующей транзакции
        String badFprintEntityTransactionsSql = "DELETE FROM TRANSACTIONS_FPRINT " +
                "WHERE TRANSACTIONS_FPRINT.ID NOT IN " +
                "(SELECT TRANSACTIONS.ID FROM TRANSACTIONS " +
                "WHERE TRANSACTIONS.TRANSACTION_TYPE " +
                "IN ('FPRINT_OPEN_SESSION', 'FPRINT_X_REPORT', 'FPRINT_Z_REPORT'" +
                "));";
        // A TRANSACTIONS_FPRINT row is kept only if a TRANSACTIONS row with the same ID has one of
        // the three FPRINT types; a same-ID transaction of any other type does not save it.
        steps.add(new RawSqlStatement(badFprintEntityTransactionsSql));
        // Удалить транзакции фприны, у которых нет соответствущей транзакции
        String badFprintTransactionsSql = "DELETE FROM TRANSACTIONS " +
                "WHERE TRANSACTIONS.TRANSACTION_TYPE IN " +
                "('FPRINT_OPEN_SESSION', 'FPRINT_X_REPORT', 'FPRINT_Z_REPORT') " +
                "AND TRANSACTIONS.ID NOT IN " +
                "(SELECT TRANSACTIONS_FPRINT.ID FROM TRANSACTIONS_FPRINT);";
        // Removes the other side: FPRINT-typed transactions that have no TRANSACTIONS_FPRINT row
        // with their ID.
        steps.add(new RawSqlStatement(badFprintTransactionsSql));

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.3.7";
    }

    @Override
    protected int getVersionCode() {
        // Encodes 4.3.7 as 4*1000000 + 3*1000 + 7 = 4003007.
        return 4003007;
    }
}
