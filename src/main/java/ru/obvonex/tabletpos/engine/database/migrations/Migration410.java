/*
 * Upgrades the database to 4.1.0 through an ordered list of steps. The commodity and EGAIS
 * document tables are rebuilt by renaming the old table, creating the new one, copying rows and
 * dropping the old table; BALANCE and STORES are then dropped and EGAIS tables are created from a
 * raw SQL script. Later steps depend on earlier data: session UUIDs are rebuilt from opening
 * documents, the newest one is copied into settings, and base document UUIDs are filled from
 * DOCUMENTS. Finally profile 1 is granted three new rights.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.DeleteQuery;
import ru.obvonex.tabletpos.engine.migration.DropTableStatement;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.SelectQuery;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

public class Migration410 extends Migration {

    public Migration410(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        LinkedList<MigrationStep> steps = new LinkedList<>();
        // Removes the payment system type setting whatever its value.
        steps.add(new RemoveSystemTypeSetting());
        // CommodityMigration reads BALANCE to fill price and quantity, so it must stay ahead of
        // the step that drops BALANCE.
        steps.add(new CommodityMigration());
        steps.add(new UtmDocumentsMigration());
        steps.add(new DropTableStatement("BALANCE"));
        steps.add(new DropTableStatement("STORES"));
        steps.add(new EgaisTablesMigration());
        // These three steps read UUIDs from DOCUMENTS. LastSessionMigration picks up the session
        // UUID of the newest opening document, so it follows the step that rebuilds session UUIDs.
        steps.add(new SessionNumberMigration());
        steps.add(new LastSessionMigration());
        steps.add(new BaseDocumentUuidMigration());
        // Each insert adds one row granting one right to profile 1, so three inserts add three
        // rows.
        steps.add(new InsertQuery("PROFILES_RIGHTS").
                put("PROFILE_ID", 1).
                put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST"));
        steps.add(new InsertQuery("PROFILES_RIGHTS").
                put("PROFILE_ID", 1).
                put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST"));
        steps.add(new InsertQuery("PROFILES_RIGHTS").
                put("PROFILE_ID", 1).
                put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_MOVEMENT"));
        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.1.0";
    }

    @Override
    protected int getVersionCode() {
        // Packs 4.1.0 as 4*1000000 + 1*1000 + 0.
        return 4001000;
    }

    /**
     * Non-static because it reads context from the enclosing migration to load the raw SQL
     * resource. An IOException from the script helper is replaced by a ConverterException with a
     * fixed message.
     */
    private class EgaisTablesMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            try {
                SqlHelper.executeScript(context, R.raw.tabletpos_db_egais_4_1_0, db);
            } catch (IOException e) {
                throw new ConverterException("Ошибка создания таблиц ЕГАИС");
            }
        }
    }

    /**
     * Rebuilds EGAIS_DOCUMENTS as UTM_DOCUMENTS with two extra columns, TYPE and REJECT_COMMENT.
     * The old table is renamed first, kept only long enough to copy its rows, and dropped at the
     * end.
     */
    private static class UtmDocumentsMigration implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            new RawSqlStatement("ALTER TABLE EGAIS_DOCUMENTS RENAME TO OLD_EGAIS_DOCUMENTS").execute(db);

            TableBuilder utmDocuments = new TableBuilder("UTM_DOCUMENTS");

            ColumnDefinition pk = new ColumnDefinition("ID", "INTEGER");
            pk.setPrimaryKey(true);
            pk.setNotNull(true);
            pk.setAutoIncrement(true);
            utmDocuments.addColumn(pk);

            ColumnDefinition direction = new ColumnDefinition("DIRECTION", "TEXT");
            direction.setNotNull(true);
            utmDocuments.addColumn(direction);

            ColumnDefinition replyId = new ColumnDefinition("REPLY_ID", "TEXT");
            utmDocuments.addColumn(replyId);

            ColumnDefinition status = new ColumnDefinition("STATUS", "TEXT");
            status.setNotNull(true);
            utmDocuments.addColumn(status);

            ColumnDefinition data = new ColumnDefinition("DATA", "TEXT");
            data.setNotNull(true);
            utmDocuments.addColumn(data);

            ColumnDefinition type = new ColumnDefinition("TYPE", "TEXT");
            utmDocuments.addColumn(type);

            ColumnDefinition rejectComment = new ColumnDefinition("REJECT_COMMENT", "TEXT");
            utmDocuments.addColumn(rejectComment);

            utmDocuments.execute(db);
            // Keeps ID, DIRECTION, REPLY_ID and DATA and writes the literal STATUS 'NEW' into
            // every copied row. TYPE and REJECT_COMMENT are not listed, so they stay NULL.
            new RawSqlStatement("INSERT INTO UTM_DOCUMENTS(ID, DIRECTION, REPLY_ID, STATUS, DATA) " +
                    "SELECT OLD_EGAIS_DOCUMENTS.ID, OLD_EGAIS_DOCUMENTS.DIRECTION, OLD_EGAIS_DOCUMENTS.REPLY_ID, 'NEW', OLD_EGAIS_DOCUMENTS.DATA FROM OLD_EGAIS_DOCUMENTS").execute(db);
            new RawSqlStatement("DROP TABLE OLD_EGAIS_DOCUMENTS").execute(db);
        }
    }

    /**
     * Rebuilds COMMODITY so that price and quantity live on the commodity row and SELL_FORBIDDEN
     * exists. The old table is renamed first so the new table can take the name COMMODITY.
     */
    private static class CommodityMigration implements MigrationStep {

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            new RawSqlStatement("ALTER TABLE COMMODITY RENAME TO OLD_COMMODITY").execute(db);

            TableBuilder commodity = new TableBuilder("COMMODITY");

            ColumnDefinition pk = new ColumnDefinition("ID", "INTEGER");
            pk.setPrimaryKey(true);
            pk.setNotNull(true);
            pk.setAutoIncrement(true);
            commodity.addColumn(pk);

            ColumnDefinition code = new ColumnDefinition("CODE", "TEXT");
            code.setNotNull(true);
            code.setUnique(true);
            commodity.addColumn(code);

            ColumnDefinition codeUpperCase = new ColumnDefinition("CODE_UPPER_CASE", "TEXT");
            codeUpperCase.setNotNull(true);
            commodity.addColumn(codeUpperCase);

            ColumnDefinition name = new ColumnDefinition("NAME", "TEXT");
            name.setNotNull(true);
            commodity.addColumn(name);

            ColumnDefinition nameUpperCase = new ColumnDefinition("NAME_UPPER_CASE", "TEXT");
            nameUpperCase.setNotNull(true);
            commodity.addColumn(nameUpperCase);

            ColumnDefinition parentId = new ColumnDefinition("PARENT_ID", "INTEGER");
            commodity.addColumn(parentId);

            ColumnDefinition isGroup = new ColumnDefinition("IS_GROUP", "BOOLEAN");
            isGroup.setNotNull(true);
            commodity.addColumn(isGroup);

            ColumnDefinition isFavorite = new ColumnDefinition("IS_FAVORITE", "BOOLEAN");
            isFavorite.setNotNull(true);
            commodity.addColumn(isFavorite);

            ColumnDefinition measureId = new ColumnDefinition("MEASURE_ID", "INTEGER");
            commodity.addColumn(measureId);

            // PRICE_OUT and QUANTITY come from BALANCE. The copy below supplies 0 itself when
            // there is no balance row, so these defaults only cover later inserts that omit the
            // columns.
            ColumnDefinition priceOut = new ColumnDefinition("PRICE_OUT", "BIGINT");
            priceOut.setNotNull(true);
            priceOut.setDefaultValue("0");
            commodity.addColumn(priceOut);

            ColumnDefinition quantity = new ColumnDefinition("QUANTITY", "BIGINT");
            quantity.setNotNull(true);
            quantity.setDefaultValue("0");
            commodity.addColumn(quantity);

            ColumnDefinition taxGroupId = new ColumnDefinition("TAX_GROUP_ID", "INTEGER");
            commodity.addColumn(taxGroupId);

            ColumnDefinition marginRateId = new ColumnDefinition("MARGIN_RATE_ID", "INTEGER");
            commodity.addColumn(marginRateId);

            ColumnDefinition abbreviation = new ColumnDefinition("ABBREVIATION", "TEXT");
            commodity.addColumn(abbreviation);

            // A default applies only when an insert omits the column. The copy lists TILE_COLOR,
            // so an old NULL stays NULL.
            ColumnDefinition tileColor = new ColumnDefinition("TILE_COLOR", "INTEGER");
            tileColor.setDefaultValue("-26624");
            commodity.addColumn(tileColor);

            ColumnDefinition imageName = new ColumnDefinition("IMAGE_NAME", "TEXT");
            commodity.addColumn(imageName);

            ColumnDefinition type = new ColumnDefinition("TYPE", "TEXT");
            type.setNotNull(true);
            commodity.addColumn(type);

            ColumnDefinition alcoholByVolume = new ColumnDefinition("ALCOHOL_BY_VOLUME", "INTEGER");
            commodity.addColumn(alcoholByVolume);

            ColumnDefinition alcoholProductKindCode = new ColumnDefinition("ALCOHOL_PRODUCT_KIND_CODE", "INTEGER");
            commodity.addColumn(alcoholProductKindCode);

            ColumnDefinition tareVolume = new ColumnDefinition("TARE_VOLUME", "INTEGER");
            commodity.addColumn(tareVolume);

            // NOT NULL with no default, so every insert must give a value; the copy writes 0 for
            // all existing rows.
            ColumnDefinition sellForbidden = new ColumnDefinition("SELL_FORBIDDEN", "BOOLEAN");
            sellForbidden.setNotNull(true);
            commodity.addColumn(sellForbidden);

            commodity.execute(db);
            // The LEFT JOIN keeps commodities that have no BALANCE row, and the CASE expressions
            // turn their missing price and quantity into 0. The Java 0 concatenated near the end
            // becomes the SELL_FORBIDDEN value.
            new RawSqlStatement("INSERT INTO COMMODITY(ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, " +
                    "IS_FAVORITE, MEASURE_ID, PRICE_OUT, QUANTITY, TAX_GROUP_ID, MARGIN_RATE_ID, ABBREVIATION, " +
                    "TILE_COLOR, IMAGE_NAME, TYPE, ALCOHOL_BY_VOLUME, ALCOHOL_PRODUCT_KIND_CODE, TARE_VOLUME, SELL_FORBIDDEN) " +
                    "SELECT OLD_COMMODITY.ID, OLD_COMMODITY.CODE, OLD_COMMODITY.CODE_UPPER_CASE, OLD_COMMODITY.NAME," +
                    " OLD_COMMODITY.NAME_UPPER_CASE, OLD_COMMODITY.PARENT_ID, OLD_COMMODITY.IS_GROUP," +
                    " OLD_COMMODITY.IS_FAVORITE, OLD_COMMODITY.MEASURE_ID, CASE WHEN BALANCE.PRICE_OUT IS NOT NULL THEN BALANCE.PRICE_OUT ELSE 0 END," +
                    " CASE WHEN BALANCE.QUANTITY IS NOT NULL THEN BALANCE.QUANTITY ELSE 0 END, OLD_COMMODITY.TAX_GROUP_ID," +
                    " OLD_COMMODITY.MARGIN_RATE_ID, OLD_COMMODITY.ABBREVIATION, OLD_COMMODITY.TILE_COLOR," +
                    " OLD_COMMODITY.IMAGE_NAME, OLD_COMMODITY.TYPE, OLD_COMMODITY.ALCOHOL_BY_VOLUME, OLD_COMMODITY.ALCOHOL_PRODUCT_KIND_CODE," +
                    " OLD_COMMODITY.TARE_VOLUME,  " + 0 +
                    "  FROM OLD_COMMODITY LEFT JOIN BALANCE ON OLD_COMMODITY.ID=BALANCE.COMMODITY_ID").execute(db);
            new RawSqlStatement("DROP TABLE OLD_COMMODITY").execute(db);
        }
    }

    /**
     * Unlike the 3.0.1 step, deletes the setting whatever its value.
     */
    private static class RemoveSystemTypeSetting implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            new DeleteQuery("SETTINGS").setWhere("NAME = ?",
                    new String[]{"paymentSystemType"}).execute(db);
        }
    }

    /**
     * Sets every document's SESSION_UUID to that of the OPEN_SESSION document with the same
     * SESSION_NUMBER.
     */
    private static class SessionNumberMigration implements MigrationStep {

        private static final String
                TEMP_TABLE = "_TEMP_SESSIONS_",
                TEMP_TABLE_CREATION_SQL = "CREATE TABLE " + TEMP_TABLE + " AS SELECT SESSION_NUMBER, SESSION_UUID\n" +
                "FROM DOCUMENTS\n" +
                "WHERE TYPE='OPEN_SESSION'",
                UPDATE_SESSION_UUID_SQL = "UPDATE DOCUMENTS SET SESSION_UUID = (\n" +
                "SELECT SESSION_UUID\n" +
                "FROM " + TEMP_TABLE + "\n" +
                "WHERE DOCUMENTS.[SESSION_NUMBER] = " + TEMP_TABLE + ".[SESSION_NUMBER]\n)",
                DROP_TEMP_TABLE_SQL = "DROP TABLE " + TEMP_TABLE;

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // Copies the (SESSION_NUMBER, SESSION_UUID) pairs of opening documents into a separate
            // table first, so the update reads fixed values rather than DOCUMENTS rows it is
            // rewriting. A document with no matching number gets NULL, and the copy is dropped
            // afterwards.
            db.execSQL(TEMP_TABLE_CREATION_SQL);
            db.execSQL(UPDATE_SESSION_UUID_SQL);
            db.execSQL(DROP_TEMP_TABLE_SQL);
        }
    }

    /**
     * Copies the SESSION_UUID of the OPEN_SESSION document with the latest OPEN_DATE into the
     * lastSessionUUID setting.
     */
    private static class LastSessionMigration implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // ORDER BY and LIMIT are passed inside the where text, with an empty argument array.
            SelectQuery selectUuid = new SelectQuery("SESSION_UUID", "DOCUMENTS").
                    setWhere("TYPE='OPEN_SESSION'\n" +
                            "ORDER BY [OPEN_DATE] DESC\n" +
                            "LIMIT 1", new String[0]);
            selectUuid.execute(db);

            List<String> result = selectUuid.getValues();
            // When there are no opening documents, the result is empty or null and the setting is
            // left untouched.
            if (result != null && !result.isEmpty()) {
                // Repeats the same query in SQL rather than binding the fetched value. It only
                // changes an existing lastSessionUUID row and never inserts one.
                db.execSQL("UPDATE SETTINGS SET [VALUE] = (\n" +
                        "SELECT [SESSION_UUID]\n" +
                        "FROM DOCUMENTS\n" +
                        "WHERE TYPE='OPEN_SESSION'\n" +
                        "ORDER BY [OPEN_DATE] DESC\n" +
                        "LIMIT 1\n" +
                        ")\n" +
                        "WHERE [NAME] = \"lastSessionUUID\"");
            }
        }
    }

    /**
     * Добавляет к оперативным документам, связанным с каким-либо базовым документом,
     * uuid этого базового документа
     */
    private static class BaseDocumentUuidMigration implements MigrationStep {
        /**
         * For each row whose BASE_DOCUMENT_UUID is already non-null, writes the UUID of the
         * DOCUMENTS row whose NUMBER equals its BASE_DOCUMENT_NUMBER. With no such document, the
         * left join yields NULL; rows with a NULL BASE_DOCUMENT_UUID are skipped.
         */
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            db.execSQL("UPDATE TRANSACTIONS_DOCUMENT_OPEN SET BASE_DOCUMENT_UUID = \n" +
                    "(\n" +
                    "select d2.UUID\n" +
                    "from [TRANSACTIONS_DOCUMENT_OPEN] as TR\n" +
                    "left join [DOCUMENTS] as d2 on TR.[BASE_DOCUMENT_NUMBER]=d2.NUMBER\n" +
                    "where TR.ID = TRANSACTIONS_DOCUMENT_OPEN.ID\n" +
                    ")\n" +
                    "WHERE BASE_DOCUMENT_UUID NOT NULL");
        }
    }
}
