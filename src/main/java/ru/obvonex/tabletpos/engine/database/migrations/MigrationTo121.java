/*
 * Moves the database to 1.2.1 by renaming two SETTINGS keys, the exchange date and decimal format
 * entries, from the named_param__sys_st_ prefix to named_param__exchv_p_. Only NAME changes, so
 * the stored values are kept, and a key that is absent simply matches no row.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

public class MigrationTo121 extends Migration {

    public MigrationTo121(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList<>();

        result.add(new UpdateQuery("SETTINGS")
                .put("NAME", "named_param__exchv_p_exchangeDateFormat")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_exchangeDateFormat"}));
        result.add(new UpdateQuery("SETTINGS")
                .put("NAME", "named_param__exchv_p_exchangeDecimalFormat")
                .setWhere("NAME = ?", new String[]{"named_param__sys_st_exchangeDecimalFormat"}));

        return result;
    }

    @Override
    protected String getVersion() {
        return "1.2.1";
    }

    @Override
    protected int getVersionCode() {
        // 1.2.1 packs to 1*1000000 + 2*1000 + 1 = 1002001.
        return 1002001;
    }
}
