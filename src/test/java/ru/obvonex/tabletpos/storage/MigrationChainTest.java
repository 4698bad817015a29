/*
 * Reads DatabaseConverter's private map of steps, keyed by the version each step upgrades from,
 * and checks that the steps form one chain. Each step must raise the version, lead to a version
 * that has its own step, and end at 4008000 exactly once. A second test upgrades an empty
 * in-memory database from 1500000, for which no step is registered, and expects a
 * ConverterException carrying the app's "no converter" text.
 */
package ru.obvonex.tabletpos.storage;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;
import ru.obvonex.tabletpos.engine.database.migrations.DatabaseConverter;
import ru.obvonex.tabletpos.engine.database.migrations.Migration;
import ru.obvonex.tabletpos.engine.task.ActionExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The converter's chain: every step leads up to the next registered one and ends at 4.8.0; an unknown version is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationChainTest {

    @Test
    public void everyStepLeadsToTheNextUpToTheCurrentVersion() throws Exception {
        // The action executor is not needed to build the converter and read its steps, so null is
        // passed.
        DatabaseConverter converter = new DatabaseConverter(RuntimeEnvironment.getApplication(), null);
        Field field = DatabaseConverter.class.getDeclaredField("converters");
        field.setAccessible(true);
        SparseArray<?> converters = (SparseArray<?>) field.get(converter);
        Method versionCode = Migration.class.getDeclaredMethod("getVersionCode");
        versionCode.setAccessible(true);
        int ends = 0;
        for (int i = 0; i < converters.size(); i++) {
            int from = converters.keyAt(i);
            // The target version comes from the private getVersionCode of each registered step.
            int to = (Integer) versionCode.invoke(converters.valueAt(i));
            assertTrue(from + " -> " + to, to > from);
            // 4008000 is 4.8.0 written as major × 1000000 + minor × 1000 + patch; each step that
            // stops short of it must lead to a version that is itself a key.
            if (to == 4008000)
                ends++;
            else
                assertTrue("no step from " + to, converters.indexOfKey(to) >= 0);
        }
        // Exactly one step ending at 4008000 means the chain has a single end.
        assertEquals(1, ends);
    }

    @Test
    public void aVersionWithoutAStepIsRefused() {
        // SQLiteDatabase.create(null) opens an in-memory database, so nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            // Overriding showMessage with an empty body makes the upgrade's messages do nothing.
            new DatabaseConverter(RuntimeEnvironment.getApplication(), new ActionExecutor(null, null) {
                @Override
                public void showMessage(String text) {
                }
            }).upgrade(db, 1500000, 4008000);
            // Reaching this line means the upgrade from 1500000 returned normally, which fails the
            // test.
            fail();
        } catch (ConverterException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(
                    R.string.tabletpos_converter_there_is_no_converter), e.getMessage());
        } finally {
            db.close();
        }
    }
}
