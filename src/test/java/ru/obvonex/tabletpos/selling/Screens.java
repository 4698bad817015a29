package ru.obvonex.tabletpos.selling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.core.EngineImpl;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/** Steps through the part-3 screens as a user does: a click, the screen it starts, its result back. */
public final class Screens {

    private static final Map<Activity, Integer> requests = new IdentityHashMap<>();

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
    static void await(Callable<Boolean> condition) throws Exception {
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
        ShadowActivity.IntentForResult forResult = shadowOf(from.get()).peekNextStartedActivityForResult();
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
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(to.get(), requests.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        from.pause();
        to.resume();
        idle();
    }

    /** A commodity in the catalogue with its stock, as an import would leave it (the model keeps the sale price as quantity, the stock as discount). */
    public static void commodity(String code, String caption, String price, String stock) throws Exception {
        commodity(code, caption, price, stock, null);
    }

    /** A commodity as above, in a tax group (the commodity editor's «Налоговая группа») or none. */
    public static void commodity(String code, String caption, String price, String stock, GoodsGroup taxes) throws Exception {
        CommodityManager.insert(new Commodity(null, code, caption, null, false, false,
                ItemLookup.findById(1L), new BigDecimal(price), BigDecimal.ZERO, new BigDecimal(stock),
                taxes, null, null, -1, null, CommodityType.NORMAL, null, null, null, false, "", ""),
                new String[0], new String[0], false);
    }

    /**
     * A tax group of one rate, made as Settings → Справочники → Налоги make them (their screens are the settings'):
     * the rate, then the group that holds it.
     */
    public static GoodsGroup taxGroup(String caption, String rate, String percent) {
        Goods made = TaxDictionary.createTaxRate(rate, new BigDecimal(percent), 0);
        List<GoodsPosition> rates = new ArrayList<>();
        rates.add(new GoodsPosition(null, made, null, 1));
        return TaxDictionary.createTaxGroup(caption, rates);
    }

    /** The session state the screens share (injected into every screen). */
    public static SessionState session(Activity screen) throws Exception {
        Field f = BaseActivity.class.getDeclaredField("sessionManager");
        f.setAccessible(true);
        return (SessionState) f.get(screen);
    }

    /** One row of a query on the app's database, columns joined by '|', or null. */
    static String row(String sql, String... args) throws Exception {
        // The engine's own connection: the engine outlives a test's data directory.
        Field f = EngineImpl.class.getDeclaredField("mainTransactions");
        f.setAccessible(true);
        SQLiteDatabase db = ((TransactionManager)
                f.get(EngineProvider.getEngine())).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
            return b.toString();
        }
    }

    /** The texts a dialog shows, for messages. */
    static String text(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static String text(Activity screen) {
        StringBuilder b = new StringBuilder();
        collect(screen.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    private Screens() {
    }
}
