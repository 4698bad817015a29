/*
 * Writes a commodity through the engine's CommodityDao and checks both its raw columns and the
 * values read back. Money goes to hundredths and quantity to thousandths, rounded half up. Price
 * 12.345 is stored as 1235, cost price 9.99 as 999 and quantity 1.2345 as 1235. Read back they are
 * 12.35, 9.99 and 1.235.
 */
package ru.obvonex.tabletpos.storage;

import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.core.EngineImpl;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Money is stored as hundredths and quantities as thousandths, rounded half up, and read back at those scales. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRulesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void moneyAndQuantityAreStoredScaledAndReadBack() throws Exception {
        StartChain.toMainMenu();
        // The cast to EngineImpl is what exposes getCommodityDao.
        CommodityDao commodities = ((EngineImpl) EngineProvider.getEngine()).getCommodityDao();
        // The id is null, and findById below uses cheese.getId(), so insert must fill the id in on
        // this object.
        Commodity cheese = new Commodity(null, "501", "Сыр", null, false, false, null, new BigDecimal("12.345"),
                new BigDecimal("9.99"), new BigDecimal("1.2345"), null, null, null, 0, null, CommodityType.NORMAL,
                null, null, null, false, null, null);
        assertTrue(commodities.insert(cheese));

        SQLiteDatabase db = Screens.openDb();
        // Raw integers in one row: 12.345 × 100 = 1234.5, which rounds half up to 1235; 9.99 × 100
        // = 999; 1.2345 × 1000 = 1234.5, which gives 1235.
        assertEquals("1235|999|1235", Screens.one(db, "SELECT PRICE_OUT || '|' || COST_PRICE || '|' || QUANTITY FROM COMMODITY WHERE CODE = '501'"));
        db.close();
        Commodity read = commodities.findById(cheese.getId(), false);
        // BigDecimal.equals also compares scale, so the price must come back with exactly two
        // decimals and the quantity with three.
        assertEquals(new BigDecimal("12.35"), read.getPrice());
        assertEquals(new BigDecimal("9.99"), read.getCostPrice());
        assertEquals(new BigDecimal("1.235"), read.getQuantity());
    }
}
