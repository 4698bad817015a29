/*
 * Drives fiscal printing through a remote driver server on loopback, which logs each command it
 * receives under its own tag. The test points the hardware settings at a port where nothing
 * listens and checks that the connection test refuses it. It then points them at the server's real
 * port and makes a two-item cash sale, a cash income, the X and Z reports and a price tag. The
 * logged commands are compared as text slices. The public helpers (commands, chooseEmulator,
 * chooseRemoteDriver) let other tests switch the printer and read what reached it.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obvonex.drivers.fptr.FptrDriverServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.settings.HardwareSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.screen.CashDrawerActivity;
import ru.obvonex.tabletpos.ui.screen.CashIncomeActivity;
import ru.obvonex.tabletpos.ui.screen.CashReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;

/**
 * A sale on the fiscal printer chosen on the hardware screen: «Удалённый драйвер» pointed at the
 * loopback driver stand-in prints the sale of two goods for cash, then a cash income, the X and Z
 * reports and a price tag on «ККТ»; a wrong address is refused by the connection test.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFiscalSaleTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** The commands that reached the driver stand-in, with their parameters. */
    public static String commands() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FptrDriverServer")) b.append(item.msg).append('\n');
        return b.toString();
    }

    /** Settings → Оборудование, fiscal printer of the row: 0 the emulator, 3 «Удалённый драйвер». */
    private static ActivityController<HardwareSettingsActivity> printer(int row) throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<HardwareSettingsActivity> hardware = SettingsScreens.item(settings, R.string.settings_a_item_hardware, HardwareSettingsActivity.class);
        hardware.get().findViewById(R.id.fprint_usage_type).findViewById(R.id.root).performClick();
        SettingsScreens.pickInDialog(row);
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return hardware;
    }

    private static ActivityController<HardwareSettingsActivity> remoteDriver() throws Exception {
        return printer(3);
    }

    /** The emulator chosen again, for the tests that follow one on the remote driver. */
    public static void chooseEmulator() throws Exception {
        printer(0);
    }

    /** The driver's address 127.0.0.1:port entered; the connection test runs behind its wait dialog. */
    private static void address(ActivityController<HardwareSettingsActivity> hardware, int port) throws Exception {
        hardware.get().findViewById(R.id.fprint_remote_driver_address).findViewById(R.id.root).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.edit_first_value)).setText("127.0.0.1");
        ((EditText) address.findViewById(R.id.edit_second_value)).setText(String.valueOf(port));
        address.findViewById(R.id.button_ok).performClick();
        Dialog test = ShadowDialog.getLatestDialog();
        Screens.await(() -> !test.isShowing());
    }

    /** The remote driver chosen at the stand-in's port; the printer is made again from the saved settings. */
    public static void chooseRemoteDriver(FptrDriverServer server) throws Exception {
        // After the test passes the printer is rebuilt behind a further dialog, which is awaited
        // so later commands reach the new driver.
        address(remoteDriver(), server.getPort());
        assertEquals(server.getPort(), AppSettings.getInstance().getFprintRemoteDriverPort());
        Dialog update = ShadowDialog.getLatestDialog();
        Screens.await(() -> !update.isShowing());
    }

    @Test
    public void saleOfTwoGoodsIsPrintedOnTheRemoteDriver() throws Exception {
        // Port 0 lets the OS pick a free port; getPort() gives the real one.
        FptrDriverServer server = FptrDriverServer.start(0);
        // Binding and at once closing a socket yields a port with no listener, so the connection
        // test must fail.
        ServerSocket closed = new ServerSocket(0);
        int wrong = closed.getLocalPort();
        closed.close();
        ActivityController<HardwareSettingsActivity> hardware = remoteDriver();
        address(hardware, wrong);
        assertTrue(Screens.text(ShadowDialog.getLatestDialog()).contains(hardware.get().getString(R.string.hardware_settings_f_msg_cant_connect_try_again)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
        // The refused address is not saved: the port setting stays at 8123.
        assertEquals(8123, AppSettings.getInstance().getFprintRemoteDriverPort());
        chooseRemoteDriver(server);

        // Goods with codes 11 and 12; in demo mode each price is capped at 10, which gives
        // Price=10.0 on both Registration lines.
        ActivityController<SellPaymentActivity> pay = SellJobTest.receiptOfTwo("1");
        ActivityController<CashSellPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash, CashSellPaymentActivity.class);
        cash.get().findViewById(R.id.button_banknote_100).performClick();
        cash.get().findViewById(R.id.button_banknote_50).performClick();
        // 100 + 50 = 150 paid against a total of 20, which the Payment line shows as Summ=150.0.
        cash.get().findViewById(R.id.button_pay).performClick();
        Screens.await(() -> Screens.session(cash.get()).getActionType() == ActionType.FINISH);
        // The drawer opens before the receipt and after it (cash).
        assertEquals("OpenCheck {CheckType=1, PrintCheck=false, TestMode=false}\n"
                + "Registration {Department=0, Name=Хлеб, Price=10.0, Quantity=1.0, TestMode=false, TextWrap=0}\n"
                + "Registration {Department=0, Name=Молоко, Price=10.0, Quantity=1.0, TestMode=false, TextWrap=0}\n"
                + "Payment {Summ=150.0, TestMode=false, TypeClose=0}\n"
                + "CloseCheck {TestMode=false, TypeClose=0}\n"
                + "OpenDrawer {}\n", commands().substring(commands().indexOf("OpenCheck")));

        // A cash income, the X and Z reports and a price tag on «ККТ» on the same driver.
        ActivityController<CashDrawerActivity> drawer = Screens.click(SellJobTest.openSession(), R.id.button_cash_drawer, CashDrawerActivity.class);
        ActivityController<CashIncomeActivity> income = Screens.click(drawer, R.id.button_cash_income, CashIncomeActivity.class);
        ((EditText) income.get().findViewById(R.id.edit_partner_name)).setText("Банк");
        ((EditText) income.get().findViewById(R.id.edit_description)).setText("Размен");
        // Focus goes to the sum field first so the digit keys type 5, 0, 0 into it, which gives
        // CashIncome Summ=500.0.
        income.get().findViewById(R.id.edit_summ).requestFocus();
        for (int id : new int[]{R.id.button_digit_5, R.id.button_digit_0, R.id.button_digit_0})
            income.get().findViewById(id).performClick();
        income.get().findViewById(R.id.button_function_4).performClick();
        Screens.await(() -> income.get().isFinishing());
        ActivityController<CashReportsActivity> reports = Screens.click(Screens.click(StartChain.toMainMenu(), R.id.button_reports, ReportsActivity.class), R.id.button_cash_reports, CashReportsActivity.class);
        // Each report takes its journal count before the click and waits for it to grow, so the X
        // report has finished before the Z report starts.
        for (int report : new int[]{R.id.button_x_report, R.id.button_z_report}) {
            int journaled = ShadowLog.getLogsForTag("REPORTS").size();
            reports.get().findViewById(report).performClick();
            Screens.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
            Screens.await(() -> ShadowLog.getLogsForTag("REPORTS").size() > journaled);
        }
        // Only output after this offset is searched, so lines from earlier steps cannot satisfy
        // the wait.
        int tag = commands().length();
        ReceiptAndPriceTagJobTest.printPriceTag();
        // The trailing comma matches the whole Caption value and not just a prefix of a longer
        // one.
        Screens.await(() -> commands().substring(tag).contains("Caption=11,"));
        // The slice starts at the first PrintString, the income's description line, because the
        // sale printed none.
        assertEquals("PrintString {Alignment=0, Caption=Размен, TextWrap=0}\n"
                + "CashIncome {Summ=500.0, TestMode=false}\n"
                + "OpenDrawer {}\n"
                + "Report {ReportType=2}\n"
                + "GetStatus {}\n"
                + "Report {ReportType=1}\n"
                + "OpenDrawer {}\n"
                + "PrintString {Alignment=0, Caption=Хлеб, TextWrap=0}\n"
                + "PrintString {Alignment=0, Caption=45.00, TextWrap=0}\n"
                + "PrintString {Alignment=0, Caption=11, TextWrap=0}\n", commands().substring(commands().indexOf("PrintString")));
        server.close();
    }
}
