package ru.obvonex.tabletpos.part3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.part1a.StartChain;

/** Steps through the part-3 screens as a user does: a click, the screen it starts, its result back. */
public final class Screens {

    private static final java.util.Map<Activity, Integer> requests = new java.util.IdentityHashMap<>();

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (printing, the action chain) finishes. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (background work done), failing after 10 s. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done in time");
            idle();
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> ActivityController<T> click(ActivityController<?> from, int id, Class<T> expected) {
        from.get().findViewById(id).performClick();
        idle();
        return open(from, expected);
    }

    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> expected) {
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(from.get()).peekNextStartedActivityForResult();
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        if (next == null)
            throw new AssertionError(from.get().getClass().getSimpleName() + " started nothing");
        if (!expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("started " + next.getComponent().getClassName());
        from.pause();
        ActivityController<T> c = StartChain.launch(expected, next);
        if (forResult != null) requests.put(c.get(), forResult.requestCode);
        idle();
        return c;
    }

    /** The finished screen's result goes back, under its request code, to the one under it, which resumes. */
    public static void back(ActivityController<?> from, ActivityController<?> to) throws Exception {
        Activity done = from.get();
        java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(to.get(), requests.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        from.pause();
        to.resume();
        idle();
    }

    /** A commodity in the catalogue with its stock, as an import would leave it (the model keeps the sale price as quantity, the stock as discount). */
    public static void commodity(String code, String caption, String price, String stock) throws Exception {
        ru.obvonex.tabletpos.engine.CommodityManager.insert(new ru.obvonex.tabletpos.engine.catalog.Commodity(null, code, caption, null, false, false,
                ru.obvonex.tabletpos.engine.ItemLookup.findById(1L), new BigDecimal(price), BigDecimal.ZERO, new BigDecimal(stock),
                null, null, null, -1, null, ru.obvonex.tabletpos.engine.catalog.CommodityType.NORMAL, null, null, null, false, "", ""),
                new String[0], new String[0], false);
    }

    /** The session state the screens share (injected into every screen). */
    public static ru.obvonex.tabletpos.engine.SessionState session(Activity screen) throws Exception {
        java.lang.reflect.Field f = ru.obvonex.tabletpos.ui.screen.base.BaseActivity.class.getDeclaredField("sessionManager");
        f.setAccessible(true);
        return (ru.obvonex.tabletpos.engine.SessionState) f.get(screen);
    }

    /** One row of a query on the app's database, columns joined by '|', or null. */
    static String row(String sql, String... args) throws Exception {
        // The engine's own connection: the engine outlives a test's data directory.
        java.lang.reflect.Field f = ru.obvonex.tabletpos.engine.core.EngineImpl.class.getDeclaredField("mainTransactions");
        f.setAccessible(true);
        android.database.sqlite.SQLiteDatabase db = ((ru.obvonex.tabletpos.engine.core.TransactionManager)
                f.get(ru.obvonex.tabletpos.engine.data.EngineProvider.getEngine())).getReadableDatabase();
        try (android.database.Cursor c = db.rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
            return b.toString();
        }
    }

    /** The texts a dialog shows, for messages. */
    static String text(android.app.Dialog dialog) {
        StringBuilder b = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static String text(Activity screen) {
        StringBuilder b = new StringBuilder();
        collect(screen.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView && v.isShown()) b.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    private Screens() {
    }
}
