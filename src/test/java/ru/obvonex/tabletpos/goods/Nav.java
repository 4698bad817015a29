package ru.obvonex.tabletpos.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.AcceptActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptConfirmationActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.screen.DocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Steps through the screens as a user does: a click, then the screen it starts, then back. */
public final class Nav {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks view id and launches the screen it starts. */
    public static <T extends Activity> ActivityController<T> click(ActivityController<?> from, int id, Class<T> expected) {
        from.get().findViewById(id).performClick();
        idle();
        return open(from, expected);
    }

    /** Launches the screen started last, checking its class; the caller is paused under it. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> expected) {
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        if (next == null)
            throw new AssertionError(from.get().getClass().getSimpleName() + " started nothing");
        if (!expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("started " + next.getComponent().getClassName());
        from.pause();
        ActivityController<T> c = StartChain.launch(expected, next);
        idle();
        return c;
    }

    /** Picks a menu item as the action bar would. */
    public static void menu(ActivityController<?> activity, int id) {
        shadowOf(activity.get()).clickMenuItem(id);
        idle();
    }

    /** The finished screen's result goes back to the one under it, which resumes. */
    public static void back(ActivityController<?> from, ActivityController<?> to) {
        Activity done = from.get();
        shadowOf(to.get()).receiveResult(new Intent(done, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        from.pause();
        to.resume();
        idle();
    }

    /** Runs the main looper for a while, so that a screen's background loading ends. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        idle();
    }

    /** Runs the main looper while background tasks work, until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        idle();
    }

    /** Runs the main looper while background tasks work, until the activity finishes. */
    public static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Taps an input field: it takes the focus the keypad types into (Robolectric keeps getCurrentFocus apart). */
    public static void focus(ActivityController<?> activity, int id) {
        View view = activity.get().findViewById(id);
        view.requestFocus();
        shadowOf(activity.get()).setCurrentFocus(view);
    }

    /** Presses the screen keypad's digit and dot keys. */
    public static void type(Activity activity, String digits) {
        int[] ids = {R.id.button_digit_0, R.id.button_digit_1, R.id.button_digit_2,
                R.id.button_digit_3, R.id.button_digit_4, R.id.button_digit_5,
                R.id.button_digit_6, R.id.button_digit_7, R.id.button_digit_8,
                R.id.button_digit_9};
        for (char c : digits.toCharArray())
            activity.findViewById(c == '.' ? R.id.button_dot : ids[c - '0']).performClick();
        idle();
    }

    /** A commodity put straight into the catalogue, as an import would. */
    public static void commodity(String code, String caption, String price) throws Exception {
        commodity(code, caption, price, null);
    }

    /** The same, with a margin rate. */
    public static void commodity(String code, String caption, String price, Rate rate) throws Exception {
        CommodityManager.insert(new Commodity(null, code, caption, null, false, false,
                ItemLookup.findById(1L), new BigDecimal(price), BigDecimal.ZERO, BigDecimal.ZERO,
                null, rate, null, -1, null, CommodityType.NORMAL, null, null, null, false, "", ""),
                new String[0], new String[0], false);
    }

    /** Sends the report by e-mail and returns the file that the mail chooser is handed. */
    public static String exported(Activity report) throws Exception {
        report.findViewById(R.id.button_send).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("report");
        dialog.findViewById(R.id.button_email).performClick();
        until(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        return new String(Files.readAllBytes(new File(report.getCacheDir(), uri.getLastPathSegment()).toPath()), "UTF-8");
    }

    /** From the (resumed) main menu, opens the documents journal and in it the first document of the type. */
    public static ActivityController<ViewDocumentActivity> openInJournal(ActivityController<?> menu,
            DocType type) {
        ActivityController<ReportsActivity> reports = click(menu, R.id.button_reports,
                ReportsActivity.class);
        ActivityController<DocumentsJournalActivity> journal = click(reports,
                R.id.button_documents_journal, DocumentsJournalActivity.class);
        ListView list = (ListView) journal.get().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (type.toString().equals(((TextView) row.findViewById(R.id.type)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle();
                return open(journal, ViewDocumentActivity.class);
            }
        }
        throw new AssertionError("no " + type + " in the documents journal");
    }

    /** The texts the screen's list rows show, a line a row, for checking a document's transactions. */
    public static String rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return b.toString();
    }

    /** The visible texts of a view and its children, each followed by '|'. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Answers the dialog shown last by clicking its button. */
    public static void answer(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Picks the commodity in the list the navigator opens. */
    public static void pick(ActivityController<?> operation, int row) {
        ActivityController<CommodityListActivity> list = click(operation, R.id.navigator, CommodityListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.commodity_list);
        rows.performItemClick(rows.getChildAt(row), row, 0);
        idle();
        back(list, operation);
    }

    public static void enterAndStart(ActivityController<?> operation) {
        operation.get().findViewById(R.id.button_function_3).performClick();
        operation.get().findViewById(R.id.button_function_4).performClick();
        idle();
    }

    /** Accepts 10 of the first commodity at 30.00 and confirms the document. */
    public static ActivityController<AcceptConfirmationActivity> accept(ActivityController<AcceptActivity> accept) {
        pick(accept, 0);
        focus(accept, R.id.edit_price_in);
        type(accept.get(), "30");
        focus(accept, R.id.edit_quantity);
        type(accept.get(), "10");
        enterAndStart(accept);
        ActivityController<AcceptConfirmationActivity> confirm = open(accept, AcceptConfirmationActivity.class);
        confirm.get().findViewById(R.id.button_done).performClick();
        idle();
        return confirm;
    }

    /** Scans the code with the camera scan intent (volume-up key). */
    public static void scan(Activity screen, String code) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    private Nav() {
    }
}
