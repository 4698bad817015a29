/*
 * Static helpers for Robolectric UI tests. They walk the path a user takes to the database screen
 * (main menu, service, database), drive the program's start by answering its dialogs, and tap
 * dialogs, lists and file choosers. Every reading helper first drains the main looper with idle(),
 * because started screens and shown dialogs only appear once posted work has run. Dialog helpers
 * act on the latest dialog that ShadowDialog reports. openDb and one read the live "tabletposDB"
 * file directly.
 */
package ru.obvonex.tabletpos.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu, service button, database button: the way a user reaches the database screen. */
final class Screens {
    /**
     * Private, so the class is used only through its static helpers.
     */
    private Screens() {
    }

    static DatabaseActivity databaseScreen() throws InterruptedException {
        return databaseScreenController().get();
    }

    /**
     * Each hop taps a button, takes the intent it started, asserts the target class, launches that
     * screen through StartChain and drains the looper; the controller is returned so callers can
     * drive its lifecycle.
     */
    static ActivityController<DatabaseActivity> databaseScreenController() throws InterruptedException {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        menu.get().findViewById(R.id.button_service).performClick();
        Intent service = next(menu.get());
        assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
        ServiceActivity serviceScreen = StartChain.launch(ServiceActivity.class, service).get();
        idle();
        serviceScreen.findViewById(R.id.button_database).performClick();
        Intent database = next(serviceScreen);
        assertEquals(DatabaseActivity.class.getName(), database.getComponent().getClassName());
        ActivityController<DatabaseActivity> screen = StartChain.launch(DatabaseActivity.class, database);
        idle();
        return screen;
    }

    /**
     * The program's start: the file chooser that asks to save the old database is answered with
     * the storage root and the name, questions with yes, messages are closed, the phone
     * registration answered; the main menu is left shown. Gives the storage root.
     */
    static File startAnsweringYes(String name) throws InterruptedException {
        // Storage is mounted and its root created so the start's file chooser can offer the root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        StartChain.grantLocation();
        ActivityController<StartActivity> start = StartChain.launch(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        InitializationActivity init = StartChain.launch(
                InitializationActivity.class, next(start.get())).get();
        // Answers dialogs for at most 60000 ms.
        long end = System.currentTimeMillis() + 60000;
        // Stops once InitializationActivity starts a screen, finishes, or time runs out; each pass
        // answers at most one dialog, tested in order: file chooser, message with a done button,
        // question with a yes button.
        while (shadowOf(init).peekNextStartedActivity() == null && !init.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_filesystem) != null) {
                pickFile(storage);
                ((EditText) dialog.findViewById(R.id.et_filename)).setText(name);
                click(R.id.btn_ok);
            } else if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_done) != null) {
                click(R.id.button_done);
            } else if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_yes) != null) {
                click(R.id.button_yes);
            }
            // The pause lets work running off the main thread move on before the next pass.
            Thread.sleep(20);
        }
        // The registration screen's intent is fed back with RESULT_OK, which answers the phone
        // registration.
        Intent registration = StartChain.runUntilDone(init, 1000);
        shadowOf(init).receiveResult(registration, Activity.RESULT_OK, null);
        // Pausing and resuming the start screen runs its resume path again once the initialization
        // has ended.
        start.pause().resume();
        idle();
        return storage;
    }

    static Intent next(Activity activity) {
        idle();
        // Robolectric removes the intent from its queue here, so each call returns the next
        // started screen, and a second call on the same start fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), intent);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog was shown or the latest one is already closed.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the row of the list dialog shown last. */
    static void pick(int position) {
        // R.id.list is the list of the plain list dialogs; file choosers use lv_filesystem through
        // the two-argument form.
        pick(R.id.list, position);
    }

    static void pick(int listId, int position) {
        ListView list = dialog().findViewById(listId);
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the file chooser's row of the file (or folder). */
    static void pickFile(File file) {
        // Rows are matched with File.equals, which compares paths, so the file must be given with
        // the same path the chooser lists.
        ListView list = dialog().findViewById(R.id.lv_filesystem);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (file.equals(list.getAdapter().getItem(i))) {
                pick(R.id.lv_filesystem, i);
                return;
            }
        }
        // Reached when no row matched, so a wrong folder or name fails here rather than tapping
        // another row.
        throw new AssertionError("not listed: " + file);
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper until the latest dialog shows the view (background tasks post their end to it). */
    static View waitFor(int id, long timeoutMillis) throws InterruptedException {
        // Polls like startAnsweringYes and returns the first match; a dialog that is not showing
        // counts as no match.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null)
                return view;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog with the view shown");
    }

    static SQLiteDatabase openDb() {
        // Opened read-write without the create flag, so the database must already exist; the
        // caller must close the handle.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("tabletposDB").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // Fails with the query as its message when the result has no row.
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
