package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.MigrationStep;
import ru.obvonex.tabletpos.engine.database.sqlite.migrations.steps.UpdateQuery;

/**
 * Moves the database to 1.2.1 by renaming two setting keys.
 */
public class MigrationTo121 extends Migration {

    public MigrationTo121(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList<>();

        // The rows are renamed in place, so their stored values survive. If the old name is
        // absent, nothing changes.
        result.add(new UpdateQuery("SETTINGS")
                .set("NAME", "named_param__exchv_p_exchangeDateFormat")
                .where("NAME = ?", new String[]{"named_param__sys_st_exchangeDateFormat"}));
        result.add(new UpdateQuery("SETTINGS")
                .set("NAME", "named_param__exchv_p_exchangeDecimalFormat")
                .where("NAME = ?", new String[]{"named_param__sys_st_exchangeDecimalFormat"}));

        return result;
    }

    @Override
    protected String getVersion() {
        return "1.2.1";
    }

    @Override
    protected int getVersionCode() {
        // 1.2.1 gives 1002001, using the same encoding as the other versions.
        return 1002001;
    }
}
