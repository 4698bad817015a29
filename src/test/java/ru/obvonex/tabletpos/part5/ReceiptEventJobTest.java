package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import hosts.ReceiptCloudServer;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventService;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.kass.ReceiptEvent;
import ru.obvonex.tabletpos.part1a.StartChain;

/**
 * Job 30: the receipt event a sale leaves is sent to the POS platform's cloud with its items, each
 * item field under its own key, and the sent event is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptEventJobTest {
    private final ReceiptCloudServer cloud = new ReceiptCloudServer();

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void saleReceiptEventReachesTheCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartChain.toMainMenu();
        DaoProvider engine = ru.obvonex.tabletpos.engine.data.EngineProvider.getEngine();
        AppSettings.getInstance().setServiceBaseUrl("cloudBaseUrl", cloud.start());

        ReceiptEvent event = new ReceiptEvent(null, "SELL", "buyer@example.org", "Кассовый чек", new Date(), "Москва", "Иванов",
                "Кассир", 3, 17, "7700000000", "0001", new BigDecimal("91.00"), new BigDecimal("91.00"), BigDecimal.ZERO,
                BigDecimal.ZERO, new BigDecimal("1.00"), BigDecimal.ZERO, "kkt", "fn", "fd", "fpd", "qr", true);
        assertTrue(engine.getResettableQuery().isCreatable(event));
        assertTrue(engine.getKassRecordDao().isCreatable(new KassRecord(null, "Хлеб белый", Arrays.asList("4600000000012"),
                null, new BigDecimal("2.000"), "шт", new BigDecimal("91.00"), new BigDecimal("15.17"), new BigDecimal("20"),
                new BigDecimal("1.00"), new BigDecimal("1.09"), event.getId())));

        Intent intent = ReceiptEventService.factory.createIntent(context);
        Robolectric.buildIntentService(ReceiptEventService.class, intent).create().handleIntent();

        assertEquals(1, cloud.receipts.size());
        JsonObject item = cloud.receipts.get(0).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Хлеб белый", item.get("name").getAsString());
        assertEquals(0, new BigDecimal("2").compareTo(item.get("qnt").getAsBigDecimal()));
        assertEquals("шт", item.get("um").getAsString());
        assertEquals(0, new BigDecimal("91.00").compareTo(item.get("sum_price").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("15.17").compareTo(item.get("tax").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("1.09").compareTo(item.get("discount_percent").getAsBigDecimal()));
        assertTrue(engine.getResettableQuery().query(true).toList().isEmpty());
    }
}
