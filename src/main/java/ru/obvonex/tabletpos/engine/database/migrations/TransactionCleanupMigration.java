/*
 * Removes unpaired rows between TRANSACTIONS and its per-type detail tables, for version 4.3.6
 * (code 4003006). Each TransactionTableType constant ties a TRANSACTION_TYPE string, its own name,
 * to a detail table whose ID equals the transaction's ID. getSteps emits two DELETE steps for each
 * of the 17 constants, then the same two FPRINT deletes as FprintTransactionCleanupMigration, for
 * 36 steps in all.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

public class TransactionCleanupMigration extends Migration {
    public TransactionCleanupMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> steps = new LinkedList<>();

        // Runs in enum declaration order, and the two deletes for a type stay together.
        for (TransactionTableType tableType : TransactionTableType.values()) {
            // For DOCUMENT_OPEN this builds: DELETE FROM TRANSACTIONS_DOCUMENT_OPEN WHERE
            // TRANSACTIONS_DOCUMENT_OPEN.ID NOT IN (SELECT TRANSACTIONS.ID FROM TRANSACTIONS WHERE
            // TRANSACTIONS.TRANSACTION_TYPE = 'DOCUMENT_OPEN'). A detail row whose ID belongs to a
            // transaction of another type is deleted as well.
            String deleteBadEntitiesSql =
                    "DELETE FROM " + tableType.tableName + " " +
                    "WHERE " + tableType.tableName + ".ID " +
                        "NOT IN (SELECT TRANSACTIONS.ID FROM TRANSACTIONS " +
                        "WHERE TRANSACTIONS.TRANSACTION_TYPE = '" + tableType.name() + "');";
            steps.add(new RawSqlStatement(deleteBadEntitiesSql));
            // The reverse direction: transactions of this type with no detail row carrying their
            // ID.
            String deleteBadTransactionsSql =
                    "DELETE FROM TRANSACTIONS " +
                    "WHERE TRANSACTIONS.TRANSACTION_TYPE = '" + tableType.name() + "' " +
                        "AND TRANSACTIONS.ID NOT IN (SELECT " + tableType.tableName + ".ID " +
                                                  "FROM " + tableType.tableName + ");";
            steps.add(new RawSqlStatement(deleteBadTransactionsSql));
        }

        // Удалить записи TRANSACTIONS_FPRINT, у которых нет соответствующей транзакции
        String badFprintEntityTransactionsSql = "DELETE FROM TRANSACTIONS_FPRINT " +
                "WHERE TRANSACTIONS_FPRINT.ID NOT IN " +
                "(SELECT TRANSACTIONS.ID FROM TRANSACTIONS " +
                    "WHERE TRANSACTIONS.TRANSACTION_TYPE " +
                                    "IN ('FPRINT_OPEN_SESSION', 'FPRINT_X_REPORT', 'FPRINT_Z_REPORT'" +
                                        "));";
        steps.add(new RawSqlStatement(badFprintEntityTransactionsSql));
        // Удалить транзакции фприны, у которых нет соответствущей транзакции
        String badFprintTransactionsSql = "DELETE FROM TRANSACTIONS " +
                                    "WHERE TRANSACTIONS.TRANSACTION_TYPE IN " +
                                    "('FPRINT_OPEN_SESSION', 'FPRINT_X_REPORT', 'FPRINT_Z_REPORT') " +
                                    "AND TRANSACTIONS.ID NOT IN " +
                                    "(SELECT TRANSACTIONS_FPRINT.ID FROM TRANSACTIONS_FPRINT);";
        steps.add(new RawSqlStatement(badFprintTransactionsSql));

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.3.6";
    }

    @Override
    protected int getVersionCode() {
        return 4003006;
    }

    /**
     * The constant name is compared literally with TRANSACTION_TYPE, so renaming a constant
     * changes which transactions the deletes match.
     */
    private enum TransactionTableType {
        DISCOUNT_DOCUMENT ("TRANSACTIONS_DISCOUNT_DOCUMENT"),
        DISCOUNT_POSITION ("TRANSACTIONS_DISCOUNT_POSITION"),
        DISCOUNT_DOCUMENT_POSITION ("TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION"),
        DOCUMENT_CANCEL ("TRANSACTIONS_DOCUMENT_CANCEL"),
        DOCUMENT_OPEN ("TRANSACTIONS_DOCUMENT_OPEN"),
        DOCUMENT_CLOSE ("TRANSACTIONS_DOCUMENT_CLOSE"),
        DOCUMENT_CLOSE_FPRINT ("TRANSACTIONS_DOCUMENT_CLOSE_FPRINT"),
        REGISTER_POSITION ("TRANSACTIONS_REGISTER_POSITION"),
        REGISTER_BILLS ("TRANSACTIONS_REGISTER_BILLS"),
        CASH_INCOME ("TRANSACTIONS_CASH_INCOME"),
        CASH_OUTCOME ("TRANSACTIONS_CASH_OUTCOME"),
        INVENTORY ("TRANSACTIONS_INVENTORY"),
        PAYMENT ("TRANSACTIONS_PAYMENT"),
        OPEN_SESSION ("TRANSACTIONS_OPEN_SESSION"),
        CLOSE_SESSION ("TRANSACTIONS_CLOSE_SESSION"),
        POSITION_TAX ("TRANSACTIONS_POSITION_TAX"),
        REVALUATION ("TRANSACTIONS_REVALUATION");

        /**
         * Read directly by getSteps to name the detail table in both DELETE statements.
         */
        String tableName;

        TransactionTableType(String tableName) {
            this.tableName = tableName;
        }
    }
}
