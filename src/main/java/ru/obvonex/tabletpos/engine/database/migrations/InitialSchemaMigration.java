/*
 * Assembles, in a single LinkedList, the ordered steps that lay down the 4.3.0 schema. The steps
 * come in two styles. CreateTableStatement subclasses carry literal CREATE TABLE text and an array
 * of column names. MigrationStep implementations build their columns from ColumnDefinition objects
 * and a TableBuilder only when execute is called with the database. getSteps puts the core tables
 * from createBaseTables first, then the added columns, the EGAIS tables, a rights row and the
 * DOCUMENTS work.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.CreateTableStatement;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

/**
 * Baseline schema for version 4.3.0. It drops ALCOHOL_REPORT, creates the core tables and the
 * TRANSACTIONS index, and adds IS_FISCAL to the sell and payback document tables. It then creates
 * the EGAIS tables and DOCUMENTS with its CLOSE_DATE index.
 */
public class InitialSchemaMigration extends Migration {
    public InitialSchemaMigration(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // List order is the order the steps are returned in, so any step that needs a table must
        // come after the step that creates it.
        LinkedList<MigrationStep> steps = new LinkedList<MigrationStep>();

        // Puts the ALCOHOL_REPORT drop, the six core tables and the TRANSACTIONS index ahead of
        // every other step.
        steps.addAll(createBaseTables());

        // Both AddColumn calls pass identical arguments, so IS_FISCAL gets the same type, flag and
        // "true" default in DOCUMENTS_SELL and DOCUMENTS_PAYBACK.
        steps.add(new AddColumn("DOCUMENTS_SELL",
                "IS_FISCAL",
                "BOOLEAN", true, "true"));

        steps.add(new AddColumn("DOCUMENTS_PAYBACK",
                "IS_FISCAL",
                "BOOLEAN", true, "true"));

        steps.add(new CommodityEgaisAlcoCodesTable());

        steps.add(new EgaisWayBillActTable());

        steps.add(new EgaisQueryResendDocTable());
        // Adds a PROFILES_RIGHTS row for PROFILE_ID 1 with the right named after the
        // EGAIS_QUERY_RESEND_DOC feature, straight after that table's step.
        steps.add(new InsertQuery("PROFILES_RIGHTS")
                .put("RIGHT", "COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC")
                .put("PROFILE_ID", 1));

        // DocumentsTable's column array names 16 of the 17 columns in its DDL;
        // EGAIS_DOCUMENT_BASE_ID appears only in the CREATE TABLE text.
        steps.add(new DocumentsTable());
        // This expands to CREATE INDEX IF NOT EXISTS [IDX_DOCUMENTS_CLOSE_DATE] ON
        // [DOCUMENTS]([CLOSE_DATE] ASC). IF NOT EXISTS makes the step a no-op when the index is
        // already present. It follows the DOCUMENTS rebuild, whose drop of the old table drops
        // that table's indexes.
        String SQL_IDX_DOCUMENTS_CLOSE_DATE =
                "CREATE INDEX IF NOT EXISTS [" +
                        "IDX_DOCUMENTS_CLOSE_DATE" +
                        "] ON [" +
                        "DOCUMENTS" +
                        "]([" +
                        "CLOSE_DATE" +
                        "] ASC);";
        steps.add(new RawSqlStatement(SQL_IDX_DOCUMENTS_CLOSE_DATE));
        // The status history table is the last step and needs nothing created earlier in this
        // list.
        steps.add(new EgaisDocumentsStatusHistoryTable());

        return steps;
    }

    @Override
    protected String getVersion() {
        // Paired with getVersionCode: 4.3.0 maps to 4*1000000 + 3*1000 + 0 = 4003000.
        return "4.3.0";
    }

    @Override
    protected int getVersionCode() {
        return 4003000;
    }

