package ru.obvonex.tabletpos.part5;

import android.content.Context;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.session.SessionManager;

/** Opens the app's database the way the start (Application.onCreate, EngineFacade.start) does. */
final class Part5Env {
    private Part5Env() {}

    static DaoProvider open(Context context) {
        ru.obvonex.tabletpos.engine.egais.UtmFileStorage.getInstance().init(context);
        DaoProvider engine = EngineProvider.getEngine();
        engine.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(engine.getSettingsSource());
        SessionManager.getInstance().init(engine, AppSettings.getInstance());
        ru.obvonex.tabletpos.engine.EventJournal.setResources(context.getResources());
        return engine;
    }

    /** Imports a text in the exchange format (after the file header) as the file exchange reads it. */
    static void importText(Context context, String commands) throws Exception {
        new ru.obvonex.tabletpos.engine.exchange.importing.FileImporter(context.getResources(),
                new ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver(), new ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter(),
                new ru.obvonex.tabletpos.engine.ScopedLogger(ru.obvonex.tabletpos.engine.model2.OperationType.MANUAL_EXCHANGE, true))
                .read(new java.io.BufferedReader(new java.io.StringReader(FileExchangeJobTest.HEADER + commands)), null);
    }

    /** The engine facade a screen of the program works with. */
    static ru.obvonex.tabletpos.engine.EngineFacade engine(android.app.Activity screen) throws ReflectiveOperationException {
        java.lang.reflect.Field engine = ru.obvonex.tabletpos.ui.screen.base.BaseActivity.class.getDeclaredField("engineState");
        engine.setAccessible(true);
        return (ru.obvonex.tabletpos.engine.EngineFacade) engine.get(screen);
    }

    /** Taps the row of the settings list with this title and opens its screen. */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> settingsItem(
            org.robolectric.android.controller.ActivityController<?> settings, int title, Class<T> screen) {
        android.widget.ListView items = (android.widget.ListView) settings.get().findViewById(ru.obvonex.tabletpos.R.id.list_menu);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.View row = items.getAdapter().getView(i, null, items);
            if (settings.get().getString(title).equals(((android.widget.TextView) row.findViewById(ru.obvonex.tabletpos.R.id.text)).getText().toString()))
                items.performItemClick(row, i, i);
        }
        return ru.obvonex.tabletpos.part6a.Nav.open(settings, screen);
    }

    /** Taps a setting row of the screen (its title and value). */
    static void tap(android.app.Activity screen, int id) {
        screen.findViewById(id).findViewById(ru.obvonex.tabletpos.R.id.root).performClick();
        ru.obvonex.tabletpos.part6a.Nav.idle();
    }

    /** From the main menu: cash operations, the session opened and closed (with its close steps), back to the menu. */
    static void openAndCloseSession(org.robolectric.android.controller.ActivityController<?> menu) throws Exception {
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.screen.CashOperationsActivity> ops =
                ru.obvonex.tabletpos.part6a.Nav.click(menu, ru.obvonex.tabletpos.R.id.button_cash_operations, ru.obvonex.tabletpos.ui.screen.CashOperationsActivity.class);
        ops.get().findViewById(ru.obvonex.tabletpos.R.id.button_open_session).performClick();
        await(() -> ru.obvonex.tabletpos.engine.AppSettings.getInstance().isSessionOpen(), 20000);
        ops.get().findViewById(ru.obvonex.tabletpos.R.id.button_close_session).performClick();
        ru.obvonex.tabletpos.part6a.Nav.answer(ru.obvonex.tabletpos.R.id.button_yes);
        // the last step, the journal's thinning, runs behind a wait dialog
        await(() -> !ru.obvonex.tabletpos.engine.AppSettings.getInstance().isSessionOpen()
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 20000);
        ops.get().finish();
        ru.obvonex.tabletpos.part6a.Nav.back(ops, menu);
    }

    /** Runs the main looper until done holds. */
    static void await(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in " + timeoutMillis + " ms");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until a message dialog shows; returns its text. */
    static String awaitMessage(long timeoutMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.TextView text = dialog == null || !dialog.isShowing() ? null
                    : (android.widget.TextView) dialog.findViewById(ru.obvonex.tabletpos.R.id.tv_message);
            if (text != null)
                return text.getText().toString();
        }
        throw new AssertionError("no message shown");
    }

    /**
     * Runs the main looper until done holds, answering each dialog that shows: value dialogs get
     * the next texts (one a field) and OK, list dialogs the item named by the next text, else their first.
     */
    static void answerDialogs(java.util.function.BooleanSupplier done, long timeoutMillis, String... texts) throws InterruptedException {
        java.util.Deque<String> queue = new java.util.ArrayDeque<>(java.util.Arrays.asList(texts));
        java.util.Set<android.app.Dialog> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done; texts left " + queue);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing() || answered.contains(dialog))
                continue;
            android.view.ViewGroup values = (android.view.ViewGroup) dialog.findViewById(ru.obvonex.tabletpos.R.id.values);
            android.widget.ListView list = (android.widget.ListView) dialog.findViewById(ru.obvonex.tabletpos.R.id.list);
            android.widget.TextView single = (android.widget.TextView) dialog.findViewById(ru.obvonex.tabletpos.R.id.edit_value);
            if (single != null) {
                single.setText(queue.poll());
                answered.add(dialog);
                dialog.findViewById(ru.obvonex.tabletpos.R.id.button_ok).performClick();
            } else if (values != null) {
                for (int i = 0; i < values.getChildCount(); i++)
                    ((android.widget.TextView) values.getChildAt(i)).setText(queue.poll());
                answered.add(dialog);
                dialog.findViewById(ru.obvonex.tabletpos.R.id.button_ok).performClick();
            } else if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                answered.add(dialog);
                int row = 0;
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
