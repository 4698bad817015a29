package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.selling.SellJobTest;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;

import java.math.BigDecimal;

/** A good imported from a goods file in the text format is picked from the catalogue into a sale receipt. */
@RunWith(RobolectricTestRunner.class)
public class ImportedGoodSaleTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void importedGoodGoesIntoTheSaleReceipt() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        ExchangeEnv.importText(ops.get(), "$$$REPLACEQUANTITYWITHOUTSALE\r\n301;;Сахар;;10,00;5;;;;;;;;;шт;0;1\r\n");
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "301");
        // The file's "шт" is the catalogue's piece unit, so the good goes in at once, one piece.
        Receipt receipt = Screens.session(sell.get()).getSellReceipt();
        assertEquals(1, receipt.getPositionCount());
        assertEquals("301", receipt.getPosition(0).getName());
        assertEquals(0, BigDecimal.ONE.compareTo(receipt.getPosition(0).getQuantity()));
    }
}
