/*
 * Drives each settings editor through its real screens. A test reaches the editor from the main
 * menu and enters values through fields, dialogs and switches. It leaves by the accept action or
 * by finishing the screen, then opens the same editor again and compares what it shows with what
 * was entered. Some tests first seed data straight through TaxDictionary or CommodityManager. The
 * lists here are read as having one trailing row that is not an entry, which is why row counts add
 * one and searches stop one short.
 */
package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.catalog.RoundType;
import ru.obvonex.tabletpos.engine.model2.StorageLife;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.TaxGroupsSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.settings.DictionariesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.DiscountsSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.MainSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.activities.settings.EditMarginRateActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EditTaxGroupActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EgaisSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.HardwareSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.MarginRatesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.ReceiptSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.TaxSettingsActivity;

/** Each settings editor saves what was entered and shows it again when reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsEditorsTest {

    /**
     * Calls StartChain.startSignIn a single time, before the first test of the class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Each call goes through StartChain.toMainMenu again and opens the dictionaries screen from
     * the menu it returns.
     */
    private static ActivityController<DictionariesSettingsActivity> dictionaries() throws Exception {
        return SettingsScreens.dictionaries(StartChain.toMainMenu());
    }

    /** Taps the last row of a list (the one added last) on from and opens the editor it starts. */
    private static <T extends Activity> ActivityController<T> reopen(ActivityController<?> from, ListView list, Class<T> editor) throws Exception {
        // Waits until the list holds at least one entry besides its trailing row.
        SettingsScreens.await(() -> list.getAdapter().getCount() > 1);
        // This is the position of the last entry. With three rows, two entries plus the trailing
        // row, last is 3 - 2 = 1.
        int last = list.getAdapter().getCount() - 2;
        // The child view at that index stands for the same adapter position only while the list's
        // first row sits at the top.
        list.performItemClick(list.getChildAt(last), last, last);
        Nav.idle();
        return Nav.open(from, editor);
    }

    @Test
    public void taxGroupIsSavedAndShownAgain() throws Exception {
        ActivityController<DictionariesSettingsActivity> dict = dictionaries();
        // The rate is created straight through TaxDictionary before the tax screen opens. The rate
        // dialog later checks index 0 and expects this rate there.
        TaxDictionary.createTaxRate("НДС 20%", new BigDecimal("20"), 0);
        ActivityController<TaxSettingsActivity> tax = SettingsScreens.item(dict, R.string.dictionaries_a_button_tax, TaxSettingsActivity.class);
        // The add button lives in the groups tab's fragment, so it is looked up through
        // SettingsScreens.inTab rather than on the activity.
        SettingsScreens.inTab(tax, TaxGroupsSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditTaxGroupActivity> edit = Nav.open(tax, EditTaxGroupActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_caption)).setText("Общая");
        // This button opens a dialog that lists rates; checking row 0 and pressing OK adds that
        // rate to the group.
        edit.get().findViewById(R.id.button_add).performClick();
        ListView rates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        rates.setItemChecked(0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The accept menu action saves the group, and the assertion expects the editor to be
        // finishing.
        Nav.menu(edit, R.id.action_accept);
        assertTrue(edit.get().isFinishing());
        Nav.back(edit, tax);

        ListView groups = (ListView) SettingsScreens.inTab(tax, TaxGroupsSettingsFragment.class, R.id.list);
        // The saved group may appear only after the list reloads, so the test waits for its
        // caption before taking its row.
        SettingsScreens.await(() -> rowOf(groups, "Общая") >= 0);
        int row = rowOf(groups, "Общая");
        groups.performItemClick(groups.getChildAt(row), row, row);
        Nav.idle();
        ActivityController<EditTaxGroupActivity> again = Nav.open(tax, EditTaxGroupActivity.class);
        assertEquals("Общая", SettingsScreens.text(again.get(), R.id.edit_caption));
        ListView shown = (ListView) again.get().findViewById(R.id.list);
        // One rate row plus the trailing row means the reopened group kept only the rate that was
        // checked.
        assertEquals(1 + 1, shown.getAdapter().getCount());
        // Row 0's view is built straight from the adapter, so the check does not depend on the
        // list having been laid out.
        assertTrue(SettingsScreens.text(shown.getAdapter().getView(0, null, shown), R.id.tax_rate_description).contains("НДС 20%"));
    }

    /** The swipe menu deletes a tax group only when no commodity has it. */
    @Test
    public void taxGroupIsDeletedOnlyWhenUnused() throws Exception {
        ActivityController<DictionariesSettingsActivity> dict = dictionaries();
        // Two groups with no rates are created. Only the first is given to a commodity below, so
        // only the second is free to delete.
        GoodsGroup used = TaxDictionary.createTaxGroup("Товарная", new ArrayList<>());
        TaxDictionary.createTaxGroup("Пустая", new ArrayList<>());
        // For this test only the group argument matters: it ties the commodity to the used group.
        CommodityManager.insert(new Commodity(null, "12", "Чай", null, false, false, ItemLookup.findById(1L), BigDecimal.TEN, BigDecimal.ZERO,
                BigDecimal.ZERO, used, null, null, -1, null, CommodityType.NORMAL, null, null, null, false, "", ""), new String[0], new String[0], false);
        // The expected row count is every group plus the trailing row. It is read after both
        // groups exist, so a matching count means the list has loaded them.
        int rows = TaxDictionary.getTaxGroups(false).size() + 1;
        ActivityController<TaxSettingsActivity> tax = SettingsScreens.item(dict, R.string.dictionaries_a_button_tax, TaxSettingsActivity.class);
        SwipeMenuListView groups = (SwipeMenuListView) SettingsScreens.inTab(tax, TaxGroupsSettingsFragment.class, R.id.list);
        SettingsScreens.await(() -> groups.getAdapter().getCount() == rows);

        SettingsScreens.swipeDelete(groups, rowOf(groups, "Товарная"));
        // rowOf runs again after the first delete, because an accepted delete would move the rows
        // below it up.
        SettingsScreens.swipeDelete(groups, rowOf(groups, "Пустая"));
        // Exactly one row goes, so the count drops from rows to rows - 1. The checks below show
        // that the removed row was the empty group.
        SettingsScreens.await(() -> groups.getAdapter().getCount() == rows - 1);
        assertEquals(-1, rowOf(groups, "Пустая"));
        assertTrue(rowOf(groups, "Товарная") >= 0);
    }

    /**
     * Returns the position of the first group named caption, or -1 if none matches. The cast to
     * GoodsGroup is applied only to the rows before the trailing one.
     */
    private static int rowOf(ListView list, String caption) {
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
            if (caption.equals(((GoodsGroup) list.getAdapter().getItem(i)).getName()))
                return i;
        return -1;
    }

    @Test
    public void marginRateIsSavedAndShownAgain() throws Exception {
        ActivityController<MarginRatesSettingsActivity> rates = SettingsScreens.item(dictionaries(), R.string.dictionaries_a_button_margin_rates, MarginRatesSettingsActivity.class);
        ActivityController<EditMarginRateActivity> edit = Nav.click(rates, R.id.button_add, EditMarginRateActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_name)).setText("Розница");
        ((EditText) edit.get().findViewById(R.id.edit_value)).setText("25");
        edit.get().findViewById(R.id.edit_round_type).performClick();
        // Picks position 1 in the round type dialog, and the assertion below expects that position
        // to be RoundType.ROUND_UP.
        SettingsScreens.pickInDialog(1);
        edit.get().findViewById(R.id.edit_precision).performClick();
        SettingsScreens.pickInDialog(3);
        // Round type and precision are kept as shown text, so after reopening they are compared as
        // text rather than as values.
        String roundType = SettingsScreens.text(edit.get(), R.id.edit_round_type);
        String precision = SettingsScreens.text(edit.get(), R.id.edit_precision);
        assertEquals(RoundType.ROUND_UP.getText(), roundType);
        Nav.menu(edit, R.id.action_accept);
        assertTrue(edit.get().isFinishing());
        Nav.back(edit, rates);

        // Reopens the rate through the last list entry, where the test expects the rate it just
        // saved.
        ActivityController<EditMarginRateActivity> again = reopen(rates, (ListView) rates.get().findViewById(R.id.list), EditMarginRateActivity.class);
        assertEquals("Розница", SettingsScreens.text(again.get(), R.id.edit_name));
        // The value is compared as a number. A shown "25,00" becomes 25.00, which compareTo treats
        // as equal to 25, whereas equals would not because the scales differ.
        assertEquals(0, new BigDecimal("25").compareTo(new BigDecimal(SettingsScreens.text(again.get(), R.id.edit_value).replace(',', '.'))));
        assertEquals(roundType, SettingsScreens.text(again.get(), R.id.edit_round_type));
        assertEquals(precision, SettingsScreens.text(again.get(), R.id.edit_precision));
    }

    @Test
    public void receiptLinesAreSavedAndShownAgain() throws Exception {
        ActivityController<DictionariesSettingsActivity> dict = dictionaries();
        ActivityController<ReceiptSettingsActivity> receipt = SettingsScreens.item(dict, R.string.dictionaries_a_button_receipt_template, ReceiptSettingsActivity.class);
        // The header button opens one dialog that holds both header lines.
        receipt.get().findViewById(R.id.button_header).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_first_value)).setText("ООО Ромашка");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_second_value)).setText("Добро пожаловать");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Nav.menu(receipt, R.id.action_accept);
        // Here Nav.awaitFinish comes between the accept action and the isFinishing check, while
        // the other editors check at once.
        Nav.awaitFinish(receipt.get());
        assertTrue(receipt.get().isFinishing());
        Nav.back(receipt, dict);

        // A new receipt screen is opened from the same dictionaries screen, and the header dialog
        // is opened again to read the saved lines.
        ActivityController<ReceiptSettingsActivity> again = SettingsScreens.item(dict, R.string.dictionaries_a_button_receipt_template, ReceiptSettingsActivity.class);
        again.get().findViewById(R.id.button_header).performClick();
        assertEquals("ООО Ромашка", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_first_value)).getText().toString());
        assertEquals("Добро пожаловать", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_second_value)).getText().toString());
    }

    @Test
    public void discountIsSavedAndShownAgain() throws Exception {
        ActivityController<DictionariesSettingsActivity> dict = dictionaries();
        ActivityController<DiscountsSettingsActivity> discounts = SettingsScreens.item(dict, R.string.dictionaries_a_button_discounts, DiscountsSettingsActivity.class);
        // Tapping the row's root view opens its value dialog, which the next line fills.
        discounts.get().findViewById(R.id.max_position_discount).findViewById(R.id.root).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_value)).setText("12.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // No accept action is used: the screen is only finished. The reopened value must therefore
        // have been kept by the dialog's OK or by finishing.
        discounts.get().finish();
        Nav.back(discounts, dict);

        ActivityController<DiscountsSettingsActivity> again = SettingsScreens.item(dict, R.string.dictionaries_a_button_discounts, DiscountsSettingsActivity.class);
        // The row's secondary text must be the percent template filled with 12.5, the text that
        // was entered.
        assertEquals(again.get().getString(R.string.percent_template, "12.5"),
                SettingsScreens.text(again.get().findViewById(R.id.max_position_discount), R.id.secondary));
    }

    @Test
    public void mainSettingsAreSavedAndShownAgain() throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<MainSettingsActivity> main = SettingsScreens.item(settings, R.string.settings_a_item_main, MainSettingsActivity.class);
        // The switch's starting state is read first, so the test holds whatever the stored default
        // is.
        boolean negative = ((SwitchButtonSetting) main.get().findViewById(R.id.switch_negative_balance)).isChecked();
        // The click goes to the switch button inside the row, which toggles it.
        main.get().findViewById(R.id.switch_negative_balance).findViewById(R.id.switch_button).performClick();
        main.get().findViewById(R.id.documents_depth).findViewById(R.id.root).performClick();
        // The dialog position is the enum's ordinal, so this relies on the dialog listing
        // StorageLife values in declaration order.
        SettingsScreens.pickInDialog(StorageLife.THREE_MONTH.ordinal());
        main.get().finish();
        Nav.back(main, settings);

        ActivityController<MainSettingsActivity> again = SettingsScreens.item(settings, R.string.settings_a_item_main, MainSettingsActivity.class);
        // One toggle must flip the stored value: if it started true, the reopened switch must read
        // false.
        assertEquals(!negative, ((SwitchButtonSetting) again.get().findViewById(R.id.switch_negative_balance)).isChecked());
        assertEquals(StorageLife.THREE_MONTH.toString(), SettingsScreens.text(again.get().findViewById(R.id.documents_depth), R.id.secondary));
    }

    /** Two switch rows set to different states each keep their own state when the screen is recreated (rotation). */
    @Test
    public void mainSettingsSwitchesKeepTheirOwnStateWhenRecreated() throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<MainSettingsActivity> main = SettingsScreens.item(settings, R.string.settings_a_item_main, MainSettingsActivity.class);
        boolean negative = ((SwitchButtonSetting) main.get().findViewById(R.id.switch_negative_balance)).isChecked();
        // If the two switches agree, the second is toggled so that they differ. For example, if
        // both are off, the negative balance switch stays off and the barcodes switch goes on.
        if (((SwitchButtonSetting) main.get().findViewById(R.id.switch_similars_barcodes)).isChecked() == negative)
            main.get().findViewById(R.id.switch_similars_barcodes).findViewById(R.id.switch_button).performClick();

        // Rebuilds the activity under the same controller. Because the two switches now differ, a
        // swap or a shared state after the rebuild would fail one of the two checks.
        main.recreate();
        Nav.idle();
        assertEquals(negative, ((SwitchButtonSetting) main.get().findViewById(R.id.switch_negative_balance)).isChecked());
        assertEquals(!negative, ((SwitchButtonSetting) main.get().findViewById(R.id.switch_similars_barcodes)).isChecked());
    }

    /** The TCP scanner's address is saved and shown again; an empty host is refused. */
    @Test
    public void hardwareScannerAddressIsSavedAndShownAgain() throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<HardwareSettingsActivity> hardware = SettingsScreens.item(settings, R.string.settings_a_item_hardware, HardwareSettingsActivity.class);
        hardware.get().findViewById(R.id.tcp_barcode_scanner_address).findViewById(R.id.root).performClick();
        // The dialog is kept in a variable so it can be checked and reused after each press of OK.
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.edit_first_value)).setText("");
        address.findViewById(R.id.button_ok).performClick();
        // With an empty host the dialog stays open, which is how the refusal shows.
        assertTrue(address.isShowing());
        ((EditText) address.findViewById(R.id.edit_first_value)).setText("127.0.0.1");
        ((EditText) address.findViewById(R.id.edit_second_value)).setText("9100");
        address.findViewById(R.id.button_ok).performClick();
        assertFalse(address.isShowing());
        hardware.get().finish();
        Nav.back(hardware, settings);

        ActivityController<HardwareSettingsActivity> again = SettingsScreens.item(settings, R.string.settings_a_item_hardware, HardwareSettingsActivity.class);
        // The port goes into the template as the int 9100, not as the text that was entered.
        assertEquals(again.get().getString(R.string.hardware_settings_f_tcp_barcode_scanner_address_template, "127.0.0.1", 9100),
                SettingsScreens.text(again.get().findViewById(R.id.tcp_barcode_scanner_address), R.id.secondary));
    }

    /** The store's KPP is saved and shown again; one that is not nine digits is refused. */
    @Test
    public void egaisStoreKppIsSavedAndShownAgain() throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(StartChain.toMainMenu(), R.id.button_settings, SettingsActivity.class);
        ActivityController<EgaisSettingsActivity> egais = SettingsScreens.item(settings, R.string.settings_a_item_egais, EgaisSettingsActivity.class);
        egais.get().findViewById(R.id.edit_store_kpp).findViewById(R.id.root).performClick();
        Dialog kpp = ShadowDialog.getLatestDialog();
        ((EditText) kpp.findViewById(R.id.edit_value)).setText("123");
        kpp.findViewById(R.id.button_ok).performClick();
        // Three digits are refused, so the dialog stays open.
        assertTrue(kpp.isShowing());
        ((EditText) kpp.findViewById(R.id.edit_value)).setText("770101001");
        // Nine digits are accepted, so the dialog closes.
        kpp.findViewById(R.id.button_ok).performClick();
        assertFalse(kpp.isShowing());
        egais.get().finish();
        Nav.back(egais, settings);

        ActivityController<EgaisSettingsActivity> again = SettingsScreens.item(settings, R.string.settings_a_item_egais, EgaisSettingsActivity.class);
        // The secondary text shows the value exactly as it was entered.
        assertEquals("770101001", SettingsScreens.text(again.get().findViewById(R.id.edit_store_kpp), R.id.secondary));
    }
}
