/*
 * Shows a small transparent window sized to its content, waits for a barcode from the input
 * controller, and returns that barcode to the caller. When the controller delivers text, the edit
 * field is filled and the activity finishes at once with RESULT_OK, the field's text stored under
 * the key that getBarcode reads. Tapping the panel or the field calls refreshController, and the
 * skip button leaves through finishWithRestart without a result being set here.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;

public class ScanBarcodeActivity extends AbstractActivity {

    private LinearLayout layout;
    private MaterialEditText barcodeEdit;
    private Button skipButton;


    /**
     * Callers read the result with this; it pairs with putBarcode, and both use the same extra
     * key.
     */
    public static String getBarcode(Intent data) {
        return data.getStringExtra("EXTRA_BARCODE");
    }

    public static void putBarcode(Intent intent, String code) {
        intent.putExtra("EXTRA_BARCODE", code);
    }

    private void finishWithBarcode() {
        // Reads the field rather than taking a parameter, so setText must fill the field before
        // this runs.
        String barcodeValue = barcodeEdit.getText().toString();
        Intent data = new Intent();
        putBarcode(data, barcodeValue);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onBindControls() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshController();
            }
        });

        barcodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshController();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRestart();
            }
        });
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_barcode);
        // A transparent window background leaves only the panel's own views drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        barcodeEdit = (MaterialEditText) findViewById(R.id.edit_barcode);
        skipButton = (Button) findViewById(R.id.button_skip);
        layout = (LinearLayout) findViewById(R.id.barcode_layout);

        applyWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    @Override
    protected BarcodeInputBase createController() {
        return new BarcodeInputBase(engineState, this) {
            @Override
            protected void setText(final String text) {
                super.setText(text);
                barcodeEdit.setText(text);
                // There is no validation here: any text the controller delivers ends the screen.
                finishWithBarcode();
            }
        };
    }

    @Override
    protected boolean isEditMode() {
        // Always in edit mode, regardless of user rights.
        return true;
    }
}
