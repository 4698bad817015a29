/*
 * Records a cash withdrawal from the register. The user types a recipient name and a reason, picks
 * a payment category in a dialog, and enters the amount either with the on-screen keypad or as a
 * total returned by BondsActivity. The shared focusedView decides where keypad keys go. A
 * LegacyMoneyInput exists only while the amount field is being edited, and losing focus or
 * printing commits its value into summ. Printing checks the inputs and runs the device operation
 * through stateManager, and handleResult then registers the outcome and closes the screen or shows
 * an error.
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
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.ItemCursorDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input2.LegacyMoneyInput;
import ru.obvonex.tabletpos.ui.widget.Keypad;

public class CashOutcomeActivity extends AbstractActivity {

	/**
	 * Focus is moved to this view to take it away from the input fields, and it is also the view
	 * passed when hiding the soft keyboard.
	 */
	@Bind(R.id.root) View rootLayout;
	@Bind(R.id.keypad) Keypad keypad;
	@Bind(R.id.edit_partner_name) EditText editPartnerName;
	@Bind(R.id.edit_description) EditText editDescription;
	@Bind(R.id.edit_payment_category) EditText editPaymentCategory;
	@Bind(R.id.edit_summ) EditText editSumm;

    /**
     * Non-null only while the amount field is being edited. Keypad digits are routed to it, and it
     * is set back to null once its value is committed into summ.
     */
    private LegacyMoneyInput amountEditor;

    /**
     * updateFields reads this without a null check, so it must be set before the first call;
     * onPostInit assigns it first.
     */
    private TextItem paymentCategory;

    // слушатель для ввода сумы оплаты и клавиатуры
	private TextView.OnEditorActionListener editorActionListener = null;
	private View.OnKeyListener keyListener = null;
	private View.OnFocusChangeListener focusListener = null;

	// поле, выбранное для ввода (клавиатурой или экранной)
	private View focusedView = null;
	// наименование партнера
	private String partnerName = "";
	// основание
	private String description = "";
	// сумма операции
	private BigDecimal summ = BigDecimal.ZERO;

	@Override
	protected void onPostInit() {
		// Falls back to the category with id 1 only when none is chosen yet, so an earlier
		// selection is kept.
		if (paymentCategory == null) {
			paymentCategory = engineState.getPaymentCategory(1L);
		}
		updateFields();
	}

	@Override
	protected void onBindControls() {
		// Must run first, because the setters below install whatever the listener fields hold at
		// this moment, and they are null until initListeners builds them.
		initListeners();

		// The keypad also sends the BondsActivity and print keys, which keyListener handles before
		// it checks the focused field.
		keypad.setMode(Keypad.KeypadMode.CASH_OPERATIONS);
		keypad.setOnKeyListener(keyListener);

		// слушатель изменений для полей вв-а получателя пл-а и основания
		editPartnerName.setOnEditorActionListener(editorActionListener);
		editPartnerName.setOnFocusChangeListener(focusListener);

		editDescription.setOnFocusChangeListener(focusListener);
        editPaymentCategory.setOnFocusChangeListener(focusListener);
        editSumm.setOnFocusChangeListener(focusListener);
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cash_outcome);
	}

	protected void initData(Bundle state) {
		keypad = (Keypad) findViewById(R.id.keypad);
		editPartnerName = (EditText) findViewById(R.id.edit_partner_name);
		editDescription = (EditText) findViewById(R.id.edit_description);
		editPaymentCategory = (EditText) findViewById(R.id.edit_payment_category);
		editSumm = (EditText) findViewById(R.id.edit_summ);
	}

	private void initListeners() {
		keyListener = new View.OnKeyListener() {

			/**
			 * Обработчик нажатий клавиатуры
			 */
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
			    // Events are consumed by default. Only keys that no branch handles return false.
			    boolean result = true;

				// клавиша выбора суммы через BondsActivity
				if (keyCode == -101) {
					Intent intent = new Intent(CashOutcomeActivity.this, BondsActivity.class);
					startActivityForResult(intent, requestCodeFor(BondsActivity.class));

				// клавиша печати документа
				} else if (keyCode == -102) {
					printDocument();

				} else if (focusedView == editPartnerName) {
					result = editPartnerName.dispatchKeyEvent(event);
				} else if (focusedView == editDescription) {
					result = editDescription.dispatchKeyEvent(event);

                // нажатия числовых клавиш передаются в ввод суммы
				} else if ( (keyCode == KeyEvent.KEYCODE_0) || (keyCode == KeyEvent.KEYCODE_1) ||
						(keyCode == KeyEvent.KEYCODE_2) || (keyCode == KeyEvent.KEYCODE_3) ||
						(keyCode == KeyEvent.KEYCODE_4) || (keyCode == KeyEvent.KEYCODE_5) ||
						(keyCode == KeyEvent.KEYCODE_6) || (keyCode == KeyEvent.KEYCODE_7) ||
						(keyCode == KeyEvent.KEYCODE_8) || (keyCode == KeyEvent.KEYCODE_9) ||
						(keyCode == KeyEvent.KEYCODE_DEL) || (keyCode == KeyEvent.KEYCODE_PERIOD)
						|| (keyCode == KeyEvent.KEYCODE_COMMA)) {

                    // Digit, delete and separator keys are ignored when no amount edit is open,
                    // for example while no field has focus. They are still reported as consumed.
                    if (amountEditor != null) {
                        amountEditor.handleKey(event);
                        updateFields();
                    }
				} else {
				    // Returning false leaves unhandled keys to normal processing.
				    result = false;
				}

				return result;
			}
		};

        /*
         * Слушатель на события смены фокуса, с целью определения следующего
         * активного поля ввода, или деактивации предыдущего
         */
		focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// A focus loss is handled only for the view this screen recorded as focused. That
				// way a stale loss, or one that follows commitSumm clearing focusedView, does not
				// commit twice.
				if (hasFocus == false) {
					if (focusedView == view) {
					    // перемещаем вводимую сумму в хранимую
					    if (amountEditor != null) {
					        // commitSumm copies the editor value only while focusedView is still
					        // the amount field, so it has to run before focusedView is cleared
					        // below.
					        commitSumm();
					        amountEditor = null;
					    }
						focusedView = null;
					}
				}
				if (hasFocus) {
					focusedView = view;

                    // заводим ввод суммы после выбора поля
                    if (view == editSumm) {
                        // Editing starts from the current summ, so reopening the field continues
                        // from the stored amount, capped at Limits.MAX_SUM.
                        amountEditor = new LegacyMoneyInput(summ, Limits.MAX_SUM);
                    }

                    // The category field is only a trigger for the dialog. Moving focus back to
                    // the root lets the next tap on it gain focus again and reopen the dialog.
                    if (view == editPaymentCategory) {
                        showPaymentCategoryDialog();
                        requestRootFocus();
                    }

					// Only the two free-text fields use the soft keyboard. The amount and category
					// fields are driven by the keypad and the dialog.
					if (!(view == editPartnerName) && !(view == editDescription)) {
						ViewUtils.hideKeyboard(rootLayout);
					}
				}
				// Runs on both gain and loss, so the amount field switches between the editor's
				// raw text and the formatted summ.
				updateFields();
			}
		};

		editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean result = false;
				// The action id used is IME_NULL, which is also what is reported for the Enter
				// key. It ends text entry by parking focus on the root and hiding the keyboard.
				if (actionId == EditorInfo.IME_NULL) {
					requestRootFocus();
					ViewUtils.hideKeyboard(rootLayout);
					result = true;
				}

				return result;
			}
		};
	}

	/**
	 * Moves the edited amount into summ and ends editing. Clearing focusedView before the root
	 * takes focus means the focus-loss callback that follows sees no matching view and does not
	 * commit a second time.
	 */
	private void commitSumm() {
		if ((focusedView == editSumm) && (amountEditor != null)) {
			summ = amountEditor.getDecimal();
		}
		focusedView = null;
		requestRootFocus();
		updateFields();

	}

    /**
     * Lists the engine's payment categories and is given the current one when shown.
     */
    private void showPaymentCategoryDialog() {
        final ItemCursorDialog dialog = new ItemCursorDialog<>(this,
                getString(R.string.cash_outcome_a_choose_payment_category), engineState.getPaymentCategories());
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                // A null index leaves the previous category in place.
                if (index != null) {
                    paymentCategory = (TextItem) dialog.itemAt(index.intValue());
                    updateFields();
                }
            }
        });
        dialog.show(paymentCategory);
    }

	/** Вывод значений на форму настраиваемых параметров */
	private void updateFields() {
	    // While editing, the editor's unformatted text is shown so the user sees exactly what was
	    // typed. Otherwise the stored summ is shown in grouped money format.
	    if ((focusedView == editSumm) && (amountEditor != null)) {
	        editSumm.setText(amountEditor.getText());
	    } else {
	        editSumm.setText(MoneyFormatter.formatGroupedCents(summ));
	    }

        editPaymentCategory.setText(paymentCategory.getText());
	}

	/**
	 * Печать документа
	 */
	private void printDocument() {

        // фиксируем введённую сумму
        if (amountEditor != null) {
			// Commits an amount that is still being edited, so the checks below see what was typed
			// on the keypad.
			commitSumm();
            amountEditor = null;
		}

		// The text fields are read only at print time and kept in fields, because handleResult
		// later passes these same values to registerCashOutcome.
		partnerName = editPartnerName.getText().toString();
		description = editDescription.getText().toString();

		// Checks run in this order and stop at the first failure. Only empty strings are rejected,
		// and the sum check uses compareTo, so a value of 0.00 with scale 2 also counts as zero,
		// which equals would not.
		if ("".equals(partnerName)) {
			showMessageById(R.string.cash_outcome_a_msg_fill_partner_name_field);
		} else if ("".equals(description)) {
			showMessageById(R.string.cash_outcome_a_msg_fill_description_field);
		} else if (summ.compareTo(BigDecimal.ZERO) == 0) {
			showMessageById(R.string.cash_outcome_a_msg_cashout_summ_can_not_be_zero);
		} else {
            // execute does the device work and onResult receives its result. Both read summ and
            // paymentCategory from this activity's fields.
            stateManager.startOperation(
                    getString(R.string.cash_outcome_a_msg_document_printing),
                    new FprintOperationController.OperationCallback() {
                        @Override
                        public OperationResult execute() {
                            OperationResult result = engineState.getKkm()
                                    .printCashOperation(summ, false, false, paymentCategory.getText());
                            // The cash drawer opens only after the cash operation is printed
                            // successfully.
                            if (result.resultCode == ResultCode.PE_RES_OK) {
                                CashDrawer.openInBackground(getContext(), engineState.getKkm());
                            }
                            return result;
                        }

                        @Override
                        public void onResult(OperationResult result) {
                            handleResult(result);
                        }
                    }
            );
		}
	}

	/**
	 * On success the screen is closed, unless the result is a ZReportResult and registering the
	 * outcome fails. In that case an error message is shown and the screen stays open. A
	 * successful result of any other type closes the screen without registering anything.
	 */
	private void handleResult(OperationResult result) {
        switch (result.resultCode) {
            case PE_RES_OK:
                if (result instanceof ZReportResult) {
                    ZReportResult zreport = (ZReportResult) result;
                    if (!engineState.registerCashOutcome(partnerName, description, summ, paymentCategory.getId(), zreport)) {
                        showMessageById(R.string.cash_outcome_a_msg_register_error);
                        break;
                    }
                }
                onBackPressed();
                break;
            case PE_ERR_ECR_ERROR:
                // Error code -3800 from the cash register gets its own message about not enough
                // cash in the cash desk. Every other device error goes to the shared handler.
                if (result.errorCode == -3800) {
                    showMessageById(R.string.cash_outcome_a_not_enough_cash_in_cash_desk);
                } else {
                    handleDeviceError(result, OperationType.CASH_OPERATIONS);
                }
                break;
            default:
                handleDeviceError(result, OperationType.CASH_OPERATIONS);
        }
    }

	/**
	 * Обработчик результата BondsActivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// получена сумма из BondsActivity
		if ((requestCode == requestCodeFor(BondsActivity.class)) && (resultCode == RESULT_OK)) {
			// Focus is moved first. If the amount field is still focused, its focus loss commits
			// the open editor now, and the BondsActivity total assigned next is not overwritten by
			// that commit.
			requestRootFocus();

			// Expects the "outTotal" extra to be a decimal string. It replaces summ as a whole
			// rather than adding to it.
			summ = new BigDecimal(data.getStringExtra("outTotal"));
			updateFields();
		}
	}

	/**
	 * The null check covers calls made before the views are bound.
	 */
	private void requestRootFocus() {
		if (rootLayout != null) {
			rootLayout.requestFocus();
		}
	}

    @Override
    protected boolean isEditMode() {
        // The screen's edit mode follows performOperation for the cash-outcome right.
        return performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME);
    }
}
