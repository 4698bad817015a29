package ru.obvonex.tabletpos.part6a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.document.Inventory;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.OperationType;

/**
 * Jobs 33-36 through the engine the catalogue and document screens save through: a commodity
 * is created and found, goods are accepted, returned and written off, counted and revalued, and
 * the balances and prices follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommodityJobsTest {

    private EngineFacade engine;
    private SessionState session;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        session = new SessionState(context);
        engine = new EngineFacade(context, session, null, null);
        engine.setUpgradeHandler(new DemoDbUpgradeHandler(context, session, false));
        engine.start();
    }

    private Commodity newCommodity(String code, String caption, String barcode) throws Exception {
        Commodity commodity = new Commodity(null, code, caption, null, false, false, ItemLookup.findById(1L),
                new BigDecimal("100.00"), BigDecimal.ZERO, BigDecimal.ZERO, null, null, null, -1, null,
                CommodityType.NORMAL, null, null, null, false, "", "");
        CommodityManager.insert(commodity, new String[]{barcode}, new String[0], false);
        return CommodityManager.findByCode(code, false);
    }

    private SalePosition position(Commodity commodity, String quantity, String price) {
        session.resetExcept(OperationType.ACCEPT);
        session.addAcceptItem(commodity.getType(), commodity.getName(), commodity.getBarcode(), commodity.getUnit(),
                new BigDecimal(quantity), new BigDecimal(price), null, null, null, null);
        SalePosition position = session.getAcceptItem(0);
        session.clearAccept();
        return position;
    }

    @Test
    public void job33_commodityIsCreatedFoundAndDeleted() throws Exception {
        Commodity milk = newCommodity("101", "Молоко", "4600000000017");

        assertNotNull(milk);
        assertEquals("Молоко", milk.getBarcode());
        assertEquals(1, CommodityManager.findByAttributeValue("4600000000017").size());
        assertTrue(CommodityManager.searchByName("МОЛОКО").getCount() > 0);
        assertTrue(engine.canDelete(milk));
        assertTrue(CommodityManager.deleteCommodity(milk));
        assertNull(CommodityManager.findByCode("101", false));
    }

    @Test
    public void job34_acceptReturnAndWriteOffMoveTheBalance() throws Exception {
        Commodity bread = newCommodity("102", "Хлеб", "4600000000024");

        assertNotNull(engine.registerAccept("поставка", Collections.singletonList(position(bread, "10", "30.00"))));
        Commodity accepted = CommodityManager.findByCode("102", false);
        assertEquals(0, new BigDecimal("10").compareTo(accepted.getDiscount()));
        assertEquals(0, new BigDecimal("30.00").compareTo(accepted.getPrice()));

        assertTrue(engine.processReturn("брак", Collections.singletonList(position(bread, "3", "30.00")), null, null, new EngineHandle()));
        assertTrue(engine.registerWriteOff("порча", Collections.singletonList(position(bread, "2", "30.00")), null, null, new EngineHandle()));

        assertEquals(0, new BigDecimal("5").compareTo(CommodityManager.findByCode("102", false).getDiscount()));
    }

    @Test
    public void job35_inventoryCountBecomesTheBalance() throws Exception {
        Commodity tea = newCommodity("103", "Чай", "4600000000031");
        engine.registerAccept(null, Collections.singletonList(position(tea, "5", "80.00")));

        LinkedHashMap<String, EngineFacade.ReportRow> rows = new LinkedHashMap<>();
        rows.put("103", new EngineFacade.ReportRow("103", "Чай", "", "", new BigDecimal("80.00"),
                new BigDecimal("4"), new BigDecimal("5"), null));
        Inventory inventory = engine.createInventory(rows);
        assertNotNull(inventory);
        assertTrue(engine.registerInventory(inventory));

        assertEquals(DocumentState.CLOSED, engine.findInventory(inventory.getId(), false).getHeader().getState());
        assertEquals(1, engine.getTransactions(inventory, null, null).size());
        assertEquals(0, new BigDecimal("4").compareTo(CommodityManager.findByCode("103", false).getDiscount()));
    }

    @Test
    public void job36_revaluationFromAnAcceptSetsTheNewPrice() throws Exception {
        Commodity coffee = newCommodity("104", "Кофе", "4600000000048");
        Long acceptId = engine.registerAccept(null, Collections.singletonList(position(coffee, "2", "150.00")));

        engine.unlockDocument(acceptId);
        List<EngineFacade.PositionRecord> records = session.getRevaluationItems();
        assertEquals(1, records.size());
        assertEquals(0, new BigDecimal("150.00").compareTo(records.get(0).getAcceptPrice()));

        records.get(0).setPrice(new BigDecimal("199.00"));
        session.clearRevaluation();
        session.addRevaluationItems(records);
        assertTrue(engine.commitRevaluation(1L, new java.util.Date()));

        assertEquals(0, new BigDecimal("199.00").compareTo(CommodityManager.findByCode("104", false).getQuantity()));
        assertEquals(0, session.getRevaluationCount());
    }

    @Test
    public void aCommodityInADocumentCannotBeDeleted() throws Exception {
        Commodity sugar = newCommodity("105", "Сахар", "4600000000055");
        engine.registerAccept(null, Collections.singletonList(position(sugar, "1", "60.00")));

        assertFalse(engine.canDelete(sugar));
    }

    @Test
    public void theInternalBarcodeIsFreeAndNotOnTheScreen() throws Exception {
        newCommodity("106", "Соль", "2000000000015");
        final String first = engine.generateInternalBarcode(new EngineFacade.CodeCheck() {
            @Override
            public boolean containsBarcode(String barcode) {
                return false;
            }
        });
        String second = engine.generateInternalBarcode(new EngineFacade.CodeCheck() {
            @Override
            public boolean containsBarcode(String barcode) {
                return barcode.equals(first);
            }
        });

        assertEquals(13, first.length());
        assertTrue(first.startsWith("2"));
        assertFalse("2000000000015".equals(first));
        assertFalse(first.equals(second));
    }
}
