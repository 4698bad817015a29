/*
 * Shows a commodity's caption, price, quantity, internal code and group, lets the user build its
 * list of barcodes, and returns that list to the caller. Intent extras supply the commodity data
 * and the starting barcodes. Each barcode becomes a row with a delete button, and barcodeItems is
 * kept in the same order as the container's rows. Keys from the on-screen keypad and from the edit
 * field go through one key listener into currentBarcode, which holds the text being typed, and
 * updateViews copies that text back into the field. A new barcode is checked against this list
 * and, unless identical barcodes are enabled in settings, against other commodities before it is
 * added, and the done key returns the rows as "outBarcodes" with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input2.LegacyStringInput;
import ru.obvonex.tabletpos.ui.widget.Keypad;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The activity passes itself to engineState.generateInternalBarcode, and its containsBarcode
 * answers against the barcodes listed on this screen.
 */
public class EditBarcodesActivity extends AbstractActivity implements EngineFacade.CodeCheck {

    private Keypad keypad;
    private TextView captionView;
    private TextView priceView;
    private TextView quantityView;
    private TextView internalCodeView;
    private TextView groupView;
    private EditText newBarcodeEdit;
    private Button addBarcodeButton;
    private ViewGroup barcodesContainer;

    private View.OnFocusChangeListener focusListener = null;
    private View.OnKeyListener keyListener = null;

    /**
     * The view that last gained focus, reset to null when that same view loses focus; updateViews
     * writes currentBarcode into the edit field only while the field is the focused view.
     */
    private View focusedView = null;

    private BigDecimal quantity = BigDecimal.ZERO;
    private long groupId = -1;
    private String measureName = "";
    private String commodityCode;
    private String caption;
    private BigDecimal price;
    /**
     * The starting list from "inBarcodes", read once by addExistingBarcodes; after that,
     * barcodeItems holds the current list.
     */
    private String[] barcodes;

    /**
     * Kept in the same order as the rows in barcodesContainer, because deletion removes the entry
     * found by index together with its row.
     */
    private ArrayList<BarcodeItem> barcodeItems = new ArrayList<>();
    /**
     * Null while the edit field has no focus; validateNewBarcode then treats the input as empty.
     */
    private LegacyStringInput currentBarcode;

    /**
     * Index of the row whose delete button was pressed last, shared between the click handler and
     * the confirmation callback.
     */
    private int selectedIndex;

    /**
     * Pairs a barcode with its delete button so that a click can be traced back to its position in
     * barcodeItems by comparing the clicked view with each stored button.
     */
    private static class BarcodeItem {
        public final String barcode;
        public final Button deleteButton;

        public BarcodeItem(String barcode, Button deleteButton) {
            this.barcode = barcode;
            this.deleteButton = deleteButton;
        }
    }

    @Override
    protected void onPostInit() {
        // When initialized is already set, reading the extras and adding rows is skipped, so a
        // repeated call does not add the existing barcodes a second time.
        if (!initialized) {
            readIntentExtras();
            addExistingBarcodes();
        }

        updateViews();
    }

    @Override
    protected BarcodeInputBase createController() {
        // The handler's setText override puts scanned text into currentBarcode and the edit field.
        return new BarcodeScanHandler(engineState, this);
    }

