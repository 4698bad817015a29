package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hosts.ReceiptCloudServer;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.deeplink.DeepLinkActivity;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventService;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.ExternalServiceActivity;
import ru.obvonex.tabletpos.ui.activities.ExternalServicePaymentActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Another app's tabletpos-app://sell link with two goods reaches the app through its
 * manifest, the start screen offers the receipt, it is paid and the result is PUT to resultTo.
 * The sale's receipt event, stored when the receipt is registered, is sent to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {
    /**
     * A new cloud server per test instance; its URL replaces the cloud base URL and it is stopped
     * in finally.
     */
    private final ReceiptCloudServer cloud = new ReceiptCloudServer();

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * BaseActivity's private sessionManager is read by reflection to follow the sale's state.
     */
    private static final Field sessionField;
    static {
        try {
            sessionField = BaseActivity.class.getDeclaredField("sessionManager");
            sessionField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // A renamed field fails the class at load with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void sellLinkIsPaidAndTheResultReachesTheCaller() throws Exception {
        StartChain.toMainMenu();
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port; the handler runs on the server's
        // thread, hence the thread-safe list.
        HttpServer caller = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        caller.createContext("/result", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(ex.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 answers with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        caller.start();
        AppSettings.getInstance().setServiceBaseUrl("cloudBaseUrl", cloud.start());
        try {
            String resultTo = "http://127.0.0.1:" + caller.getAddress().getPort() + "/result";
            // Two goods: bread at 45.50 times 2 and milk at 89.90, cut to 80.00, times 1, paid in
            // cash with 200 given.
            String link = "tabletpos-app://sell?positions[0][commodityName]=" + Uri.encode("Хлеб")
                    + "&positions[0][price]=45.50&positions[0][priceWithDiscountPosition]=45.50&positions[0][quantity]=2"
                    + "&positions[1][commodityName]=" + Uri.encode("Молоко")
                    + "&positions[1][price]=89.90&positions[1][priceWithDiscountPosition]=80.00&positions[1][quantity]=1"
                    + "&cashless=false&inputSum=200&resultTo=" + Uri.encode(resultTo);
            // another app encodes the brackets of the keys, as Uri.getQueryParameter looks keys up encoded
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("[", "%5B").replace("]", "%5D")));
            // Resolving through the package manager checks that the manifest's filter maps the
            // link to DeepLinkActivity.
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);

            Activity deepLink = StartChain.launch(DeepLinkActivity.class, view).get();
            Intent startIntent = shadowOf(deepLink).getNextStartedActivity();
            StartActivity start = StartChain.launch(StartActivity.class, startIntent).get();
            Dialog offer = ShadowDialog.getLatestDialog();
            // The offer dialog's restore button takes the receipt from the link.
            offer.findViewById(R.id.button_restore).performClick();
            // Idling runs the work the click posted, so the started activity can be read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent external = shadowOf(start).getNextStartedActivity();
            assertEquals(ExternalServiceActivity.class.getName(), external.getComponent().getClassName());
            Activity service = StartChain.launch(ExternalServiceActivity.class, external).get();
            Intent payment = shadowOf(service).getNextStartedActivity();
            Activity pay = StartChain.launch(ExternalServicePaymentActivity.class, payment).get();

            // Waits up to 60 s, idling the main looper so the payment can finish and send its
            // result.
            long end = System.currentTimeMillis() + 60000;
            while (received.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0).startsWith("PUT "));
            // substring(4) drops the "PUT " prefix added by the handler, leaving the JSON body.
            JsonObject json = JsonParser.parseString(received.get(0).substring(4)).getAsJsonObject();
            assertTrue(json.toString(), json.get("receiptResult").getAsBoolean());
            assertTrue(json.toString(), json.get("receiptId").getAsLong() > 0);

            // The finished receipt's button ends the sale: its receipt event and the exchange after a
            // registered document are started.
            SessionState state = (SessionState) sessionField.get(pay);
            // Waits up to 10 s for the session to reach FINISH, so the button below ends the sale.
            for (long end2 = System.currentTimeMillis() + 10000; state.getActionType() != ActionType.FINISH
                    && System.currentTimeMillis() < end2; Thread.sleep(50))
                shadowOf(Looper.getMainLooper()).idle();
            // Cleared so the loop below sees only the services started by the click.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            pay.findViewById(R.id.button_first).performClick();
            List<String> started = new ArrayList<>();
            Intent sender = null;
            // Drains every started service, recording short class name and action, and keeps the
            // last ReceiptEventService intent.
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; started.add(
                    s.getComponent().getShortClassName() + " " + s.getAction()))
                sender = s.getComponent().getClassName().equals(ReceiptEventService.class.getName()) ? s : sender;
            // The short class name is relative to the package, while the action is the service's
            // full name plus ".DOCUMENT_REGISTERED".
            assertTrue(started.toString(), started.contains(".engine.exchange.auto.AutoExchangeService "
                    + AutoExchangeService.class.getName() + ".DOCUMENT_REGISTERED"));

            // The sale's receipt event, sent by the service the payment screen started, reaches the cloud.
            assertNotNull(started.toString(), sender);
            // Runs the intent service's handler on this thread with the captured intent, so the
            // cloud gets the event before the checks.
            Robolectric.buildIntentService(ReceiptEventService.class, sender).create().handleIntent();
            assertEquals(1, cloud.receipts.size());
            // Index 1 is milk, the second position of the link.
            JsonObject milk = cloud.receipts.get(0).getAsJsonArray("items").get(1).getAsJsonObject();
            assertEquals("Молоко", milk.get("name").getAsString());
            // compareTo ignores scale, so 80 and 80.00 match: milk's 80.00 for quantity 1.
            assertEquals(0, new BigDecimal("80.00").compareTo(milk.get("sum_price").getAsBigDecimal()));
            // The discount is 89.90 − 80.00 = 9.90.
            assertEquals(0, new BigDecimal("9.90").compareTo(milk.get("discount").getAsBigDecimal()));
            // After sending, the engine's resettable query must return no rows.
            assertTrue(EngineProvider.getEngine().getResettableQuery().query(true).toList().isEmpty());
        } finally {
            // Stops the caller at once; 0 means no wait for open exchanges.
            caller.stop(0);
            cloud.stop();
        }
    }
}
