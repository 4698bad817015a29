/*
 * Checks CommodityHandler.checkPrecision against commodities whose unit is looked up by ID. A
 * quantity passes only if it has no more decimals than the unit allows.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

/** A scanned label's quantity (accept, return, write-off, inventory) may have no more decimals than its unit's scale. */
@RunWith(RobolectricTestRunner.class)
public class LabelQuantityPrecisionTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Builds a bare Commodity carrying only the unit, which is all checkPrecision is given here.
     */
    private static Commodity in(long unitId) {
        Commodity commodity = new Commodity();
        commodity.setUnit(ItemLookup.findById(unitId));
        return commodity;
    }

    @Test
    public void aQuantityFinerThanTheUnitIsRefused() throws Exception {
        // An anonymous handler uses the main-menu screen as its ActivityHost. Its two hooks do
        // nothing, because only checkPrecision is called.
        CommodityHandler handler = new CommodityHandler(null, (ActivityHost) StartChain.toMainMenu().get()) {
            protected void launchForResult(Intent intent, int requestCode) {}
            protected boolean addCommodity(Commodity commodity, String code, ProductInfo productInfo) { return false; }
        };
        // unit 1 "шт" counts whole pieces, unit 2 "кг" weighs to the gram
        assertFalse(handler.checkPrecision(in(1L), new BigDecimal("1.5")));
        // 2.000 passes for whole pieces: its trailing zeros carry no fraction, so its written
        // scale of 3 does not count against it.
        assertTrue(handler.checkPrecision(in(1L), new BigDecimal("2.000")));
        assertTrue(handler.checkPrecision(in(2L), new BigDecimal("0.125")));
        // 0.125 has three decimals and passes for kilograms; 0.1255 has four and is refused.
        assertFalse(handler.checkPrecision(in(2L), new BigDecimal("0.1255")));
    }
}