    @Override
    protected void onBindControls() {
        initListeners();

        // Only the generate and done buttons are enabled, and their presses reach keyListener
        // under the codes marked generate and done.
        keypad
            .applyModes(
                Keypad.Button1Action.DISABLED, false,
                Keypad.Button2Action.DISABLED, false,
                Keypad.Button3Action.GENERATE, true,
                Keypad.Button4Action.DONE, true
            );

        // The same listener is set on the keypad and on the edit field, so both input paths change
        // the one currentBarcode.
        keypad.setOnKeyListener(keyListener);
        newBarcodeEdit.setOnKeyListener(keyListener);
        newBarcodeEdit.setOnFocusChangeListener(focusListener);
        // Focusing the field lets focusListener create currentBarcode from the field's text;
        // without it, typed keys change nothing.
        newBarcodeEdit.requestFocus();

        addBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a valid barcode is added, the input is reset to an empty string, and
                // updateViews clears the field if it has focus.
                if (validateNewBarcode(true)) {
                    if (currentBarcode != null) {
                        addBarcodeView(currentBarcode.getText());
                    }

                    currentBarcode = new LegacyStringInput("");
                    updateViews();
                }
            }
        });
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_barcodes);

        keypad = (Keypad) findViewById(R.id.keypad);
        captionView = (TextView) findViewById(R.id.text_commodity_caption);
        priceView = (TextView) findViewById(R.id.text_commodity_price);
        quantityView = (TextView) findViewById(R.id.text_commodity_quantity);
        internalCodeView = (TextView) findViewById(R.id.text_commodity_internal_code);
        groupView = (TextView) findViewById(R.id.text_commodity_group);
        newBarcodeEdit = (EditText) findViewById(R.id.edit_new_barcode);
        addBarcodeButton = (Button) findViewById(R.id.button_add_new_barcode);

        barcodesContainer = (ViewGroup) findViewById(R.id.root_items);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_barcodes_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_scan:
                this.refreshController();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void initListeners() {
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // keypad "done" key
                if (keyCode == -102)
                    finishWithBarcodes();

                // keypad "generate" key
                if (keyCode == -104)
                    generateBarcode();

                // Digits, delete, period and comma are consumed and passed to currentBarcode. Any
                // other key, including the done and generate codes, returns false, so the view
                // handles it in the usual way.
                boolean handled;
                if (keyCode == KeyEvent.KEYCODE_1 ||
                    keyCode == KeyEvent.KEYCODE_2 ||
                    keyCode == KeyEvent.KEYCODE_3 ||
                    keyCode == KeyEvent.KEYCODE_4 ||
                    keyCode == KeyEvent.KEYCODE_5 ||
                    keyCode == KeyEvent.KEYCODE_6 ||
                    keyCode == KeyEvent.KEYCODE_7 ||
                    keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9 ||
                    keyCode == KeyEvent.KEYCODE_0 ||
                    keyCode == KeyEvent.KEYCODE_DEL ||
                    keyCode == KeyEvent.KEYCODE_PERIOD ||
                    keyCode == KeyEvent.KEYCODE_COMMA)
                {
                    // While the field has no focus, these keys are still consumed but change
                    // nothing.
                    if (currentBarcode != null) {
                        currentBarcode.handleKey(event);
                        updateViews();
                    }

                    handled = true;
                } else {
                    handled = false;
                }

                return handled;
            }
        };

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only the view recorded in focusedView clears the input when it loses focus, so a
                // focus loss reported by another view leaves the current input alone.
                if (!hasFocus && focusedView == view) {
                    if (currentBarcode != null) {
                        currentBarcode = null;
                    }

                    focusedView = null;
                }

                if (hasFocus) {
                    focusedView = view;

                    if (view == newBarcodeEdit) {
                        // The input starts from the text already in the field, so keys that follow
                        // extend what is shown.
                        currentBarcode = new LegacyStringInput(newBarcodeEdit.getText().toString());
                    }
                }

                updateViews();
            }
        };
    }

    @Override
    protected boolean isEditMode() {
        // The screen is editable when the user has either the add or the edit right for
        // commodities.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD) ||
               performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT);
    }

    @Override
    public boolean containsBarcode(String barcode) {
        boolean found = false;
        // Linear scan with exact, case-sensitive String.equals, so "0123" and "123" count as
        // different barcodes.
        for (int i = 0; i < barcodeItems.size(); ++i) {
            if (barcode.equals(barcodeItems.get(i).barcode)) {
                found = true;
                break;
            }
        }

        return found;
    }

    private boolean isBarcodeAvailable(final String barcode) {
        boolean available;

        // A barcode already in this list is never available, even when identical barcodes are
        // enabled.
        if (this.containsBarcode(barcode)) {
            available = false;
        } else {
            // With identical barcodes disabled, the barcode may belong to at most one stored
            // commodity, and that one must have this commodity's code. Example: a match on one
            // commodity with another code gives false, and no match gives true. When commodityCode
            // is null, any match gives false.
            if (!AppSettings.getInstance().isIdenticalBarcodeEnabled()) {
                List<Commodity> commodities = CommodityManager.findByAttributeValue(barcode);
                if (commodities.size() > 1) {
                    return false;
                }

                if (!commodities.isEmpty() && !commodities.get(0).getCode().equals(commodityCode)) {
                    return false;
                }
            }

            available = true;
        }

        return available;
    }

    private boolean validateNewBarcode(boolean showMessage) {
        String newBarcode = "";
        if (currentBarcode != null) {
            newBarcode = currentBarcode.getText();
        }

        boolean success;
        // An empty barcode is reported before availability is checked. Messages are shown only
        // when showMessage is true.
        if (newBarcode.length() == 0) {
            if (showMessage) {
                this.showMessageById(R.string.edit_barcodes_a_msg_empty_barcode);
            }

            success = false;
        } else if (!this.isBarcodeAvailable(newBarcode)) {
            if (showMessage) {
                this.showMessageById(R.string.edit_barcodes_a_msg_duplicate);
            }

            success = false;
        } else {
            success = true;
        }

        return success;
    }

    @SuppressLint("DefaultLocale")
    private void generateBarcode() {
        // On success the generated code replaces the input and the field text, but it is not added
        // to the list until add or done is pressed.
        String internalBarcode = engineState.generateInternalBarcode(this);

        if (internalBarcode != null) {
            currentBarcode = new LegacyStringInput(internalBarcode);
            newBarcodeEdit.setText(currentBarcode.getText());
        } else {
            this.showMessageById(R.string.edit_barcodes_a_msg_can_not_create_internal_barcode);
        }
    }

    private void finishWithBarcodes() {
        // Done with empty input returns the list as it is. Non-empty input must pass validation
        // first, otherwise the message is shown and the activity stays open.
        if (currentBarcode == null || currentBarcode.getText().isEmpty()) {
            returnBarcodes();
        } else {
            if (this.validateNewBarcode(true)) {
                if (currentBarcode != null) {
                    addBarcodeView(currentBarcode.getText());
                }

                currentBarcode = new LegacyStringInput("");
                returnBarcodes();
            }
        }
    }

    private void returnBarcodes() {
        // The result array keeps the row order of barcodeItems.
        String[] barcodes = new String[barcodeItems.size()];

        Intent intent = new Intent();
        for (int i = 0; i < barcodeItems.size(); ++i) {
            barcodes[i] = barcodeItems.get(i).barcode;
        }

        intent.putExtra("outBarcodes", barcodes);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void readIntentExtras() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Looked up by the "inInternalCode" id. A group or an unknown id leaves commodityCode
            // null and quantity at zero, and updateViews then hides the internal code.
            Commodity editCommodity = CommodityManager.findById(bundle.getLong("inInternalCode", -1), true);

            if (editCommodity != null && !editCommodity.isGroup()) {
                commodityCode = editCommodity.getCode();
                quantity = editCommodity.getQuantity();
            }

            groupId = bundle.getLong("inCommodityGroupId", -1);
            measureName = bundle.getString("inMeasureName", "");

            caption = bundle.getString("inCaption");
            price = new BigDecimal(bundle.getString("inPrice"));
            barcodes = bundle.getStringArray("inBarcodes");

            if (barcodes == null) {
                barcodes = new String[0];
            }
        }
    }

    private void addBarcodeView(String barcode) {
        // Inflated without a parent and attached to barcodesContainer only after its item is
        // recorded.
        final View itemView = this.getLayoutInflater().inflate(R.layout.item_edit_barcode, null);

        if (itemView != null) {
            final EditText barcodeText = (EditText) itemView.findViewById(R.id.edit_barcode);
            final Button deleteButton = (Button) itemView.findViewById(R.id.button_delete_barcode);

            barcodeText.setText(barcode);

            final BarcodeItem barcodeItem = new BarcodeItem(barcode, deleteButton);

            deleteButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
                // The index is searched at click time because earlier deletions shift the
                // positions of later rows.
                int i = 0;
                while (i < EditBarcodesActivity.this.barcodeItems.size()) {
                    if (view.equals(((BarcodeItem) EditBarcodesActivity.this.barcodeItems.get(i)).deleteButton)) {
                        EditBarcodesActivity.this.selectedIndex = i;
                        break;
                    }

                    i++;
                }
                new YesNoDialog(EditBarcodesActivity.this, EditBarcodesActivity.this.getString(R.string.edit_barcodes_a_msg_delete_barcode,
                        ((BarcodeItem) EditBarcodesActivity.this.barcodeItems.get(EditBarcodesActivity.this.selectedIndex)).barcode), new YesNoDialog.ResultCallback() {
                    public void onResult(Boolean result) {
                        if (BooleanUtils.isTrue(result)) {
                            // Removes the list entry and its row view together, so list order and
                            // row order stay matched. Any answer other than true, including null,
                            // keeps the barcode.
                            EditBarcodesActivity.this.barcodeItems.remove(EditBarcodesActivity.this.selectedIndex);
                            EditBarcodesActivity.this.barcodesContainer.removeView(itemView);
                            EditBarcodesActivity.this.barcodesContainer.invalidate();
                        }
                    }
                }).show();
            }});
            barcodeItems.add(barcodeItem);
            barcodesContainer.addView(itemView);
        }
    }

    private void addExistingBarcodes() {
        for (int i = 0; i < barcodes.length; ++i) {
            this.addBarcodeView(barcodes[i]);
        }
    }

    private void updateViews() {
        if (focusedView == newBarcodeEdit && currentBarcode != null) {
            newBarcodeEdit.setText(currentBarcode.getText());
        }

        // The group is looked up again on every refresh. When none is found, the label shows an
        // empty name in the less prominent style.
        Commodity group = CommodityManager.findById(groupId, true);

        if (group != null) {
            groupView.setTextAppearance(this, R.style.TextView);
            groupView.setText(getString(R.string.edit_barcodes_a_commodity_group, group));
        } else {
            groupView.setTextAppearance(this, R.style.TextView_NotImportant);
            groupView.setText(getString(R.string.edit_barcodes_a_commodity_group, ""));
        }

        captionView.setText(caption);

        // compareTo treats 0 and 0.00 as zero alike, which equals would not. A null price leaves
        // the price view unchanged.
        if (price != null && price.compareTo(BigDecimal.ZERO) == 0) {
            priceView.setText(R.string.edit_barcodes_a_zero_price);
        } else if (price != null) {
            priceView.setText(getString(R.string.edit_barcodes_a_price, MoneyFormatter.formatGroupedCents(price)));
        }

        // Quantity is zero unless readIntentExtras loaded a non-group commodity.
        quantityView.setText(getString(R.string.edit_barcodes_a_quantity, MoneyFormatter.formatAmount(quantity), measureName));

        if (commodityCode == null) {
            internalCodeView.setVisibility(View.GONE);
        } else {
            internalCodeView.setText(getString(R.string.edit_barcodes_a_internal_code, commodityCode));
        }
    }

    private class BarcodeScanHandler extends BarcodeInputBase {
        public BarcodeScanHandler(EngineFacade engine, ActivityHost host) {
            super(engine, host);
        }

        /**
         * Scanned text replaces the current input and the field text even when the field has no
         * focus, but it is not added to the list until add or done.
         */
        @Override
        protected void setText(String text) {
            super.setText(text);

            if (text != null) {
                currentBarcode = new LegacyStringInput(text);
                newBarcodeEdit.setText(currentBarcode.getText());
            }
        }
    }

}
