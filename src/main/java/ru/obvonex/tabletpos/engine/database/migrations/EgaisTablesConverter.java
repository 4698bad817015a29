/*
 * Migration from version code 4006000 to 4007000, named "4.7.0". It creates EGAIS tables for
 * marks, barcode fix and unfix acts, and rest queries and replies, and it adds a VERSION column to
 * EGAIS_ACT_WRITE_OFF. Each private inner class is a MigrationStep that describes one table to
 * TableBuilder column by column, starting with an auto-increment INTEGER primary key named ID.
 * getSteps lists the steps in a fixed order for the Migration base class. The inner classes are
 * not static, so they can only be created from an instance, as getSteps does.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

public final class EgaisTablesConverter extends Migration {
    /**
     * The only Companion instance, created when the class loads; Companion declares nothing but a
     * private constructor.
     */
    public static final Companion companion = new Companion();

    /**
     * Creates the table of marks for each fix-barcode act position. The position link is a plain
     * NOT NULL integer, and no foreign-key constraint is declared here.
     */
    private final class ActFixBarcodePositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_FIX_BARCODE_POSITION_MARK";
        private final String idColumn = "ID";
        private final String actFixBarcodePositionIdColumn = "ACT_FIX_BARCODE_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void execute(SQLiteDatabase database) {
            // Columns are added in call order, which fixes their order in the created table: ID,
            // then the position ID, then MARK.
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.actFixBarcodePositionIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the positions of a fix-barcode act, each tied to its act by a NOT NULL integer ID.
     */
    private final class ActFixBarcodePositionTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_FIX_BARCODE_POSITION";
        private final String idColumn = "ID";
        private final String identityColumn = "IDENTITY";
        private final String actFixBarcodeIdColumn = "ACT_FIX_BARCODE_ID";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void execute(SQLiteDatabase database) {
            // ACT_FIX_BARCODE_ID is added before IDENTITY, so the table column order differs from
            // the field order above.
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.actFixBarcodeIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the fix-barcode act header table. NOTE is the only column here that may be null.
     */
    private final class ActFixBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_FIX_BARCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String identityColumn = "IDENTITY";
        private final String numberColumn = "NUMBER";
        private final String actDateColumn = "ACT_DATE";
        private final String noteColumn = "NOTE";
        private final String stateColumn = "STATE";

        @Override
        public void execute(SQLiteDatabase database) {
            // Every column except ID is TEXT, including ACT_DATE, so dates are stored as strings.
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.numberColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.actDateColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.noteColumn, "TEXT").setNotNull(false)).addColumn(new ColumnDefinition(this.stateColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Same layout as the fix-barcode mark table, but linked to unfix-barcode positions.
     */
    private final class ActUnfixBarcodePositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK";
        private final String idColumn = "ID";
        private final String actUnfixBarcodePositionIdColumn = "ACT_UNFIX_BARCODE_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.actUnfixBarcodePositionIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Mirror of the fix-barcode position table for unfix acts; again the act ID column precedes
     * IDENTITY.
     */
    private final class ActUnfixBarcodePositionTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_UNFIX_BARCODE_POSITION";
        private final String idColumn = "ID";
        private final String identityColumn = "IDENTITY";
        private final String actUnfixBarcodeIdColumn = "ACT_UNFIX_BARCODE_ID";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.actUnfixBarcodeIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Mirror of the fix-barcode header table for unfix acts, with NOTE likewise the only nullable
     * column.
     */
    private final class ActUnfixBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_UNFIX_BARCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String identityColumn = "IDENTITY";
        private final String numberColumn = "NUMBER";
        private final String actDateColumn = "ACT_DATE";
        private final String noteColumn = "NOTE";
        private final String stateColumn = "STATE";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.numberColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.actDateColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.noteColumn, "TEXT").setNotNull(false)).addColumn(new ColumnDefinition(this.stateColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the table of marks held in stock per document and EGAIS commodity.
     */
    private final class MarkRestTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_MARK_REST";
        private final String idColumn = "ID";
        private final String documentIdColumn = "DOCUMENT_ID";
        private final String egaisCommodityIdColumn = "EGAIS_COMMODITY_ID";
        private final String markColumn = "MARK";

        @Override
        public void execute(SQLiteDatabase database) {
            // MARK is both UNIQUE and NOT NULL, so inserting an existing mark a second time fails
            // on the SQLite constraint.
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.documentIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.egaisCommodityIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").setUnique(true).setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates a table of rest-barcode queries, each with an owner, a parameter name and value, and
     * a date.
     */
    private final class QueryRestBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_QUERY_REST_BCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String paramColumn = "PARAM";
        private final String valueColumn = "VALUE";
        private final String dateColumn = "DATE";

        @Override
        public void execute(SQLiteDatabase database) {
            // DATE is declared TIMESTAMP, which under SQLite's type-affinity rules gets NUMERIC
            // affinity rather than TEXT.
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.paramColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.valueColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.dateColumn, "TIMESTAMP").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the replies to rest-barcode queries; RESTS_DATE is TEXT, unlike the TIMESTAMP date
     * of the query table.
     */
    private final class ReplyRestBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_REPLY_REST_BCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String restsDateColumn = "RESTS_DATE";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.restsDateColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the marks of TTN positions, each with a NOT NULL box number next to the mark.
     */
    private final class TtnPositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_TTN_POSITION_MARK";
        private final String idColumn = "ID";
        private final String ttnPositionIdColumn = "TTN_POSITION_ID";
        private final String boxNumberColumn = "BOX_NUMBER";
        private final String markColumn = "MARK";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.ttnPositionIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.boxNumberColumn, "TEXT").setNotNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Creates the marks of way-bill act positions, linked by a NOT NULL integer position ID.
     */
    private final class WayBillActPositionMarkTableCreator implements MigrationStep {
        private final String tableName = "EGAIS_WAY_BILL_ACT_POSITION_MARK";
        private final String idColumn = "ID";
        private final String wayBillActPositionIdColumn = "WAY_BILL_ACT_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void execute(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").setNotNull(true).setPrimaryKey(true).setAutoIncrement(true)).addColumn(new ColumnDefinition(this.wayBillActPositionIdColumn, "INTEGER").setNotNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").setNotNull(true)).execute(database);
        }
    }

    /**
     * Empty nested holder with a private constructor, so only this class creates it.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected String getVersion() {
        // Version name that DatabaseConverter inserts into its progress message for this
        // migration.
        return "4.7.0";
    }

    @Override
    protected int getVersionCode() {
        // DatabaseConverter continues from this code, which is the key of NoOpConverter.
        return 4007000;
    }

    public EgaisTablesConverter(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        // A fresh list is built on each call, so every call returns new step instances.
        List<MigrationStep> steps = new LinkedList<>();
        steps.add(new TtnPositionMarkTableCreator());
        steps.add(new WayBillActPositionMarkTableCreator());
        // Adds a nullable TEXT column with default "V2" to EGAIS_ACT_WRITE_OFF. No step here
        // creates that table, so it must already exist when this step runs.
        steps.add(new AddColumn("EGAIS_ACT_WRITE_OFF", new ColumnDefinition("VERSION", "TEXT").setNotNull(false).setDefaultValue("V2")));
        steps.add(new QueryRestBarcodeTableCreator());
        steps.add(new ReplyRestBarcodeTableCreator());
        steps.add(new MarkRestTableCreator());
        steps.add(new ActFixBarcodeTableCreator());
        steps.add(new ActUnfixBarcodeTableCreator());
        steps.add(new ActFixBarcodePositionTableCreator());
        steps.add(new ActUnfixBarcodePositionTableCreator());
        steps.add(new ActFixBarcodePositionMarkTableCreator());
        steps.add(new ActUnfixBarcodePositionMarkTableCreator());
        return steps;
    }
}
