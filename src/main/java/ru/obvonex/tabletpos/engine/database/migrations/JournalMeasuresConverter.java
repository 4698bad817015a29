/*
 * Migration from version code 1 to 1000001, named "1.0.1". It adds a TYPE column to JOURNAL and
 * renames six MEASURES captions by dropping their trailing dot or shortening them. It then sets
 * zero precision on "ед", adds an ORDER_BY column filled from each row's ID, and inserts a "км"
 * measure linked to the newest JOURNAL row. The steps depend on their order, because later steps
 * match values and columns that earlier ones create.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

public class JournalMeasuresConverter extends Migration {
    public JournalMeasuresConverter(Context context) {
        super(context);
    }

    @Override protected List<MigrationStep> getSteps() {
        List<MigrationStep> steps = new LinkedList<>();
        // TYPE is added as TEXT with an empty-string literal given as its default.
        steps.add(new AddColumn("JOURNAL", "TYPE", "TEXT", true, "''"));

        // Each rename matches the old caption exactly and is declared to expect one matching row.
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "шт")
                .setWhere("CAPTION = ?", new String[] { "шт." }).setExpectedRows(1));
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "м2")
                .setWhere("CAPTION = ?", new String[] { "м.кв." }).setExpectedRows(1));
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "м3")
                .setWhere("CAPTION = ?", new String[] { "м.куб." }).setExpectedRows(1));
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "компл")
                .setWhere("CAPTION = ?", new String[] { "компл." }).setExpectedRows(1));
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "упак")
                .setWhere("CAPTION = ?", new String[] { "упак." }).setExpectedRows(1));
        steps.add(new UpdateQuery("MEASURES").put("CAPTION", "ед")
                .setWhere("CAPTION = ?", new String[] { "ед." }).setExpectedRows(1));
        // Must follow the rename above, because it matches the new caption "ед" rather than "ед.".
        steps.add(new UpdateQuery("MEASURES").put("PRECISION", 0)
                .setWhere("CAPTION = ?", new String[] { "ед" }).setExpectedRows(1));
        // ORDER_BY has to exist before the UPDATE below and the insert that sets it.
        steps.add(new AddColumn("MEASURES", "ORDER_BY", "INTEGER", true, "0"));
        // Spaces the existing rows by tens; for example, IDs 4 and 5 get 40 and 50, which leaves
        // room between them.
        steps.add(new RawSqlStatement("UPDATE MEASURES SET ORDER_BY = ID * 10"));
        // ORDER_BY 45 places the new "км" row between the rows ordered 40 and 50. JOURNAL_ID is
        // filled in at execution time.
        steps.add(new JournalIdInsertion("MEASURES").put("ACTIVE", "1")
                .put("CAPTION", "км")
                .put("PRECISION", 3)
                .put("ORDER_BY", 45));

        return steps;
    }

    @Override protected String getVersion() {
        return "1.0.1";
    }

    @Override protected int getVersionCode() {
        return 1000001;
    }

    // Inserts a row linked to the latest journal record
    private static class JournalIdInsertion extends InsertQuery {
        /**
         * The table is passed to InsertQuery; the columns come from the put calls in getSteps.
         */
        public JournalIdInsertion(String table) {
            super(table);
        }

        /**
         * Looks up the highest JOURNAL ID just before inserting, adds it as JOURNAL_ID, and lets
         * InsertQuery write the row.
         */
        @Override public void execute(SQLiteDatabase db) throws ConverterException {
            Log.d("TabletPOS", "call " + this.getClass().toString() + ".execute");
            // -1 marks that no row was read, and it is checked after the cursor closes.
            long id = -1;
            // MAX without GROUP BY yields one result row, read by the column alias ID.
            Cursor c = db.rawQuery("select MAX(ID) as ID from JOURNAL", new String[] {});
            try {
                if (c.moveToFirst()) {
                    int columnID = c.getColumnIndex("ID");
                    id = c.getLong(columnID);
                }
            } finally {
                // Closed in finally so that the cursor is released even if reading throws.
                c.close();
            }
            // Stops the migration with a ConverterException instead of inserting a row without a
            // journal link.
            if(id == -1) {
                throw new ConverterException("Ошибка запроса записи журнала");
            }
            // Must be set before super.execute, which inserts the collected values.
            values.put("JOURNAL_ID", id);
            super.execute(db);
        }
    }
}