    /**
     * Builds the core steps in this order: the ALCOHOL_REPORT drop first, then six CREATE TABLE
     * statements, then the TRANSACTIONS index.
     */
    private LinkedList<MigrationStep> createBaseTables() {
        LinkedList<MigrationStep> steps = new LinkedList<MigrationStep>();

        // IF EXISTS makes the drop a no-op on a database that never had ALCOHOL_REPORT, instead of
        // an error.
        steps.add(new RawSqlStatement("DROP TABLE IF EXISTS [ALCOHOL_REPORT]"));
        {
            // CODE is UNIQUE and NOT NULL, so two commodities cannot share a code. Columns with
            // DEFAULT, such as PRICE_OUT, COST_PRICE, QUANTITY, IS_FAVORITE and TILE_COLOR, take
            // that value when an insert leaves them out.
            String SQL_TABLE_COMMODITY =
                    "CREATE TABLE [COMMODITY] (\n" +
                            "[ID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                            "[CODE] TEXT  UNIQUE NOT NULL,\n" +
                            "[CODE_UPPER_CASE] TEXT NOT NULL,\n" +
                            "[NAME] TEXT  NOT NULL,\n" +
                            "[NAME_UPPER_CASE] TEXT NOT NULL,\n" +
                            "[PARENT_ID] INTEGER  NULL,\n" +
                            "[IS_GROUP] BOOLEAN  NOT NULL,\n" +
                            "[IS_FAVORITE] BOOLEAN NOT NULL DEFAULT FALSE,\n" +
                            "[MEASURE_ID] INTEGER,\n" +
                            "[PRICE_OUT] BIGINT  NOT NULL DEFAULT 0,\n" +
                            "[COST_PRICE] BIGINT  NOT NULL DEFAULT 0,\n" +
                            "[QUANTITY] BIGINT  NOT NULL DEFAULT 0,\n" +
                            "[TAX_GROUP_ID] INTEGER,\n" +
                            "[MARGIN_RATE_ID] INTEGER,\n" +
                            "[ABBREVIATION] TEXT,\n" +
                            "[TILE_COLOR] INTEGER DEFAULT -26624,\n" +
                            "[IMAGE_NAME] TEXT,\n" +
                            "[TYPE] TEXT  NOT NULL,\n" +
                            "[ALCOHOL_BY_VOLUME] INTEGER,\n" +
                            "[ALCOHOL_PRODUCT_KIND_CODE] INTEGER,\n" +
                            "[TARE_VOLUME] INTEGER,\n" +
                            "[SELL_FORBIDDEN] BOOLEAN NOT NULL,\n" +
                            "[DESCRIPTION] TEXT,\n" +
                            "[ARTICLE_NUMBER] TEXT,\n" +
                            "[ARTICLE_NUMBER_UPPER_CASE] TEXT\n" +
                            ");";

            // Lists the same 25 columns as the DDL above, in the same order; a column added to the
            // DDL has to be added here as well to keep the two matched.
            String[] columns = {
                    "ID",
                    "CODE",
                    "CODE_UPPER_CASE",
                    "NAME",
                    "NAME_UPPER_CASE",
                    "PARENT_ID",
                    "IS_GROUP",
                    "IS_FAVORITE",
                    "MEASURE_ID",
                    "PRICE_OUT",
                    "COST_PRICE",
                    "QUANTITY",
                    "TAX_GROUP_ID",
                    "MARGIN_RATE_ID",
                    "ABBREVIATION",
                    "TILE_COLOR",
                    "IMAGE_NAME",
                    "TYPE",
                    "ALCOHOL_BY_VOLUME",
                    "ALCOHOL_PRODUCT_KIND_CODE",
                    "TARE_VOLUME",
                    "SELL_FORBIDDEN",
                    "DESCRIPTION",
                    "ARTICLE_NUMBER",
                            "ARTICLE_NUMBER_UPPER_CASE"
            };


            // Each CreateTableStatement receives the table name, the DDL text and the matching
            // column-name array.
            steps.add(new CreateTableStatement("COMMODITY", SQL_TABLE_COMMODITY, columns));
        }

        {
            // REPLY_ID, TYPE and REJECT_COMMENT are the only nullable columns; every document
            // needs DIRECTION, STATUS, XML_NAME, XML_HASH and DATE.
            String SQL_TABLE_UTM_DOCUMENTS =
                    "CREATE TABLE [UTM_DOCUMENTS] (\n" +
                            "[ID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                            "[DIRECTION] TEXT NOT NULL,\n" +
                            "[REPLY_ID] TEXT NULL,\n" +
                            "[STATUS] TEXT NOT NULL,\n" +
                            "[XML_NAME] TEXT NOT NULL,\n" +
                            "[XML_HASH] TEXT NOT NULL,\n" +
                            "[TYPE] TEXT NULL,\n" +
                            "[REJECT_COMMENT] TEXT NULL,\n" +
                            "[DATE] TIMESTAMP NOT NULL\n" +
                            ");";

            String[] columns = {"ID",
                    "DIRECTION",
                    "REPLY_ID",
                    "STATUS",
                    "XML_NAME",
                    "XML_HASH",
                    "TYPE",
                    "REJECT_COMMENT",
                    "DATE"};

            steps.add(new CreateTableStatement("UTM_DOCUMENTS", SQL_TABLE_UTM_DOCUMENTS, columns));
        }

        {
            // ID has no AUTOINCREMENT. TransactionCleanupMigration pairs this table's ID with
            // TRANSACTIONS.ID of type REGISTER_POSITION, so each row takes its ID from its
            // transaction.
            String SQL_TABLE_TRANSACTIONS_REGISTER_POSITION =
                    "CREATE TABLE [TRANSACTIONS_REGISTER_POSITION] (\n" +
                            "[ID] INTEGER  PRIMARY KEY NOT NULL,\n" +
                            "[POSITION_ID] INTEGER NOT NULL,\n" +
                            "[COMMODITY_CODE] TEXT NULL,\n" +
                            "[PRICE] BIGINT  NOT NULL,\n" +
                            "[QUANTITY] BIGINT  NOT NULL,\n" +
                            "[SUMM] BIGINT  NOT NULL,\n" +
                            "[RESULT_PRICE] BIGINT  NOT NULL,\n" +
                            "[RESULT_SUMM] BIGINT  NOT NULL,\n" +
                            "[BARCODE] TEXT  NULL,\n" +
                            "[SIGN] INTEGER NOT NULL,\n" +
                            "[MARK] TEXT  NULL,\n" +
                            "[COMMODITY_TYPE] TEXT NOT NULL,\n" +
                            "[ALCOHOL_BY_VOLUME] INTEGER,\n" +
                            "[ALCOHOL_PRODUCT_KIND_CODE] INTEGER,\n" +
                            "[TARE_VOLUME] INTEGER\n" +
                            ");";

            // Fifteen names, one for each DDL column, in DDL order.
            String[] columns_sell = {"ID",
                    "POSITION_ID",
                    "COMMODITY_CODE",
                    "PRICE",
                    "QUANTITY",
                    "SUMM",
                    "RESULT_PRICE",
                    "RESULT_SUMM",
                    "BARCODE",
                    "SIGN",
                    "MARK",
                    "COMMODITY_TYPE",
                    "ALCOHOL_BY_VOLUME",
                    "ALCOHOL_PRODUCT_KIND_CODE",
                    "TARE_VOLUME"};

            steps.add(new CreateTableStatement("TRANSACTIONS_REGISTER_POSITION",
                    SQL_TABLE_TRANSACTIONS_REGISTER_POSITION,
                    columns_sell));

        }

        {
            // TRANSACTIONS.ID is the AUTOINCREMENT key that the per-type detail tables reuse as
            // their own ID. TRANSACTION_TYPE holds the type string that the cleanup migrations
            // match, and TIMEZONE falls back to 0 when not given.
            String SQL_TABLE_TRANSACTIONS =
                    "CREATE TABLE [TRANSACTIONS] (\n" +
                            "[ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "[TRANSACTION_TYPE] TEXT  NOT NULL,\n" +
                            "[DOCUMENT_ID] INTEGER  NOT NULL,\n" +
                            "[CREATION_DATE] TIMESTAMP NOT NULL,\n" +
                            "[TIMEZONE] INTEGER NOT NULL DEFAULT 0,\n" +
                            "[USER_CODE] TEXT  NOT NULL,\n" +
                            "[COMMENT] TEXT  NULL,\n" +
                            "[ADDITIONAL_INFORMATION] TEXT  NULL\n" +
                            ");";

            String[] columns_sell = {
                    "ID",
                    "TRANSACTION_TYPE",
                    "DOCUMENT_ID",
                    "CREATION_DATE",
                    "TIMEZONE",
                    "USER_CODE",
                    "COMMENT",
                    "ADDITIONAL_INFORMATION"};

            steps.add(new CreateTableStatement("TRANSACTIONS", SQL_TABLE_TRANSACTIONS, columns_sell));
        }

        {
            // The table has a single ID column and nothing else.
            String SQL_TABLE_DOCUMENTS_OPEN_TARE =
                    "CREATE TABLE [DOCUMENTS_OPEN_TARE] (\n" +
                            "[ID] INTEGER NOT NULL PRIMARY KEY\n" +
                            ");";

            String[] columns = {"ID"};

            steps.add(new CreateTableStatement("DOCUMENTS_OPEN_TARE", SQL_TABLE_DOCUMENTS_OPEN_TARE, columns));
        }

        {
            // ID is again a plain primary key. TransactionCleanupMigration matches it to
            // TRANSACTIONS rows of type DOCUMENT_OPEN, and every other column may be left empty.
            String SQL_TABLE_TRANSACTIONS_DOCUMENT_OPEN =
                    "CREATE TABLE [TRANSACTIONS_DOCUMENT_OPEN] (\n" +
                            "[ID] INTEGER  PRIMARY KEY NOT NULL,\n" +
                            "[BASE_DOCUMENT_NUMBER] BIGINT NULL,\n" +
                            "[BASE_DOCUMENT_UUID] TEXT NULL,\n" +
                            "[COUPON_NUMBER] INTEGER NULL,\n" +
                            "[CLIENT_PHONE] TEXT\n" +
                            ");";

            String[] columns_sell = {"ID",
                    "BASE_DOCUMENT_NUMBER",
                    "BASE_DOCUMENT_UUID",
                    "COUPON_NUMBER",
                    "CLIENT_PHONE"};

            steps.add(new CreateTableStatement("TRANSACTIONS_DOCUMENT_OPEN",
                    SQL_TABLE_TRANSACTIONS_DOCUMENT_OPEN,
                    columns_sell));
        }

        // Expands to CREATE INDEX IF NOT EXISTS [IDX_TRANSACTIONS_DOCUMENT_ID] ON
        // [TRANSACTIONS]([DOCUMENT_ID] ASC). It must stay after the TRANSACTIONS step because it
        // indexes that table.
        String SQL_IDX_TRANSACTIONS_DOCUMENT_ID =
                "CREATE INDEX IF NOT EXISTS [" +
                        "IDX_TRANSACTIONS_DOCUMENT_ID" +
                        "] ON [" +
                        "TRANSACTIONS" +
                        "]([" + "DOCUMENT_ID" + "] ASC);";
        steps.add(new RawSqlStatement(SQL_IDX_TRANSACTIONS_DOCUMENT_ID));


        return steps;
    }


