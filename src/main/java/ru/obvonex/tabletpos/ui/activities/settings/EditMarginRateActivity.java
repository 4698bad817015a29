/*
 * Edits one margin rate, which has a name, a value, a rounding type and a rounding step.
 * onPostInit either loads an existing rate using the id from the intent or fills in defaults. The
 * pickers update roundType and precision together with their display texts. The accept menu item
 * runs save, which validates the form, updates or creates the rate through MarginRateService, and
 * returns RESULT_OK. On back press the form is compared with the loaded rate or the defaults, and
 * the user is asked to confirm before changes are discarded.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.MarginRateService;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.catalog.RoundType;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

public class EditMarginRateActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Rounding steps offered by the precision picker, smallest first. Index 0 is also the default
     * step for a new rate and the baseline hasUnsavedChanges compares against.
     */
    private static final BigDecimal[] precisionSteps = {
            new BigDecimal("0.01"),
            new BigDecimal("0.1"),
            new BigDecimal("0.5"),
            BigDecimal.ONE,
            new BigDecimal("5"),
            new BigDecimal("10")
    };

    private View rootView;

    private EditText nameEdit;

    private EditText valueEdit;

    private EditText roundTypeEdit;

    private EditText precisionEdit;

    /**
     * The rate being edited. It is null for a new rate until save creates one.
     */
    private Rate marginRate;

    /**
     * Selected rounding type and step. They are assigned only in setRoundType and setPrecision,
     * which also update the matching text fields.
     */
    private RoundType roundType;

    private BigDecimal precision;

    private TextView.OnEditorActionListener editorActionListener;

    /**
     * Value input gets one filter built with bounds zero and Limits.MAX_PRICE and another built
     * with two fraction digits; both are attached in onCreateContent.
     */
    private InputFilter rangeFilter = new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_PRICE);

    private InputFilter digitsFilter = new FractionDigitsFilter(2);

    // -------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_accept:
                save();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPostInit() {
        // The inherited initialized flag guards this block, so loading or applying defaults
        // happens only while the flag is false.
        if (!this.initialized) {
            // -1 is the default when the intent has no inMarginRateId, and it selects a new rate.
            long id = getIntent().getLongExtra("inMarginRateId", -1);
            if (id != -1) {
                loadMarginRate(id);
            } else {
                applyDefaults();
            }
            focusRoot();
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_margin_rate);
        rootView = findViewById(R.id.root);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        valueEdit = (EditText) findViewById(R.id.edit_value);
        // Filters run in array order: the range filter first, then the fraction digit filter.
        valueEdit.setFilters(new InputFilter[]{rangeFilter, digitsFilter});
        ViewUtils.addFormattingWatcher(valueEdit);
        roundTypeEdit = (EditText) findViewById(R.id.edit_round_type);
        precisionEdit = (EditText) findViewById(R.id.edit_precision);
    }

    @Override
    protected void onBindControls() {
        // The shared listener must exist before it is attached to the two text fields.
        createEditorListener();
        nameEdit.setOnEditorActionListener(editorActionListener);
        valueEdit.setOnEditorActionListener(editorActionListener);
        // Round type and step are chosen from picker dialogs opened on click, not typed.
        roundTypeEdit.setOnClickListener(this);
        precisionEdit.setOnClickListener(this);
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    public void onClick(View view) {
        if (roundTypeEdit == view) {
            pickRoundType();
        } else if (precisionEdit == view) {
            pickPrecision();
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            new YesNoDialog(this, getString(R.string.edit_margin_rate_a_msg_exit_warning), new YesNoDialog.ResultCallback() {
                @Override
                public void onResult(Boolean yes) {
                    // BooleanUtils.isTrue treats null as false, so only an explicit yes leaves the
                    // screen; the outer class's super is named because this runs inside the
                    // callback.
                    if (BooleanUtils.isTrue(yes)) {
                        EditMarginRateActivity.super.onBackPressed();
                    }
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    private void createEditorListener() {
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Only the Done action is consumed: focus moves to the root and the keyboard is
                // hidden. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    focusRoot();
                    ViewUtils.hideKeyboard(rootView);
                    result = true;
                }
                return result;
            }
        };
    }

    private void pickRoundType() {
        // Заголовок списка
        String cap = getString(R.string.edit_margin_rate_a_round_type);

        // Выбор типа округления
        final ItemPickerDialog<RoundType> dialog = new ItemPickerDialog<RoundType>(
                this, cap, RoundType.values());
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer selected) {
                // A null selection means the dialog closed without a choice, so the current type
                // is kept.
                if (selected != null) {
                    setRoundType(dialog.itemAt(selected.intValue()));
                }
            }
        });
        dialog.show(this.roundType);
    }

    private void pickPrecision() {
        // Заголовок списка
        String cap = getString(R.string.edit_margin_rate_a_precision);

        // Выбор точности
        final ItemPickerDialog<BigDecimal> dialog = new ItemPickerDialog<BigDecimal>(
                this, cap, precisionSteps, new ItemPickerDialog.ItemLabelProvider<BigDecimal>() {
            @Override
            public String provideLabel(BigDecimal item) {
                // Steps are labelled with the same formatter setPrecision uses for the text field.
                return MoneyFormatter.formatGroupedCents(item);
            }
        });
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer selected) {
                if (selected != null) {
                    setPrecision(dialog.itemAt(selected.intValue()));
                }
            }
        });
        dialog.show(this.precision);
    }

    /**
     * These defaults must match the new-rate checks in hasUnsavedChanges, or an untouched new form
     * counts as changed.
     */
    private void applyDefaults() {
        setPrecision(precisionSteps[0]);
        setRoundType(RoundType.ROUND_HALF_UP);
    }

    private void loadMarginRate(long id) {
        // If no rate is found, the screen closes without filling the form.
        this.marginRate = MarginRateService.getInstance().findById(Long.valueOf(id), false);
        if (marginRate != null) {
            nameEdit.setText(marginRate.getCode());
            // The value is shown with two decimals, matching the two fraction digits the input
            // filter is built with.
            valueEdit.setText(MoneyFormatter.formatTwoDecimals(marginRate.getValue()));
            setPrecision(marginRate.getLimit());
            setRoundType(marginRate.getRoundType());
        } else {
            finish();
        }
    }

    private void setPrecision(BigDecimal newPrecision) {
        this.precision = newPrecision;
        this.precisionEdit.setText(MoneyFormatter.formatGroupedCents(newPrecision));
    }

    private void setRoundType(RoundType roundType) {
        this.roundType = roundType;
        this.roundTypeEdit.setText(roundType.getText());
    }

    /**
     * For a loaded rate, compares the name text, parsed value, step and round type with the stored
     * rate. BigDecimal compareTo ignores scale, so a field reading 12.5 matches a stored 12.50. A
     * value that parseDecimal rejects with NumberFormatException counts as a change. For a new
     * rate, any typed name or value, or a type or step different from applyDefaults, counts as a
     * change.
     */
    private boolean hasUnsavedChanges() {
        boolean result = false;
        if (marginRate != null) {
            try {
                BigDecimal value = NumberUtils.parseDecimal(valueEdit.getText().toString());
                if (!nameEdit.getText().toString().equals(marginRate.getCode())
                    || value.compareTo(marginRate.getValue()) != 0
                    || precision.compareTo(marginRate.getLimit()) != 0
                    || roundType != marginRate.getRoundType()) {
                    result = true;
                }
            }
            catch (NumberFormatException e) {
                result = true;
            }
        } else {
            if (!nameEdit.getText().toString().isEmpty()
                || !valueEdit.getText().toString().isEmpty()
                || !roundType.equals(RoundType.ROUND_HALF_UP)
                || precision.compareTo(precisionSteps[0]) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks the name before the value, so only one message is shown. It then updates the loaded
     * rate in place or creates a new one, and on success sets RESULT_OK with an empty intent and
     * closes the screen.
     */
    private void save() {
        boolean proceed = true;
        if (nameEdit.getText().toString().isEmpty()) {
            showMessage(getString(R.string.edit_margin_rate_a_msg_empty_caption));
            proceed = false;
        } else if (valueEdit.getText().toString().isEmpty()) {
            showMessage(getString(R.string.edit_margin_rate_a_msg_empty_value));
            proceed = false;
        }

        if (proceed) {
            BigDecimal value = NumberUtils.parseDecimal(valueEdit.getText().toString());
            if (marginRate != null) {
                marginRate.setCode(nameEdit.getText().toString());
                marginRate.setValue(value);
                marginRate.setRoundType(roundType);
                marginRate.setLimit(precision);
                MarginRateService.getInstance().update(marginRate);
            } else {
                marginRate = MarginRateService.getInstance().create(
                        nameEdit.getText().toString(), value, roundType, precision);
                // A failed create shows a message and keeps the form open. marginRate stays null,
                // so the next accept tries to create again.
                if (marginRate == null) {
                    showMessage(getString(R.string.edit_margin_rate_a_failed_to_add_msg));
                    return;
                }
            }
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    private void focusRoot() {
        // rootView is assigned in onCreateContent; the check guards calls made before that.
        if (rootView != null) {
            rootView.requestFocus();
        }
    }

}
