package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.AddColumn;
import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.ColumnDefinition;
import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.MigrationStep;
import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.TableBuilder;

public final class EgaisTablesConverter extends Migration {
    public static final Companion companion = new Companion();

    private final class ActFixBarcodePositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_FIX_BARCODE_POSITION_MARK";
        private final String idColumn = "ID";
        private final String actFixBarcodePositionIdColumn = "ACT_FIX_BARCODE_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.actFixBarcodePositionIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class ActFixBarcodePositionTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_FIX_BARCODE_POSITION";
        private final String idColumn = "ID";
        private final String identityColumn = "IDENTITY";
        private final String actFixBarcodeIdColumn = "ACT_FIX_BARCODE_ID";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.actFixBarcodeIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").notNull(true)).apply(database);
        }
    }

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
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.numberColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.actDateColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.noteColumn, "TEXT").notNull(false)).addColumn(new ColumnDefinition(this.stateColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class ActUnfixBarcodePositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK";
        private final String idColumn = "ID";
        private final String actUnfixBarcodePositionIdColumn = "ACT_UNFIX_BARCODE_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.actUnfixBarcodePositionIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class ActUnfixBarcodePositionTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_ACT_UNFIX_BARCODE_POSITION";
        private final String idColumn = "ID";
        private final String identityColumn = "IDENTITY";
        private final String actUnfixBarcodeIdColumn = "ACT_UNFIX_BARCODE_ID";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.actUnfixBarcodeIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").notNull(true)).apply(database);
        }
    }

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
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.identityColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.numberColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.actDateColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.noteColumn, "TEXT").notNull(false)).addColumn(new ColumnDefinition(this.stateColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class MarkRestTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_MARK_REST";
        private final String idColumn = "ID";
        private final String documentIdColumn = "DOCUMENT_ID";
        private final String egaisCommodityIdColumn = "EGAIS_COMMODITY_ID";
        private final String markColumn = "MARK";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.documentIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.egaisCommodityIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").unique(true).notNull(true)).apply(database);
        }
    }

    private final class QueryRestBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_QUERY_REST_BCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String paramColumn = "PARAM";
        private final String valueColumn = "VALUE";
        private final String dateColumn = "DATE";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.paramColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.valueColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.dateColumn, "TIMESTAMP").notNull(true)).apply(database);
        }
    }

    private final class ReplyRestBarcodeTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_REPLY_REST_BCODE";
        private final String idColumn = "ID";
        private final String ownerColumn = "OWNER";
        private final String restsDateColumn = "RESTS_DATE";
        private final String informBRegIdColumn = "INFORM_B_REG_ID";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.ownerColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.restsDateColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.informBRegIdColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class TtnPositionMarkTableCreator implements MigrationStep {

        private final String tableName = "EGAIS_TTN_POSITION_MARK";
        private final String idColumn = "ID";
        private final String ttnPositionIdColumn = "TTN_POSITION_ID";
        private final String boxNumberColumn = "BOX_NUMBER";
        private final String markColumn = "MARK";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.ttnPositionIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.boxNumberColumn, "TEXT").notNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    private final class WayBillActPositionMarkTableCreator implements MigrationStep {
        private final String tableName = "EGAIS_WAY_BILL_ACT_POSITION_MARK";
        private final String idColumn = "ID";
        private final String wayBillActPositionIdColumn = "WAY_BILL_ACT_POSITION_ID";
        private final String markColumn = "MARK";

        @Override
        public void apply(SQLiteDatabase database) {
            new TableBuilder(this.tableName).addColumn(new ColumnDefinition(this.idColumn, "INTEGER").notNull(true).primaryKey(true).autoIncrement(true)).addColumn(new ColumnDefinition(this.wayBillActPositionIdColumn, "INTEGER").notNull(true)).addColumn(new ColumnDefinition(this.markColumn, "TEXT").notNull(true)).apply(database);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected String getVersion() {
        return "4.7.0";
    }

    @Override
    protected int getVersionCode() {
        return 4007000;
    }

    public EgaisTablesConverter(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> steps = new LinkedList<>();
        steps.add(new TtnPositionMarkTableCreator());
        steps.add(new WayBillActPositionMarkTableCreator());
        steps.add(new AddColumn("EGAIS_ACT_WRITE_OFF", new ColumnDefinition("VERSION", "TEXT").notNull(false).defaultValue("V2")));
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
