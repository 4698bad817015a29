/*
 * Drives barcode input on the sell screen and the excise mark screen. Commodities are inserted
 * directly, and barcode templates are made through the settings screens. Codes then arrive in
 * three ways: from a loopback TCP scanner, from Nav.scan, and from the camera scan result that a
 * volume-up key starts. Each test reads the sell receipt from the session object held in a private
 * BaseActivity field. The mark test feeds two codes to ScanMarkActivity and checks that it
 * finishes only on a 68-character mark.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.ScanMarkActivity;
import ru.obvonex.tabletpos.ui.activities.settings.BarcodeTemplatesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EditBarcodeTemplateActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * On the sell screen, a code from the TCP scanner (tcpBarcodeScannerHost:Port, here a
 * loopback scanner) and a code from the camera scan intent (volume-up key) each add their
 * commodity to the receipt; the excise mark screen takes a scanned mark.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeInputJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    static void commodity(String code, String caption, String barcode) throws Exception {
        // Inserts a commodity priced 50.00, in item group 1, with the one given barcode.
        CommodityManager.insert(new Commodity(null, code, caption, null, false, false, ItemLookup.findById(1L),
                new BigDecimal("50.00"), BigDecimal.ZERO, BigDecimal.TEN, null, null, null, -1, null,
                CommodityType.NORMAL, null, null, null, false, "", ""), new String[]{barcode}, new String[0], false);
    }

    private static Object field(Activity activity, String name) throws Exception {
        // The field is looked up on BaseActivity, where it is declared, and read from the given
        // activity by reflection.
        Field f = BaseActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    /**
     * The frame is byte 1, a zero byte, one byte holding the body length, then the UTF-8 body.
     * "4601234567893" gives a 16-byte frame with 13 in its third byte. The length is cast to a
     * byte, so only its low 8 bits are kept.
     */
    private static byte[] frame(String code) {
        byte[] body = code.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[body.length + 3];
        frame[0] = 1;
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        return frame;
    }

    /**
     * Clicks the button, runs the posted work, checks that the next started screen is of the
     * expected class, and launches it from that intent.
     */
    private static <T extends Activity> ActivityController<T> click(Activity from, int button, Class<T> next) {
        from.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return StartChain.launch(next, intent);
    }

    /** Adds an element to the template in the editor: its type picked by name (null: unused) and its length. */
    private static void element(ActivityController<EditBarcodeTemplateActivity> edit, String type, String length) {
        edit.get().findViewById(R.id.button_add).performClick();
        Nav.idle();
        if (type != null) {
            edit.get().findViewById(R.id.edit_type).performClick();
            Nav.idle();
            ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            int row = 0;
            while (!type.equals(types.getAdapter().getItem(row))) row++;
            SettingsScreens.pickInDialog(row);
        }
        ((EditText) edit.get().findViewById(R.id.edit_length)).setText(length);
    }

    /**
     * A weight label (21, the commodity code in 5 digits, the weight in grams in 5, a check digit) read by a
     * barcode template made in the settings, its code as «Код товара»: the sale gets that commodity and weight.
     */
    @Test
    public void weightLabelAddsItsCommodityAndWeight() throws Exception {
        // The label "2100001012507" splits into prefix 21, code 00001, weight 01250 and check
        // digit 7; 1250 x 0.001 gives 1.25.
        Receipt receipt = labelSold("00001", "Сыр", "Весовой", "21", "Количество", "0.001", "2100001012507");
        assertEquals(1, receipt.getPositionCount());
        assertEquals("00001", receipt.getPosition(0).getName());
        assertEquals(0, new BigDecimal("1.25").compareTo(receipt.getPosition(0).getQuantity()));
    }

    /**
     * A label carrying the sum (22, the commodity code in 5 digits, the sum in kopecks in 5, a check digit): the
     * sale gets the quantity that sum buys at the commodity's price.
     */
    @Test
    public void sumLabelAddsTheQuantityItPaysFor() throws Exception {
        // The label "2200002004507" gives the sum 00450 x 0.01 = 4.50, which at the 9.00 price
        // buys 0.5.
        Receipt receipt = labelSold("00002", "Конфеты", "Сумма", "22", "Сумма", "0.01", "2200002004507");
        assertEquals(1, receipt.getPositionCount());
        assertEquals("00002", receipt.getPosition(0).getName());
        assertEquals(0, new BigDecimal("0.5").compareTo(receipt.getPosition(0).getQuantity()));
    }

    /**
     * A commodity at 9.00 and a template made in the settings (the prefix in 2 digits, «Код товара» in 5, the
     * given element in 5 with its multiplier, a check digit); the label scanned into a new sale gives its receipt.
     */
    private static Receipt labelSold(String code, String name, String caption, String prefix, String value,
                                     String multiplier, String label) throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        CommodityManager.insert(new Commodity(null, code, name, null, false, false, ItemLookup.findById(2L),
                new BigDecimal("9.00"), BigDecimal.ZERO, BigDecimal.TEN, null, null, null, -1, null,
                CommodityType.NORMAL, null, null, null, false, "", ""), new String[0], new String[0], false);
        // From and to are set to the same prefix, so the template covers labels with only that
        // prefix.
        ActivityController<BarcodeTemplatesSettingsActivity> templates = SettingsScreens.item(SettingsScreens.dictionaries(menu),
                R.string.dictionaries_a_button_barcode_templates, BarcodeTemplatesSettingsActivity.class);
        ActivityController<EditBarcodeTemplateActivity> edit = Nav.click(templates, R.id.button_add, EditBarcodeTemplateActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_caption)).setText(caption);
        ((EditText) edit.get().findViewById(R.id.edit_range_from)).setText(prefix);
        ((EditText) edit.get().findViewById(R.id.edit_range_to)).setText(prefix);
        // The elements are 2 + 5 + 5 + 1 = 13 digits, the length of the labels scanned.
        element(edit, null, "2");
        element(edit, "Код товара", "5");
        element(edit, value, "5");
        ((EditText) edit.get().findViewById(R.id.edit_multiplier)).setText(multiplier);
        element(edit, null, "1");
        // Accepting from the options menu saves the template and finishes the editor.
        Nav.menu(edit, R.id.action_accept);
        assertTrue(edit.get().isFinishing());
        // The templates screen is paused and the menu resumed, so the menu is in front again for
        // the sale.
        templates.pause();
        menu.resume();

        CashOperationsActivity cash = click(menu.get(), R.id.button_cash_operations, CashOperationsActivity.class).get();
        cash.findViewById(R.id.button_open_session).performClick();
        Nav.idle();
        ActivityController<EditSellReceiptActivity> sell = click(cash, R.id.button_sell, EditSellReceiptActivity.class);
        Nav.scan(sell.get(), label);
        // The receipt is read from the session object behind the sell screen, not from its views.
        return ((SessionState) field(sell.get(), "sessionManager")).getSellReceipt();
    }

    @Test
    public void scannerAndCameraCodesAddTheirCommodities() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        commodity("1", "Хлеб", "4601234567893");
        commodity("2", "Молоко", "4607654321098");
        // Port 0 takes any free loopback port, and the settings are then pointed at it.
        ServerSocket scanner = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppSettings settings = AppSettings.getInstance();
        settings.setTcpBarcodeScannerEnabled(true);
        settings.setTcpBarcodeScannerHost("127.0.0.1");
        settings.setTcpBarcodeScannerPort(scanner.getLocalPort());
        ((EngineFacade) field(menu.get(), "engineState")).restartTcpScanner();

        CashOperationsActivity cash = click(menu.get(), R.id.button_cash_operations, CashOperationsActivity.class).get();
        cash.findViewById(R.id.button_open_session).performClick();
        // Lets the session opening run for about 25 x 20 ms, idling the main looper between
        // sleeps.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ActivityController<EditSellReceiptActivity> sell = click(cash, R.id.button_sell, EditSellReceiptActivity.class);
        // Gives the sell screen window focus, as a shown window has.
        sell.windowFocusChanged(true);
        SessionState session = (SessionState) field(sell.get(), "sessionManager");

        // Blocks until the app's scanner client connects to the loopback scanner.
        Socket socket = scanner.accept();
        OutputStream out = socket.getOutputStream();
        out.write(frame("4601234567893"));
        out.flush();
        // Waits up to 200 x 50 ms for the framed code to reach the receipt, idling the main looper
        // each time.
        for (int i = 0; i < 200 && session.getSellReceipt().getPositionCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Receipt receipt = session.getSellReceipt();
        assertEquals(1, receipt.getPositionCount());
        assertEquals("1", receipt.getPosition(0).getName()); // the position's name field holds the commodity code

        // The camera path adds the second commodity as a new position at index 1.
        Nav.scan(sell.get(), "4607654321098");
        receipt = session.getSellReceipt();
        assertEquals(2, receipt.getPositionCount());
        assertEquals("2", receipt.getPosition(1).getName());
        socket.close();
        scanner.close();
    }

    /** The excise mark screen takes only a 68-character mark; another code leaves it open. */
    @Test
    public void markScreenTakesOnlyAValidMark() throws Exception {
        StartChain.toMainMenu();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered for the scan screen to use.
        ShadowCamera.addCameraInfo(0, back);
        ScanMarkActivity mark = StartChain.launch(ScanMarkActivity.class,
                ScanMarkActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // The first code has 13 characters; the second is "22N" plus 5 x 13 characters, 68 in all.
        for (String code : new String[]{"4601234567893", "22N" + "1234567890ABC".repeat(5)}) {
            mark.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            Intent scan = shadowOf(mark).getNextStartedActivity();
            // The scan result comes back in the "SCAN_RESULT" extra, as the scan screen expects.
            shadowOf(mark).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(code.length() == 68, mark.isFinishing());
        }
        // The result intent carries the accepted 68-character mark.
        assertEquals(68, ScanMarkActivity.getMark(shadowOf(mark).getResultIntent()).length());
    }
}
