/*
 * Records a cash deposit: the user enters a partner name, a description and an amount, then prints
 * the document. The keypad's key events go to whichever field has focus. While the amount field is
 * focused, they go to a LegacyMoneyInput, and its value is committed to summ when that field loses
 * focus. focusedView, amountInput and summ are the state shared by the listeners, the submit path
 * and the bonds result. Submitting checks the three inputs, prints through stateManager, opens the
 * cash drawer on success, and then handleResult either closes the screen or reports the error.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import java.math.BigDecimal;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input2.LegacyMoneyInput;
import ru.obvonex.tabletpos.ui.widget.Keypad;

/**
 * Внесение наличных.
 */
public class CashIncomeActivity extends AbstractActivity {

    /**
     * The view binder fills these fields from the layout set in onCreateContent, using the same
     * ids.
     */
    @Bind(R.id.root) View rootLayout;
    @Bind(R.id.keypad) Keypad keypad;
    @Bind(R.id.edit_partner_name) EditText editPartnerName;
    @Bind(R.id.edit_description) EditText editDescription;
    @Bind(R.id.edit_summ) EditText editSumm;

    private View.OnKeyListener keyListener = null;
    private View.OnFocusChangeListener focusChangeListener = null;
    private TextView.OnEditorActionListener editorActionListener = null;

