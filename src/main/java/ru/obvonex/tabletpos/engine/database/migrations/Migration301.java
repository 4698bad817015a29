/*
 * Registers the 3.0.1 migration, whose single step removes payment settings rows from SETTINGS.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.DeleteQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class Migration301 extends Migration {

    public Migration301(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        LinkedList<MigrationStep> steps = new LinkedList<>();
        steps.add(new ClearPaymentSettings());
        return steps;
    }

    @Override
    protected String getVersion() {
        return "3.0.1";
    }

    @Override
    protected int getVersionCode() {
        // Same packing as the other versions: 3*1000000 + 0*1000 + 1.
        return 3000001;
    }

    /**
     * Runs two deletes on the given database, and a delete that matches no rows changes nothing.
     * The payment system type row is removed only when both its name and its value match the given
     * pair. The terminal number row is removed whatever its value.
     */
    private static class ClearPaymentSettings implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // удаляем настройку типа платёжной системы, если это ИНПАС
            new DeleteQuery("SETTINGS").setWhere("NAME = ? and VALUE = ?",
                    new String[]{"paymentSystemType", "INPAS"}).execute(db);
            // удаляем номер терминала
            new DeleteQuery("SETTINGS").setWhere("NAME = ?",
                    new String[]{"paymentTerminalNumber"}).execute(db);
        }
    }
}
