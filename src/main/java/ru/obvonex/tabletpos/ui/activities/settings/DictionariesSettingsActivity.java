/*
 * Builds the dictionaries menu from five entries that open the tax, margin rate, discount, barcode
 * template and receipt settings screens, each started for a result. Entries are added only when
 * the user holds SETTINGS_DICTIONARIES. isEditMode stores that check in a field and then refreshes
 * the items, so loadItems reads the stored flag when it builds the list.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractListMenuActivity;
import ru.obvonex.tabletpos.ui.widget.ListMenu;

/**
 * Настройки справочников
 */
public class DictionariesSettingsActivity extends AbstractListMenuActivity {

    /**
     * Result of the last rights check. It is false by default, so loadItems adds nothing until
     * isEditMode has run.
     */
    private boolean allowed;

    @Override
    protected boolean isEditMode() {
        // The flag must be stored before refreshItems is called, because loadItems reads it to
        // decide whether to add any entries.
        allowed = performOperation(UserRight.SETTINGS_DICTIONARIES);
        this.refreshItems();
        return allowed;
    }

    @Override
    protected void loadItems() {
        // Without the right this method adds nothing to items.
        if (allowed) {
            Resources res = getResources();
            // Each entry pairs a caption from resources, an icon and a click listener that
            // launches its screen.
            ListMenu.MenuItem2 tax = new ListMenu.MenuItem2(res.getString(R.string.dictionaries_a_button_tax),
                R.drawable.ico_taxes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DictionariesSettingsActivity.this, TaxSettingsActivity.class);
                        // The request code is requestCodeFor of the target class; the four entries
                        // below follow the same pattern with their own classes.
                        DictionariesSettingsActivity.this.startActivityForResult(intent, requestCodeFor(TaxSettingsActivity.class));
                    }
                });
            // Entries are added in display order: tax, margin rates, discounts, barcode templates,
            // receipt template.
            items.add(tax);
            ListMenu.MenuItem2 margin = new ListMenu.MenuItem2(res.getString(R.string.dictionaries_a_button_margin_rates),
                R.drawable.ico_margin,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DictionariesSettingsActivity.this, MarginRatesSettingsActivity.class);
                        DictionariesSettingsActivity.this.startActivityForResult(intent, requestCodeFor(MarginRatesSettingsActivity.class));
                    }
                });
            items.add(margin);
            ListMenu.MenuItem2 discounts = new ListMenu.MenuItem2(res.getString(R.string.dictionaries_a_button_discounts),
                R.drawable.ico_discount,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DictionariesSettingsActivity.this, DiscountsSettingsActivity.class);
                        DictionariesSettingsActivity.this.startActivityForResult(intent, requestCodeFor(DiscountsSettingsActivity.class));
                    }
                });
            items.add(discounts);
            ListMenu.MenuItem2 barcode = new ListMenu.MenuItem2(res.getString(R.string.dictionaries_a_button_barcode_templates),
                R.drawable.ico_barcode,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DictionariesSettingsActivity.this, BarcodeTemplatesSettingsActivity.class);
                        DictionariesSettingsActivity.this.startActivityForResult(intent, requestCodeFor(BarcodeTemplatesSettingsActivity.class));
                    }
                });
            items.add(barcode);
            ListMenu.MenuItem2 receipt = new ListMenu.MenuItem2(res.getString(R.string.dictionaries_a_button_receipt_template),
                R.drawable.ico_cheque,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DictionariesSettingsActivity.this, ReceiptSettingsActivity.class);
                        DictionariesSettingsActivity.this.startActivityForResult(intent, requestCodeFor(ReceiptSettingsActivity.class));
                    }
                });
            items.add(receipt);
        }
    }

}
