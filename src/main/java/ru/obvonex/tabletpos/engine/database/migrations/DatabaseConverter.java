/*
 * Upgrades an SQLite database by chaining migrations. A SparseArray maps each starting version
 * code to the Migration that moves the schema forward from it. upgrade looks up the current code,
 * runs that migration's convert2, and continues from the code the migration reports. Progress
 * messages go to the ActionExecutor at the start and before each migration. The constructor fills
 * the map once, so upgrade can run on any instance, and a chain that ends anywhere other than the
 * requested version raises ConverterException.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.task.ActionExecutor;

public class DatabaseConverter {
    private final Resources resources;
    /**
     * Receives the human-readable progress messages that upgrade shows while it works.
     */
    private ActionExecutor progressListener;
    /**
     * Maps a starting version code to its migration; SparseArray gives int keys without boxing.
     */
    private SparseArray<Migration> converters;

    public DatabaseConverter(Context context, ActionExecutor progressListener) {
        resources = context.getResources();
        this.progressListener = progressListener;

        converters = new SparseArray<Migration>();
        registerConverters(context);
    }

    // keyed by the version code each converter upgrades from
    private void registerConverters(Context context) {
        // Each key must equal the getVersionCode of the migration registered for the step before
        // it, or upgrade stops early. For example, JournalMeasuresConverter reports 1000001, which
        // is the key of UsersPasswordHashConverter, which reports 1000002, the next key. Putting
        // the same key twice keeps only the later migration.
        converters.put(1, new JournalMeasuresConverter(context));
        converters.put(1000001, new UsersPasswordHashConverter(context));
        converters.put(1000002, new MigrationTo110(context));
        converters.put(1001000, new MigrationTo120(context));
        converters.put(1002000, new MigrationTo121(context));
        converters.put(1002001, new MigrationTo122(context));
        converters.put(1002002, new InitialSchemaMigration2(context));
        converters.put(1002003, new RevaluationMigration(context));
        converters.put(1003000, new MigrationV1_3_1(context));
        converters.put(1003001, new MigrationV1_3_2(context));
        converters.put(1003002, new MigrationV2_0_0(context));
        converters.put(2000000, new MigrationV2_0_1(context));
        converters.put(2000001, new MigrationV2_1_0(context));
        converters.put(2001000, new MigrationV2_1_1(context));
        converters.put(2001001, new MigrationV2_1_2(context));
        converters.put(2001002, new Migration220(context));
        converters.put(2002000, new Upgrade230(context));
        converters.put(2003000, new Migration231(context));
        converters.put(2003001, new DatabaseMigrations(context));
        converters.put(3000000, new Migration301(context));
        converters.put(3000001, new Migration400(context));
        converters.put(4000000, new Migration401(context));
        converters.put(4000001, new Migration410(context));
        converters.put(4001000, new Migration411(context));
        converters.put(4001001, new Migration412(context));
        converters.put(4001002, new Migration413(context));
        converters.put(4001003, new Migration420(context));
        converters.put(4002000, new Migration422(context));
        converters.put(4002002, new Migration423(context));
        converters.put(4002003, new Migration424(context));
        converters.put(4002004, new Migration425(context));
        converters.put(4002005, new Migration426(context));
        converters.put(4002006, new Migration427(context));
        converters.put(4002007, new InitialSchemaMigration(context));
        converters.put(4003000, new ResetUtmErrorStatusMigration(context));
        converters.put(4003001, new NoOpMigration432(context));
        converters.put(4003002, new NoOpMigration435(context));
        converters.put(4003005, new TransactionCleanupMigration(context));
        converters.put(4003006, new FprintTransactionCleanupMigration(context));
        converters.put(4003007, new RegisterPositionMigration(context));
        converters.put(4003008, new EgaisSchemaMigration(context));
        converters.put(4004000, new IndexMarkMigration(context));
        converters.put(4004001, new EmptyMigration44(context));
        converters.put(4004002, new TaxTablesMigration(context));
        converters.put(4005000, new WayBillEventsMigration(context));
        converters.put(4005001, new EmptyMigration46(context));
        // EgaisTablesConverter reports 4007000, which links it to the entry below.
        converters.put(4006000, new EgaisTablesConverter(context));
        // NoOpConverter reports 4008000, which is not a key, so a full chain ends at 4008000.
        converters.put(4007000, new NoOpConverter(context));
    }

    /**
     * Walks the chain from oldVersion and requires that it ends exactly at newVersion. Trace:
     * oldVersion 4006000 runs EgaisTablesConverter (→4007000), then NoOpConverter (→4008000), and
     * the loop exits; with newVersion 4008000 no exception follows. If oldVersion equals
     * newVersion and is not a key, nothing runs and nothing is thrown.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            throws ConverterException {
        // Shown once before any migration runs, even when no migration matches.
        progressListener.showMessage(resources.getString(R.string.tabletpos_converter_db_convert));

        // The loop runs while the current code has a registered migration. A migration that
        // reported its own key would repeat forever, so each must report a different code.
        while (converters.indexOfKey(oldVersion) >= 0) {
            Migration migration = converters.get(oldVersion);
            // The message is formatted with the migration's version name, such as "4.7.0".
            progressListener.showMessage(
                    resources.getString(R.string.tabletpos_converter_db_convert_to_version,
                            migration.getVersion()));
            // Any exception from convert2 propagates out of upgrade and leaves the later
            // migrations unrun.
            migration.convert2(db);
            // Moves on from the code the migration reports, not from the next key in the array.
            oldVersion = migration.getVersionCode();
        }

        // This catches a chain that stops short of newVersion and one that runs past it.
        if (oldVersion != newVersion) {
            throw new ConverterException(
                    resources.getString(R.string.tabletpos_converter_there_is_no_converter));
        }
    }
}
