/*
 * Refuses every schema change. isSupported returns false, and beforeUpgrade and beforeDowngrade
 * throw UpgradeForbiddenException, which is unchecked and needs no throws clause. execute and
 * checkDowngrade do nothing.
 */
package ru.obvonex.tabletpos.engine.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;

public class ForbiddenUpgradeHandler extends DbUpgradeHandler {

    public ForbiddenUpgradeHandler(Context context, SessionState engine) {
        super(context, engine);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Throwing here stops the upgrade before any migration runs.
        throw new UpgradeForbiddenException();
    }

    @Override
    public void execute() {
        // do nothing
    }

    @Override
    public void beforeDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
        throw new UpgradeForbiddenException();
    }

    @Override
    public void checkDowngrade(SQLiteDatabase db, int oldVersion,
                               int newVersion) throws ConverterException {
        // do nothing
    }
}
