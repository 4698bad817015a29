/*
 * Builds the 4.3.8 migration as three steps, returned in the order they are added. The first
 * defines TRANSACTIONS_REGISTER_POSITION. The second fills its COMMODITY_NAME from COMMODITY. The
 * third is an inner step that deletes EGAIS_TTN_INFORM_B_REG rows whose IDENTITY is a number in
 * exponent notation, then defines that table again with the same CreateTableStatement kind, run
 * directly on the database it is given.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.migration.CreateTableStatement;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

public class RegisterPositionMigration extends Migration{
    public RegisterPositionMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        final LinkedList<MigrationStep> steps = new LinkedList<>();
        // The column list leaves out COMMODITY_NAME even though the DDL below declares it; that
        // column is filled by the UPDATE step that follows.
        String[] columns = new String[]{"ID", "POSITION_ID", "COMMODITY_CODE", "PRICE", "QUANTITY", "SUMM", "RESULT_PRICE", "RESULT_SUMM",
        "BARCODE", "SIGN", "MARK", "COMMODITY_TYPE", "ALCOHOL_BY_VOLUME", "ALCOHOL_PRODUCT_KIND_CODE", "TARE_VOLUME"};
        steps.add(new CreateTableStatement("TRANSACTIONS_REGISTER_POSITION",
                "CREATE TABLE [TRANSACTIONS_REGISTER_POSITION] (\n" +
                        "[ID] INTEGER PRIMARY KEY NOT NULL,\n" +
                        "[POSITION_ID] INTEGER NOT NULL,\n" +
                        "[COMMODITY_CODE] TEXT NULL,\n" +
                        "[COMMODITY_NAME] TEXT NULL,\n" +
                        "[PRICE] BIGINT NOT NULL,\n" +
                        "[QUANTITY] BIGINT NOT NULL,\n" +
                        "[SUMM] BIGINT NOT NULL,\n" +
                        "[RESULT_PRICE] BIGINT NOT NULL,\n" +
                        "[RESULT_SUMM] BIGINT NOT NULL,\n" +
                        "[BARCODE] TEXT NULL,\n" +
                        "[SIGN] INTEGER NOT NULL,\n" +
                        "[MARK] TEXT NULL,\n" +
                        "[COMMODITY_TYPE] TEXT NOT NULL,\n" +
                        "[ALCOHOL_BY_VOLUME] INTEGER,\n" +
                        "[ALCOHOL_PRODUCT_KIND_CODE] INTEGER,\n" +
                        "[TARE_VOLUME] INTEGER\n" +
                        ");"
                , columns));

        // Must run after the table step because it writes COMMODITY_NAME. The correlated subquery
        // looks up COMMODITY by code for each row, and a row with no matching code gets NULL.
        steps.add(new RawSqlStatement("UPDATE TRANSACTIONS_REGISTER_POSITION SET COMMODITY_NAME  = \n"+
                "       (SELECT COMMODITY.NAME FROM COMMODITY WHERE COMMODITY.CODE = TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE)"));
        steps.add(new InvalidIdentityCleanup());
        return steps;
    }

    /**
     * Удаляет записи EGAIS_TTN_INFORM_B_REG, у которых IDENTITY сохранён в экспоненциальной записи,
     * возвращает связанные документы UTM в статус NEW и пересоздаёт таблицу.
     */
    private class InvalidIdentityCleanup implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            Cursor cursor = null;
            try{
                // SQLite LIKE ignores ASCII case by default, so '%E%' preselects both 'e' and 'E'
                // forms and drops NULL identities; the regexes below make the final choice.
                cursor = db.rawQuery("SELECT ID, IDENTITY FROM EGAIS_TTN_INFORM_B_REG WHERE IDENTITY LIKE ('%E%') ", null);
                List<String> identitis = new ArrayList<>();
                // Places the cursor before the first row so the first moveToNext lands on row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()){
                    String identity = cursor.getString(cursor.getColumnIndexOrThrow("IDENTITY"));
                    // matches() needs the whole string to fit: '1.5e+15' passes the first pattern
                    // and '1,5E12' the second, while 'ABE123' is skipped.
                    if (!identity.matches("\\d\\.\\d+e\\+\\d{1,2}") && !identity.matches("\\d,\\d+E\\d{1,2}")){
                        continue;
                    }
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                    identitis.add(id);
                }
                ContentValues values = new ContentValues();
                values.put("STATUS", "NEW");
                // обрабатываем пачками по 100 идентификаторов
                for (int i = 0; i < identitis.size(); i += 100){
                    List<String> sublist = identitis.subList(i, Math.min(i + 100, identitis.size()));
                    String[] args = sublist.toArray(new String[sublist.size()]);
                    // The same args feed all three statements. Each batch deletes the register
                    // rows and their positions by TTN_INFORM_B_REG_ID, then sets STATUS to NEW on
                    // UTM_DOCUMENTS rows whose ID is in the batch.
                    db.delete("EGAIS_TTN_INFORM_B_REG",
                            "ID IN ( " + QueryBuilder.placeholders(sublist.size()) + " )", args);
                    db.delete("EGAIS_TTN_INFORM_B_REG_POSITION",
                            "TTN_INFORM_B_REG_ID IN ( " + QueryBuilder.placeholders(sublist.size()) + " )", args);
                    db.update("UTM_DOCUMENTS", values, "ID IN ( " + QueryBuilder.placeholders(sublist.size()) + " )", args);
                }
            } finally {
                // The cursor is closed even when a delete or update throws, and the table
                // definition below then never runs.
                if (cursor != null){
                    cursor.close();
                }
            }
            // Executes inline on the same handle rather than as a separate step, so it runs only
            // after the purge has completed.
            new CreateTableStatement("EGAIS_TTN_INFORM_B_REG",
                "CREATE TABLE [EGAIS_TTN_INFORM_B_REG] (\n" +
                    "[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "[OWNER] TEXT NOT NULL,\n" +
                    "[IDENTITY] TEXT NULL,\n" +
                    "[WB_REG_ID] TEXT NOT NULL,\n" +
                    "[EGAIS_FIX_NUMBER] TEXT NULL,\n" +
                    "[EGAIS_FIX_DATE] TEXT NULL,\n" +
                    "[WB_NUMBER] TEXT NOT NULL,\n" +
                    "[WB_DATE] TEXT NOT NULL,\n" +
                    "[SHIPPER_ID] TEXT NOT NULL,\n" +
                    "[CONSIGNEE_ID] TEXT NOT NULL,\n" +
                    "[SUPPLIER_ID] TEXT NULL,\n" +
                    "[WAY_BILL_ID] INTEGER NULL\n" +
                    ");",
                    new String[]{"ID", "OWNER", "IDENTITY", "WB_REG_ID", "EGAIS_FIX_NUMBER", "EGAIS_FIX_DATE", "WB_NUMBER","WB_DATE","SHIPPER_ID","CONSIGNEE_ID","SUPPLIER_ID","WAY_BILL_ID"}).execute(db);
        }
    }

    @Override
    protected String getVersion() {
        return "4.3.8";
    }

    @Override
    protected int getVersionCode() {
        // 4.3.8 packs to 4*1000000 + 3*1000 + 8 = 4003008.
        return 4003008;
    }
}
