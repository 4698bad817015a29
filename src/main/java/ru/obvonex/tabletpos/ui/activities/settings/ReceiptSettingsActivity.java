/*
 * Lets the user edit two header lines and two footer lines of a receipt, shows a rendered sample
 * receipt with those lines, and sends them to the device service from engineState when the accept
 * action is chosen. The text is stored in AppSettings as soon as a dialog is confirmed.
 * updateExample then copies it into receiptSample and redraws the preview. writeToEcr reads the
 * lines back from receiptSample, not from settings, so what is sent is whatever the preview last
 * showed. The tax-rates switch also saves straight to settings and redraws the preview.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.widget.check.BitmapCheckGenerator;
import ru.obvonex.tabletpos.ui.widget.check.CheckData;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineSwitchButtonSetting;

public class ReceiptSettingsActivity extends AbstractActivity {
    private Button headerButton;
    private Button footerButton;
    private ImageView exampleImage;
    private SwitchButtonSetting taxRatesSwitch;
    private TwoLineSwitchButtonSetting infoSwitch;

    private AppSettings settings;
    /**
     * Sample data for the preview: fixed items and totals from fillDefaults, plus the header and
     * footer lines copied in by updateExample.
     */
    private CheckData receiptSample = new CheckData();
    /**
     * Null until the first onPostInit. updateExample dereferences it, so the preview cannot be
     * drawn before then.
     */
    private BitmapCheckGenerator receiptRenderer = null;
    /**
     * Line width read from the device. It sets the width of the preview renderer and the maximum
     * length of each dialog field; for example, a width of 32 caps every typed line at 32
     * characters.
     */
    private int deviceType;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Accept writes the lines to the device instead of just closing. The screen closes
            // only after a successful write (see handleWriteResult).
            case R.id.action_accept:
                writeToEcr();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPostInit() {
        // initialized comes from the base class. The renderer and sample items are set up only
        // once, while the preview and switch state are refreshed on every call.
        if (!initialized) {
            deviceType = engineState.getKkm().getLineWidth();
            receiptRenderer = new BitmapCheckGenerator(this, deviceType);
            fillDefaults();
        }
        updateExample();
        taxRatesSwitch.setChecked(settings.isPrintTaxRatesEnabled());
        // The switch is locked while isNewOrderTaxes is on, but it still shows the stored value.
        taxRatesSwitch.setEnabled(!settings.isNewOrderTaxes());
        // The information-receipt switch is always hidden here, and nothing else in this class
        // uses it.
        infoSwitch.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_receipt);

        headerButton = (Button) findViewById(R.id.button_header);
        footerButton = (Button) findViewById(R.id.button_footer);
        exampleImage = (ImageView) findViewById(R.id.image_receipt_example);
        taxRatesSwitch = (SwitchButtonSetting) findViewById(R.id.switch_print_tax_rates);
        infoSwitch = (TwoLineSwitchButtonSetting) findViewById(R.id.switch_enable_information_receipt);

        settings = AppSettings.getInstance();
    }

    @Override
    protected void onBindControls() {
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open the same two-line dialog. They differ only in the
                // ReceiptLineEditor, which reads and writes either the header pair or the footer
                // pair in settings.
                showDialog(getString(R.string.receipt_settings_header), new ReceiptLineEditor() {
                    @Override
                    public void setFirstLine(String value) {
                        settings.setReceiptHeaderFirstLine(value);
                    }

                    @Override
                    public void setSecondLine(String value) {
                        settings.setReceiptHeaderSecondLine(value);
                    }

                    @Override
                    public String getFirstLine() {
                        return settings.getReceiptHeaderFirstLine();
                    }

                    @Override
                    public String getSecondLine() {
                        return settings.getReceiptHeaderSecondLine();
                    }
                });
            }
        });
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(getString(R.string.receipt_settings_footer), new ReceiptLineEditor() {
                    @Override
                    public void setFirstLine(String value) {
                        settings.setReceiptFooterFirstLine(value);
                    }

                    @Override
                    public void setSecondLine(String value) {
                        settings.setReceiptFooterSecondLine(value);
                    }

                    @Override
                    public String getFirstLine() {
                        return settings.getReceiptFooterFirstLine();
                    }

                    @Override
                    public String getSecondLine() {
                        return settings.getReceiptFooterSecondLine();
                    }
                });
            }
        });
        taxRatesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved as soon as the switch is toggled, separately from the accept action that
                // writes to the device.
                settings.setPrintTaxRatesEnabled(isChecked);
                updateExample();
            }
        });
    }

    private void updateExample() {
        receiptSample.setHeaderFirst(settings.getReceiptHeaderFirstLine());
        receiptSample.setHeaderSecond(settings.getReceiptHeaderSecondLine());
        receiptSample.setFooterFirst(settings.getReceiptFooterFirstLine());
        receiptSample.setFooterSecond(settings.getReceiptFooterSecondLine());

        // Rendered at the line width given to the renderer in onPostInit.
        exampleImage.setImageBitmap(receiptRenderer.createBitmap(receiptSample));
    }

    private void writeToEcr() {
        // Empty lines are dropped, so a pair with only the second line filled is sent as one line.
        // For example, header ("", "Welcome") gives headerLines = ["Welcome"], and two empty
        // footer lines give an empty footerLines list.
        final List<String> headerLines = new ArrayList<>();
        if (!receiptSample.getHeaderFirst().isEmpty()) headerLines.add(receiptSample.getHeaderFirst());
        if (!receiptSample.getHeaderSecond().isEmpty()) headerLines.add(receiptSample.getHeaderSecond());

        final List<String> footerLines = new ArrayList<>();
        if (!receiptSample.getFooterFirst().isEmpty()) footerLines.add(receiptSample.getFooterFirst());
        if (!receiptSample.getFooterSecond().isEmpty()) footerLines.add(receiptSample.getFooterSecond());

        // Captured in a final local so the callback can use it; execute makes the device call and
        // onResult receives what it returns.
        final FprintService fprintService = engineState.getKkm();
        stateManager.startOperation(getString(R.string.receipt_settings_msg_writing_to_ecr), new FprintOperationController.OperationCallback() {
            @Override
            public OperationResult execute() {
                return fprintService.printTextWithHeader(headerLines, footerLines);
            }

            @Override
            public void onResult(OperationResult result) {
                handleWriteResult(result);
            }
        });
    }

    private void handleWriteResult(OperationResult result) {
        // Any code other than PE_RES_OK goes to the shared device error handler as a SYSTEM
        // operation, and the screen stays open. Success closes the screen through onBackPressed.
        if (result.resultCode != ResultCode.PE_RES_OK) {
            handleDeviceError(result, OperationType.SYSTEM);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    /**
     * Builds a fixed two-item sample: resource names, prices 1 and 2, amounts 100 and 150, passed
     * to setItems as three lists aligned by index. Discount is 0, and cash and paid are both 400,
     * with fixed document and session numbers.
     */
    private void fillDefaults() {
        ArrayList<String> dfltNames = new ArrayList<>();
        ArrayList<Double> dfltPrices = new ArrayList<>();
        ArrayList<Double> dfltAmounts = new ArrayList<>();

        dfltNames.add(getString(R.string.receipt_settings_default_first_position_name));
        dfltNames.add(getString(R.string.receipt_settings_default_second_position_name));
        dfltPrices.add(1D);
        dfltPrices.add(2D);
        dfltAmounts.add(100D);
        dfltAmounts.add(150D);

        receiptSample.setTitle(getString(R.string.receipt_settings_default_user_name));
        receiptSample.setDocumentNumber(6);
        receiptSample.setSessionNumber(2);
        receiptSample.setItems(dfltNames, dfltPrices, dfltAmounts);
        receiptSample.setDiscount(0D);
        receiptSample.setCash(400D);
        receiptSample.setPaid(400D);
    }

    private void showDialog(String title, final ReceiptLineEditor editor) {
        // The dialog opens with the editor's current pair of lines.
        TwoValueDialog twoValueDialog = new TwoValueDialog(this, title, editor.getFirstLine(), editor.getSecondLine(), new TwoValueDialog.PairValidator() {
            @Override
            public boolean validate(String v1, String v2) {
                // A non-null value is stored and a null one leaves that line unchanged. The
                // preview is redrawn only when at least one line was stored. The method always
                // returns true, so no input is rejected.
                if (v1 != null || v2 != null) {
                    if (v1 != null) editor.setFirstLine(v1);
                    if (v2 != null) editor.setSecondLine(v2);
                    updateExample();
                }

                return true;
            }
        });

        // Labels, input types and length limits are applied before the dialog is shown.
        configureDialog(twoValueDialog);
        twoValueDialog.show();
    }

    private void configureDialog(TwoValueDialog dialog) {
        dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.receipt_settings_first_line));
        dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.receipt_settings_second_line));
        dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
        dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.STRING);
        // Each field is limited to deviceType characters, the line width read in onPostInit.
        dialog.setMaxLength(TwoValueDialog.Field.FIRST, deviceType);
        dialog.setMaxLength(TwoValueDialog.Field.SECOND, deviceType);
    }

    /**
     * Covers one header or footer pair, so a single showDialog serves both buttons.
     */
    private interface ReceiptLineEditor {
        String getFirstLine();
        void setFirstLine(String firstLine);
        String getSecondLine();
        void setSecondLine(String secondLine);
    }
}
