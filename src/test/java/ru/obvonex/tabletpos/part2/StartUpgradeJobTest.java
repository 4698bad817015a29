package ru.obvonex.tabletpos.part2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the program started on a database of version 1.1.0 upgrades it through the whole chain to 4.8.0. */
@RunWith(RobolectricTestRunner.class)
public class StartUpgradeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void startUpgradesADatabaseOfVersion110() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("tabletposDB");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        SqlHelper.executeScript(app, R.raw.tabletpos_db_1_1_0, old);
        old.execSQL("INSERT INTO COMMODITY (ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, MEASURE_ID) "
                + "VALUES (3, '3', '3', 'Хлеб', 'ХЛЕБ', 1, 0, 1)");
        old.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES ('exchangeDateFormat', 'dd.MM.yyyy')");
        old.execSQL("INSERT INTO DOCUMENTS (ID, NUMBER, OPEN_DATE, STATE, OPEN_USER_CODE, SESSION_NUMBER, TYPE) "
                + "VALUES (1, 1, '2015-01-01 10:00:00', 1, '1', 1, 'OPEN_SESSION')");
        old.setVersion(1001000);
        old.close();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        StartChain.grantLocation();
        ActivityController<StartActivity> start = StartChain.launch(StartActivity.class, new Intent(app, StartActivity.class));
        InitializationActivity init = StartChain.launch(InitializationActivity.class, Screens.next(start.get())).get();
        // before the upgrade the user is asked to save the old database
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(init).peekNextStartedActivity() == null && !init.isFinishing() && System.currentTimeMillis() < end) {
            Screens.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_filesystem) != null) {
                Screens.pickFile(storage);
                ((EditText) dialog.findViewById(R.id.et_filename)).setText("tabletposDB_1_1.db");
                Screens.click(R.id.btn_ok);
            }
            Thread.sleep(20);
        }
        Intent registration = StartChain.runUntilDone(init, 1000);
        shadowOf(init).receiveResult(registration, Activity.RESULT_OK, null);
        start.pause().resume();
        Screens.idle();

        assertTrue(new File(storage, "tabletposDB_1_1.db").isFile());

        assertNotNull(SessionManager.getInstance().getCurrent());
        SQLiteDatabase db = Screens.openDb();
        assertEquals(4008000, db.getVersion());
        assertEquals("Хлеб|NORMAL", Screens.one(db, "SELECT NAME || '|' || TYPE FROM COMMODITY WHERE CODE = '3'"));
        assertEquals("astuExchangeDateFormat", Screens.one(db, "SELECT NAME FROM SETTINGS WHERE VALUE = 'dd.MM.yyyy'"));
        assertEquals(36, Screens.one(db, "SELECT UUID FROM DOCUMENTS WHERE ID = 1").length());
        assertEquals("1", Screens.one(db, "SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1 AND RIGHT = 'SERVICE_DATABASE'"));
        db.close();
    }
}