    /**
     * Таблица соответствий алкокодов ЕГАИС и номенклатуры
     */
    private static class CommodityEgaisAlcoCodesTable implements MigrationStep {
        /**
         * Builds COMMODITY_EGAIS_ALCO_CODES when the step runs, with columns added in the order
         * ID, ALCO_CODE, COMMODITY_ID, IS_EXPORTED. ID is an autoincrement NOT NULL primary key,
         * and ALCO_CODE and COMMODITY_ID are flagged NOT NULL.
         */
        @Override
        public void execute(SQLiteDatabase database) throws ConverterException {
            ColumnDefinition id = new ColumnDefinition("ID", "INTEGER");
            id.setPrimaryKey(true);
            id.setAutoIncrement(true);
            id.setNotNull(true);

            ColumnDefinition alcoCode = new ColumnDefinition("ALCO_CODE", "TEXT");
            alcoCode.setNotNull(true);

            ColumnDefinition commodityId = new ColumnDefinition("COMMODITY_ID", "INTEGER");
            commodityId.setNotNull(true);

            ColumnDefinition isExported = new ColumnDefinition("IS_EXPORTED", "BOOLEAN");
            commodityId.setNotNull(true);

            // addColumn returns the builder, so the columns are chained in table order before
            // execute creates the table on the given database.
            new TableBuilder("COMMODITY_EGAIS_ALCO_CODES")
                    .addColumn(id)
                    .addColumn(alcoCode)
                    .addColumn(commodityId)
                    .addColumn(isExported)
                    .execute(database);
        }
    }

