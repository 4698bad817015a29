/*
 * Static helpers shared by the exchange tests under Robolectric. open brings up the database,
 * settings and session manager in start order. importText feeds exchange commands to the file
 * importer after the shared header. The rest drive screens by clicking views and pumping the main
 * looper, with Nav moving between screens. await, awaitMessage and answerDialogs all poll the same
 * way: each turn idles the main looper and sleeps 50 ms, until a condition holds, a message shows
 * or time runs out. answerDialogs also fills the dialogs that appear, taking answers from a queue
 * of texts.
 */
package ru.obvonex.tabletpos.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.egais.UtmFileStorage;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Opens the app's database the way the start (Application.onCreate, EngineFacade.start) does. */
final class ExchangeEnv {
    private ExchangeEnv() {}

    /**
     * Keeps the start order: the settings are attached to the engine's settings source after
     * initialize, and the session manager gets both the engine and those settings only after that.
     * Returns the engine it initialized.
     */
    static DaoProvider open(Context context) {
        UtmFileStorage.getInstance().init(context);
        DaoProvider engine = EngineProvider.getEngine();
        engine.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(engine.getSettingsSource());
        SessionManager.getInstance().init(engine, AppSettings.getInstance());
        EventJournal.setResources(context.getResources());
        return engine;
    }

    /** Imports a text in the exchange format (after the file header) as the file exchange reads it. */
    static void importText(Context context, String commands) throws Exception {
        // HEADER from FileExchangeJobTest is prepended, so commands begins at the first command
        // line. The text is read from memory, with a NullPathResolver and null as the second
        // argument of read.
        new FileImporter(context.getResources(),
                new NullPathResolver(), new FirstConverter(),
                new ScopedLogger(OperationType.MANUAL_EXCHANGE, true))
                .read(new BufferedReader(new StringReader(FileExchangeJobTest.HEADER + commands)), null);
    }

    /** The engine facade a screen of the program works with. */
    static EngineFacade engine(Activity screen) throws ReflectiveOperationException {
        // Reads BaseActivity's private engineState field by reflection. A renamed field throws
        // NoSuchFieldException, and a value of another type gives a ClassCastException.
        Field engine = BaseActivity.class.getDeclaredField("engineState");
        engine.setAccessible(true);
        return (EngineFacade) engine.get(screen);
    }

    /** Taps a setting row of the screen (its title and value). */
    static void tap(Activity screen, int id) {
        // The click goes to the child with id root inside the row with the given id. Nav.idle then
        // runs what the click posted, such as a dialog the row opens, before the caller answers
        // it.
        screen.findViewById(id).findViewById(R.id.root).performClick();
        Nav.idle();
    }

    /** From the main menu: cash operations, the session opened and closed (with its close steps), back to the menu. */
    static void openAndCloseSession(ActivityController<?> menu) throws Exception {
        ActivityController<CashOperationsActivity> ops =
                Nav.click(menu, R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        await(() -> AppSettings.getInstance().isSessionOpen(), 20000);
        ops.get().findViewById(R.id.button_close_session).performClick();
        Nav.answer(R.id.button_yes);
        // the last step, the journal's thinning, runs behind a wait dialog
        await(() -> !AppSettings.getInstance().isSessionOpen()
                && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        ops.get().finish();
        Nav.back(ops, menu);
    }

    /** Runs the main looper until done holds. */
    static void await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // done is checked before each idle, so a condition that is already true returns without
        // running the looper. With 20000 ms, at most about 400 turns of 50 ms run before the
        // AssertionError.
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in " + timeoutMillis + " ms");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until a message dialog shows; returns its text. */
    static String awaitMessage(long timeoutMillis) throws InterruptedException {
        // Unlike await, this idles first and then looks. The latest dialog counts only while it is
        // showing and only if it has a tv_message view. A message dialog still showing from before
        // the call is returned again, so a caller expecting a new message dismisses the old one
        // first, as goodsFileIsImportedFromTheServiceMenu does.
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null
                    : (TextView) dialog.findViewById(R.id.tv_message);
            if (text != null)
                return text.getText().toString();
        }
        throw new AssertionError("no message shown");
    }

    /**
     * Runs the main looper until done holds, answering each dialog that shows: value dialogs get
     * the next texts (one a field) and OK, list dialogs the item named by the next text, else their first.
     */
    static void answerDialogs(BooleanSupplier done, long timeoutMillis, String... texts) throws InterruptedException {
        // Texts are consumed from the front; poll and peek give null once they run out.
        Deque<String> queue = new ArrayDeque<>(Arrays.asList(texts));
        // Identity set of dialogs already handled. If the latest dialog is still showing on a
        // later turn, it is skipped instead of being filled again and consuming more texts.
        Set<Dialog> answered = Collections.newSetFromMap(new IdentityHashMap<>());
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean(); Thread.sleep(50)) {
            // The timeout message lists the texts not yet consumed.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done; texts left " + queue);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing() || answered.contains(dialog))
                continue;
            ViewGroup values = (ViewGroup) dialog.findViewById(R.id.values);
            ListView list = (ListView) dialog.findViewById(R.id.list);
            TextView single = (TextView) dialog.findViewById(R.id.edit_value);
            // A dialog with an edit_value field is handled first and takes exactly one text, even
            // if it also has values or a list.
            if (single != null) {
                single.setText(queue.poll());
                answered.add(dialog);
                dialog.findViewById(R.id.button_ok).performClick();
            } else if (values != null) {
                // Each child of values is cast to TextView and gets the next text in order: three
                // children with texts a, b, c left get a, b and c.
                for (int i = 0; i < values.getChildCount(); i++)
                    ((TextView) values.getChildAt(i)).setText(queue.poll());
                answered.add(dialog);
                dialog.findViewById(R.id.button_ok).performClick();
            } else if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                answered.add(dialog);
                int row = 0;
                // Each match consumes its text and moves the head on, so the row clicked is the
                // last match. With no match, row stays 0 and no text is used. Example: items A, B
                // with texts B, C: A fails, B matches and is consumed, and row 1 is clicked.
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    if (String.valueOf(list.getAdapter().getItem(i)).equals(queue.peek())) {
                        row = i;
                        queue.poll();
                    }
                list.performItemClick(null, row, row);
            }
        }
    }
}
