package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.deeplink.DeepLinkActivity;
import ru.obvonex.tabletpos.engine.deeplink.DeepLinkHandler;
import ru.obvonex.tabletpos.engine.model2.ReceiptMode;

/**
 * Job 31: another app's tabletpos-app://sell link with two goods fills the receipt for a
 * non-interactive sale, and the result is PUT to the caller's resultTo address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Test
    public void sellLinkFillsTheReceiptAndTheResultReachesTheCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part5Env.open(context);
        final List<String> received = new ArrayList<>();
        HttpServer caller = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        caller.createContext("/result", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                received.add(ex.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        caller.start();
        try {
            String resultTo = "http://127.0.0.1:" + caller.getAddress().getPort() + "/result";
            String link = "tabletpos-app://sell?positions[0][commodityName]=" + Uri.encode("Хлеб")
                    + "&positions[0][price]=45.50&positions[0][priceWithDiscountPosition]=45.50&positions[0][quantity]=2"
                    + "&positions[1][commodityName]=" + Uri.encode("Молоко")
                    + "&positions[1][price]=89.90&positions[1][priceWithDiscountPosition]=80.00&positions[1][quantity]=1"
                    + "&cashless=false&inputSum=200&resultTo=" + Uri.encode(resultTo);

            DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
            SessionState state = sessionOf(activity);
            assertEquals(ReceiptMode.NON_INTERACTIVE_RECEIPT, state.getUiMode());
            assertEquals(2, state.getSellReceipt().getItemCount());
            assertEquals(resultTo, state.getExternalServiceResultTo());

            state.setExternalServiceReceiptResult(true);
            state.setExternalServiceCashierId("1");
            state.setExternalServiceReceiptId(12);
            state.setExternalServiceShiftId(3);
            DeepLinkHandler.sendResult(state);

            assertEquals(1, received.size());
            assertTrue(received.get(0).startsWith("PUT "));
            JsonObject json = JsonParser.parseString(received.get(0).substring(4)).getAsJsonObject();
            assertTrue(json.get("receiptResult").getAsBoolean());
            assertEquals(12, json.get("receiptId").getAsLong());
        } finally {
            caller.stop(0);
        }
    }

    private static SessionState sessionOf(Object activity) throws Exception {
        java.lang.reflect.Field f = ru.obvonex.tabletpos.ui.screen.base.BaseActivity.class.getDeclaredField("sessionManager");
        f.setAccessible(true);
        return (SessionState) f.get(activity);
    }
}
