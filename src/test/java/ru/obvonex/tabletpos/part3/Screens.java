package ru.obvonex.tabletpos.part3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.part1a.StartChain;

/** Steps through the part-3 screens as a user does: a click, the screen it starts, its result back. */
final class Screens {

    static void idle() {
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

    static <T extends Activity> ActivityController<T> click(ActivityController<?> from, int id, Class<T> expected) {
        from.get().findViewById(id).performClick();
        idle();
        return open(from, expected);
    }

    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> expected) {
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

    /** The finished screen's result goes back to the one under it, which resumes. */
    static void back(ActivityController<?> from, ActivityController<?> to) {
        Activity done = from.get();
        Intent request = new Intent(done, done.getClass());
        shadowOf(to.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        from.pause();
        to.resume();
        idle();
    }

    /** A commodity in the catalogue with its stock, as an import would leave it (the model keeps the sale price as quantity, the stock as discount). */
    static void commodity(String code, String caption, String price, String stock) throws Exception {
        ru.obvonex.tabletpos.engine.CommodityManager.insert(new ru.obvonex.tabletpos.engine.catalog.Commodity(null, code, caption, null, false, false,
                ru.obvonex.tabletpos.engine.ItemLookup.findById(1L), new BigDecimal(price), BigDecimal.ZERO, new BigDecimal(stock),
                null, null, null, -1, null, ru.obvonex.tabletpos.engine.catalog.CommodityType.NORMAL, null, null, null, false, "", ""),
                new String[0], new String[0], false);
    }

    private Screens() {
    }
}