    /**
     * focusChangeListener sets and clears this field, and keyListener reads it to decide where
     * keypad keys go.
     */
    private View focusedView = null;
    /**
     * This is non-null only while editSumm is focused, and holds the amount being typed until
     * releaseFocus copies it into summ.
     */
    private LegacyMoneyInput amountInput;
    private String partnerName = "";
    private String description = "";
    /**
     * This is the committed amount shown when the field is not being edited; a value of zero
     * blocks submission.
     */
    private BigDecimal summ = BigDecimal.ZERO;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cash_income);
    }

    @Override
    protected boolean isEditMode() {
        // Returns whatever performOperation reports for the cash-income right.
        return performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME);
    }

    @Override
    protected void onBindControls() {
        // The listeners have to be created first, otherwise the setters below would attach null.
        createListeners();
        keypad.setMode(Keypad.KeypadMode.CASH_OPERATIONS);
        keypad.setOnKeyListener(keyListener);
        editPartnerName.setOnEditorActionListener(editorActionListener);
        editPartnerName.setOnFocusChangeListener(focusChangeListener);
        editDescription.setOnFocusChangeListener(focusChangeListener);
        editSumm.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onPostInit() {
        // No focus event has fired yet, so this shows the initial zero summ in its formatted form.
        updateSummText();
    }

    private void createListeners() {
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key is consumed unless it reaches the final else branch or a focused text
                // field declines it.
                boolean consumed = true;
                // -101: bonds key, -102: submit key of the keypad
                if (keyCode == -101) {
                    Intent intent = new Intent(CashIncomeActivity.this, BondsActivity.class);
                    startActivityForResult(intent, requestCodeFor(BondsActivity.class));
                } else if (keyCode == -102) {
                    submitDocument();
                } else if (focusedView == editPartnerName) {
                    consumed = editPartnerName.dispatchKeyEvent(event);
                } else if (focusedView == editDescription) {
                    consumed = editDescription.dispatchKeyEvent(event);
                } else if (keyCode == KeyEvent.KEYCODE_0
                        || keyCode == KeyEvent.KEYCODE_1
                        || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3
                        || keyCode == KeyEvent.KEYCODE_4
                        || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6
                        || keyCode == KeyEvent.KEYCODE_7
                        || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9
                        || keyCode == KeyEvent.KEYCODE_DEL
                        || keyCode == KeyEvent.KEYCODE_PERIOD
                        || keyCode == KeyEvent.KEYCODE_COMMA) {
                    // Digits, delete and separators edit the amount only while editSumm is
                    // focused. With no field focused, they are consumed but have no effect.
                    if (amountInput != null) {
                        amountInput.handleKey(event);
                        updateSummText();
                    }
                } else {
                    consumed = false;
                }
                return consumed;
            }
        };
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the tracked view loses focus, releaseFocus commits any pending amount
                // before the input is dropped. releaseFocus also moves focus to the root layout.
                if (!hasFocus && focusedView == view) {
                    if (amountInput != null) {
                        releaseFocus();
                        amountInput = null;
                    }
                    focusedView = null;
                }
                if (hasFocus) {
                    focusedView = view;
                    if (view == editSumm) {
                        // A new input is seeded with the committed summ and Limits.MAX_SUM, so
                        // editing continues from the current amount.
                        amountInput = new LegacyMoneyInput(summ, Limits.MAX_SUM);
                    }
                    // Only the two text fields use the soft keyboard; the amount field is driven
                    // by the keypad.
                    if (view != editPartnerName && view != editDescription) {
                        ViewUtils.hideKeyboard(rootLayout);
                    }
                }
                updateSummText();
            }
        };
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id Android passes for the Enter key when no IME action is
                // set. Here it ends editing by moving focus to the root.
                if (actionId == EditorInfo.IME_NULL) {
                    focusRoot();
                    ViewUtils.hideKeyboard(rootLayout);
                    return true;
                }
                return false;
            }
        };
    }

    private void releaseFocus() {
        // The typed amount is copied only if editSumm held focus. The callers then set amountInput
        // to null themselves.
        if (focusedView == editSumm && amountInput != null) {
            summ = amountInput.getDecimal();
        }
        focusedView = null;
        rootLayout.requestFocus();
        updateSummText();
    }

    private void updateSummText() {
        // While typing, the raw input text is shown; otherwise summ is shown through
        // MoneyFormatter.
        if (focusedView == editSumm && amountInput != null) {
            editSumm.setText(amountInput.getText());
        } else {
            editSumm.setText(MoneyFormatter.formatGroupedCents(summ));
        }
    }

    private void submitDocument() {
        // An amount that is still being typed is committed first, so the checks below see it.
        if (amountInput != null) {
            releaseFocus();
            amountInput = null;
        }
        partnerName = editPartnerName.getText().toString();
        description = editDescription.getText().toString();
        // The checks run in the order name, description, amount. Only the first failure is
        // reported, and nothing is printed.
        if ("".equals(partnerName)) {
            showMessageById(R.string.cash_income_a_msg_fill_partner_name_field);
        } else if ("".equals(description)) {
            showMessageById(R.string.cash_income_a_msg_fill_description_field);
        } else if (summ.compareTo(BigDecimal.ZERO) == 0) {
            showMessageById(R.string.cash_income_a_msg_cashout_summ_can_not_be_zero);
        } else {
            stateManager.startOperation(getString(R.string.cash_income_a_msg_document_printing), new FprintOperationController.OperationCallback() {

                @Override
                public OperationResult execute() {
                    // This runs inside the operation controller, and the drawer is opened only
                    // when the print result is PE_RES_OK.
                    OperationResult result = engineState.getKkm()
                            .printCashOperation(summ, true, false, description);
                    if (result.resultCode == ResultCode.PE_RES_OK) {
                        CashDrawer.openInBackground(getContext(), engineState.getKkm());
                    }
                    return result;
                }

                @Override
                public void onResult(OperationResult result) {
                    handleResult(result);
                }
            });
        }

    }

    private void handleResult(OperationResult result) {
        switch (result.resultCode) {
            case PE_RES_OK:
                // A ZReportResult is verified against the entered name, description and amount. A
                // failed check shows a register error and keeps the screen open; any other OK
                // result closes the screen.
                if (result instanceof ZReportResult &&
                        !engineState.verifyCashIncome(partnerName, description, summ, (ZReportResult) result))
                    showMessage(getString(R.string.cia_msg_register_error));
                else
                    onBackPressed();
                break;
            default:
                // Every non-OK code is passed on as a cash-operation device error.
                handleDeviceError(result, OperationType.CASH_OPERATIONS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from BondsActivity replaces the amount. The "outTotal" extra
        // must be a decimal string, because new BigDecimal throws for null or for text that is not
        // a number.
        if(requestCode == requestCodeFor(BondsActivity.class) && resultCode == RESULT_OK) {
            // Focus moves first so that releasing a focused editSumm, which copies its pending
            // input into summ, cannot overwrite the total read on the next line.
            rootLayout.requestFocus();
            summ = new BigDecimal(data.getStringExtra("outTotal"));
            updateSummText();
        }
    }

    private void focusRoot() {
        // rootLayout is null before binding and after unbind, and in those cases this does
        // nothing.
        if (rootLayout != null)
            rootLayout.requestFocus();
    }
}