    /**
     * Таблица актов ЕГАИС к накладным
     */
    private static class EgaisWayBillActTable extends CreateTableStatement {

        /**
         * Holds the nine DDL column names in DDL order and is shared by every instance, since it
         * is static.
         */
        private static final String[] columns = {
                "ID",
                "OWNER",
                "IDENTITY",
                "ACCEPT_TYPE",
                "NUMBER",
                "CREATION_DATE",
                "WB_REG_ID",
                "NOTE",
                "TYPE"
        };

        /**
         * Takes no arguments, so getSteps can add it with a bare new. CREATION_DATE is declared
         * TEXT here, not TIMESTAMP as in the other tables.
         */
        public EgaisWayBillActTable() {
            super(
                    "EGAIS_WAY_BILL_ACT",

                    "CREATE TABLE [EGAIS_WAY_BILL_ACT] (\n" +
                            "[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                            "[OWNER] TEXT NOT NULL,\n" +
                            "[IDENTITY] TEXT NULL,\n" +
                            "[ACCEPT_TYPE] TEXT NULL,\n" +
                            "[NUMBER] TEXT NOT NULL,\n" +
                            "[CREATION_DATE] TEXT NOT NULL,\n" +
                            "[WB_REG_ID] TEXT NOT NULL,\n" +
                            "[NOTE] TEXT NULL,\n" +
                            "[TYPE] TEXT NULL\n" +
                            ");",

                    columns
            );

        }
    }

