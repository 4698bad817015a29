/*
 * Drives the balance screen's e-mail export from the main menu under Robolectric and checks the
 * activity start it ends in. The test clicks through the commodity operations screen to the
 * balance screen, names the report in the send dialog and presses e-mail. It then runs the main
 * looper until an activity start is recorded or a minute passes. Last it checks that the chooser
 * wraps a mail intent whose stream is a content address of the cached file provider, that the
 * provider's query reports the file's name, and that the file in the cache folder is not empty.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

import java.io.File;

/**
 * The goods list of the balance screen is sent by e-mail: the report is written to the
 * cache folder and handed to the mail chooser as a content:// address of the app's file provider,
 * which serves the file read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExportJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before its only test, not before each test.
        StartChain.startSignIn();
    }

    @Test
    public void goodsListGoesToTheMailChooserThroughTheFileProvider() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        menu.get().findViewById(R.id.button_commodities_operations).performClick();
        // Robolectric records a started activity without launching it, so the intent the click
        // recorded is taken from the shadow and passed to StartChain.launch with its activity
        // class.
        Activity operations = StartChain.launch(CommoditiesOperationsActivity.class, shadowOf(menu.get()).getNextStartedActivity()).get();
        operations.findViewById(R.id.button_database).performClick();
        Activity balance = StartChain.launch(BalanceDatabaseActivity.class, shadowOf(operations).getNextStartedActivity()).get();

        balance.findViewById(R.id.button_send).performClick();
        // The send button shows a dialog; getLatestDialog returns the one shown most recently,
        // which holds the file-name field and the e-mail button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("goods");
        dialog.findViewById(R.id.button_email).performClick();
        // The e-mail export ends later than the click, so the loop idles the main looper every 50
        // ms until a start is recorded or 60 s pass; peek leaves the intent in place for
        // getNextStartedActivity below, which returns null after a timeout and fails the next
        // line.
        for (long end = System.currentTimeMillis() + 60000; shadowOf(balance).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(balance).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT, and its EXTRA_STREAM holds
        // the report's address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The prefix checks the provider's authority and that the file name starts with "goods"
        // typed in the dialog, then a dot.
        assertTrue(uri.toString(), uri.toString().startsWith("content://ru.obvonex.tabletpos.cachedfileprovider/goods."));
        // A query with no projection must give one row whose display name equals the address's
        // last segment, the bare file name.
        try (Cursor c = balance.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(uri.getLastPathSegment(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        // File.length gives 0 for a missing file, so this checks both that the report sits in the
        // cache folder under that name and that it has content.
        assertTrue(new File(balance.getCacheDir(), uri.getLastPathSegment()).length() > 0);
    }
}
