/*
 * Reads a marking code from the barcode controller and returns it, writing it into a sale position
 * when the caller passed one. The static helpers define the intent contract: createIntent*,
 * putExtras and the getters share five extra keys. readStoredOrientation reads those keys back at
 * start, before the layout is built. A scanned code that passes MoneyFormatter.isValidCode ends
 * the screen with RESULT_OK, while an invalid one stays on screen with an error. The result
 * carries every incoming extra plus the five keys rewritten with current values, so callers get
 * back any other extras they sent.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;

/**
 * Сканирует код маркировки.
 * Если передана позиция, возвращает её с заполненным кодом маркировки.
 */
public class ScanMarkActivity extends AbstractActivity {
    private TextView commodityNameView;
    private String commodityName;
    /**
     * After readStoredOrientation this is never null, because getId falls back to -1.
     */
    private Long commodityId;
    private MaterialEditText markEdit;
    private Button cancelButton;

    private SalePosition position;
    private LinearLayout layout;
    /**
     * A caller-defined code passed through unchanged to the result; -1 when none was given.
     */
    private int action;
    /**
     * All extras of the launching intent, copied into the result before the five known keys are
     * written over them.
     */
    private Bundle extras;

    public static String getMark(Intent data) {
        return data.getStringExtra("EXTRA_MARK");
    }

    public static Intent createIntent(Context context) {
        // No name, id or position, and the action is -1.
        return createIntentForDetails(context, null, null, null, -1);
    }

    public static Intent createIntentForPosition(Context context, SalePosition position, int action) {
        // The position's unit name is shown as the commodity name, and the commodity id is left
        // null.
        return createIntentForDetails(context, position.getUnitName(), null, position, action);
    }

    public static Intent createIntentForDetails(Context context, String unitName, Long commodityId, SalePosition position, int action) {
        Intent intent = new Intent(context, ScanMarkActivity.class);
        // The mark extra starts as null and is filled in only on the result intent.
        putExtras(intent, unitName, commodityId, position, action, null);
        return intent;
    }

    private static void putExtras(Intent intent, String commodityName, Long commodityId,
                                  SalePosition position, int action, String barcodeData) {
        // All five keys are written even when their values are null or -1.
        intent.putExtra("EXTRA_NAME", commodityName);
        intent.putExtra("EXTRA_ID", commodityId);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ACTION", action);
        intent.putExtra("EXTRA_MARK", barcodeData);
    }

    private static String getName(Intent intent) {
        return intent.getStringExtra("EXTRA_NAME");
    }

    public static Long getId(Intent intent) {
        // Returns -1 when the extra is missing, so a null id passed through createIntent is read
        // back as -1, not null.
        return intent.getLongExtra("EXTRA_ID", -1L);
    }

    public static int getAction(Intent intent) {
        return intent.getIntExtra("EXTRA_ACTION", -1);
    }

    public static SalePosition getPosition(Intent intent) {
        // Null when no position was passed.
        return intent.getParcelableExtra("EXTRA_POSITION");
    }

    private void finishWithResult() {
        String codeData = markEdit.getText().toString();
        // The mark is written into the position before the position goes into the result, so the
        // returned position carries it.
        if (position != null) {
            position.setMark(codeData);
        }
        Intent data = new Intent();
        // Incoming extras go in first and the known keys after, so those keys hold the current
        // values; for example, EXTRA_MARK changes from null to the scanned code.
        data.putExtras(extras);
        putExtras(data, commodityName, commodityId, position, action, codeData);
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

        markEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshController();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRestart();
            }
        });
    }

    @Override
    protected void onPostInit() {
        // When no name was passed, the label keeps its layout text.
        if (commodityName != null) {
            commodityNameView.setText(getString(R.string.scan_mark_a_commodity_template, commodityName));
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Must run first: it fills the fields that onPostInit and finishWithResult use.
        readStoredOrientation();
        setContentView(R.layout.activity_scan_mark);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        markEdit = (MaterialEditText) findViewById(R.id.edit_mark);
        commodityNameView = (TextView) findViewById(R.id.commodity_name);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        layout = (LinearLayout) findViewById(R.id.mark_layout);

        applyWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    protected void readStoredOrientation() {

        Intent intent = getIntent();
        commodityName = getName(intent);
        commodityId = getId(intent);
        position = getPosition(intent);
        action = getAction(intent);

        // сохранить остальные extras для последующей передачи в результат
        extras = getIntent().getExtras();
    }

    @Override
    protected BarcodeInputBase createController() {
        return new BarcodeInputBase(engineState, this) {
            @Override
            protected void setText(final String text) {
                super.setText(text);
                markEdit.setText(text);
                // Only codes accepted by isValidCode finish the screen. Otherwise the text stays
                // in the field with an error, and the window waits for another scan.
                if (MoneyFormatter.isValidCode(text)) {
                    finishWithResult();
                } else {
                    markEdit.setError(getString(R.string.scan_mark_a_invalid_barcode));
                }
            }
        };
    }

    @Override
    protected boolean isEditMode() {
        // Always in edit mode, regardless of user rights.
        return true;
    }
}