    /**
     * Таблица запросов переотправки документов ЕГАИС
     */
    private static class EgaisQueryResendDocTable implements MigrationStep {
        /**
         * Creates EGAIS_QUERY_RESEND_DOC with an autoincrement ID, a non-null OWNER and the
         * WB_REG_ID that QueryResendDocDao writes.
         */
        @Override
        public void execute(SQLiteDatabase database) throws ConverterException {
            // Columns are added one by one, and their addColumn order becomes the table's column
            // order.
            TableBuilder builder = new TableBuilder(
                    "EGAIS_QUERY_RESEND_DOC");
            ColumnDefinition id = new ColumnDefinition("ID", "INTEGER");
            id.setNotNull(true);
            id.setPrimaryKey(true);
            id.setAutoIncrement(true);
            builder.addColumn(id);

            ColumnDefinition owner = new ColumnDefinition("OWNER", "TEXT");
            owner.setNotNull(true);
            builder.addColumn(owner);
            // WB_REG_ID gets no setNotNull call, unlike ID and OWNER.
            builder.addColumn(new ColumnDefinition("WB_REG_ID", "TEXT"));

            builder.execute(database);
        }
    }


    /**
     * Таблица документов
     */
    private static class DocumentsTable extends CreateTableStatement {

        /**
         * A trailing comma after the last element is legal in a Java array initializer and adds no
         * element.
         */
        private static final String[] columns = {
                "ID",
                "NUMBER",
                "OPEN_DATE",
                "CLOSE_DATE",
                "STATE",
                "OPEN_USER_CODE",
                "CLOSE_USER_CODE",
                "SESSION_NUMBER",
                "SESSION_UUID",
                "TYPE",
                "CLOSE_SUMM",
                "CLOSE_RESULT_SUMM",
                "UUID",
                "IS_EXPORTED_MS",
                "IS_EXPORTED_YCLIENTS",
                "IS_EXPORTED_ASTU",
        };

