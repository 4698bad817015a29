package ru.obvonex.tabletpos.part1a;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a sale left open is kept across a restart and offered for resuming. */
@RunWith(RobolectricTestRunner.class)
public class RestoreSessionTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void openSaleIsOfferedAfterRestart() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        SessionState state = (SessionState) field(BaseActivity.class, "sessionManager").get(menu.get());
        state.addSellItem(new SalePosition(1, CommodityType.NORMAL, "Хлеб", null, null,
                new BigDecimal("35.00"), new BigDecimal("35.00"), BigDecimal.ONE, null, null,
                BigDecimal.ZERO, BigDecimal.ZERO, 0L, BigDecimal.ZERO), true);
        state.save();
        menu.pause().stop().destroy();

        // A new process: the injection graph, and with it the session, is built again.
        Application app = (Application) RuntimeEnvironment.getApplication();
        field(Application.class, "appComponent").set(app, null);
        ActivityController<StartActivity> restarted = StartChain.toMainMenu();

        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertTrue(offer.findViewById(R.id.button_restore).isEnabled());
        offer.findViewById(R.id.button_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent resumed = shadowOf(restarted.get()).getNextStartedActivity();
        assertEquals(CashOperationsActivity.class.getName(), resumed.getComponent().getClassName());
        BaseActivity.RestoreSessionInfo info = resumed.getParcelableExtra("EXTRA_IN_RESTORE_SESSION_INFO");
        assertEquals(ru.obvonex.tabletpos.engine.model2.OperationType.SELL, info.source);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