        /**
         * Passes the DOCUMENTS name, its DDL and the column array. NUMBER is UNIQUE, so two
         * documents cannot share a number.
         */
        public DocumentsTable() {
            super(
                    "DOCUMENTS",

                    "CREATE TABLE [DOCUMENTS] (\n" +
                            "[ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "[NUMBER] BIGINT UNIQUE NOT NULL,\n" +
                            "[OPEN_DATE] TIMESTAMP NOT NULL,\n" +
                            "[CLOSE_DATE] TIMESTAMP,\n" +
                            "[STATE] INTEGER NOT NULL,\n" +
                            "[OPEN_USER_CODE] TEXT NOT NULL,\n" +
                            "[CLOSE_USER_CODE] TEXT,\n" +
                            "[SESSION_NUMBER] BIGINT NOT NULL,\n" +
                            "[SESSION_UUID] TEXT NOT NULL,\n" +
                            "[TYPE] TEXT NOT NULL,\n" +
                            "[CLOSE_SUMM] BIGINT,\n" +
                            "[CLOSE_RESULT_SUMM] BIGINT,\n" +
                            "[UUID] TEXT NOT NULL,\n" +
                            "[IS_EXPORTED_MS] BOOLEAN NOT NULL,\n" +
                            "[IS_EXPORTED_YCLIENTS] BOOLEAN NOT NULL,\n" +
                            "[IS_EXPORTED_ASTU] BOOLEAN NOT NULL,\n" +
                            "[EGAIS_DOCUMENT_BASE_ID] INTEGER NULL\n" +
                            ");",

                    columns
            );
        }
    }

    /**
     * История изменения статуса документов ЕГАИС
     */
    private static class EgaisDocumentsStatusHistoryTable implements MigrationStep {

        /**
         * Creates EGAIS_DOCUMENTS_STATUS_HISTORY with six columns, each flagged NOT NULL: an
         * autoincrement primary key ID, DOC_ID, STATE_OLD and STATE_NEW as text, COMMENT, and a
         * TIMESTAMP DATE. A history row therefore cannot be written without a comment and a date.
         */
        @Override
        public void execute(SQLiteDatabase database) throws ConverterException {
            TableBuilder builder = new TableBuilder("EGAIS_DOCUMENTS_STATUS_HISTORY");

            ColumnDefinition id = new ColumnDefinition("ID", "INTEGER");
            id.setNotNull(true);
            id.setPrimaryKey(true);
            id.setAutoIncrement(true);
            builder.addColumn(id);

            ColumnDefinition docId = new ColumnDefinition("DOC_ID", "INTEGER");
            docId.setNotNull(true);
            builder.addColumn(docId);

            ColumnDefinition stateOld = new ColumnDefinition("STATE_OLD", "TEXT");
            stateOld.setNotNull(true);
            builder.addColumn(stateOld);

            ColumnDefinition stateNew = new ColumnDefinition("STATE_NEW", "TEXT");
            stateNew.setNotNull(true);
            builder.addColumn(stateNew);

            ColumnDefinition comment = new ColumnDefinition("COMMENT", "TEXT");
            comment.setNotNull(true);
            builder.addColumn(comment);

            ColumnDefinition date = new ColumnDefinition("DATE", "TIMESTAMP");
            date.setNotNull(true);
            builder.addColumn(date);

            builder.execute(database);
        }
    }
}
