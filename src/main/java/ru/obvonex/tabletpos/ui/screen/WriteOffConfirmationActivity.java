/*
 * Final step of a write-off. It shows the item count, the summed total and the item list held by
 * sessionManager, and requires a non-empty description before the done button acts. The user is
 * then asked whether to print a document. On yes, the header is printed through the fiscal service
 * from engineState.getKkm inside stateSaver.startOperation, and handleRegisterResult then
 * registers the write-off; on no, it is registered directly. A successful registration finishes
 * with RESULT_OK; a failed one shows an error and keeps the screen open.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.adapter.ReceiptItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;

public class WriteOffConfirmationActivity extends BaseSmartActivity {

	private FprintService writeOffService;
	private String registerErrorMessage;

	private Drawer drawer;
	private View.OnClickListener doneClickListener = null;
	private Button doneButton = null;
	private EditText descriptionInput = null;
	private TextView totalQuantityView = null;
	private TextView totalSumView = null;
	private ListView itemsList;

	private String quantityTemplate;
	private String summTemplate;
	
	@Override
	protected void refreshContent() {
		// The fiscal service is fetched on each refresh, so confirmWriteOff uses whichever one was
		// current at the last refresh.
		writeOffService = engineState.getKkm();
		fillTotals();
		descriptionInput.requestFocus();
	}

	@Override
	protected void prepareContent() {
		// ensureUserLoggedIn creates doneClickListener. It must run first; otherwise
		// setOnClickListener receives null and the button does nothing.
		ensureUserLoggedIn();
		doneButton.setOnClickListener(doneClickListener);
	}

	@Override
	protected void initViews() {
		Resources r = getResources();
		registerErrorMessage = r.getString(R.string.writeoff_confirmation_a_msg_register_error);
		quantityTemplate = r.getString(R.string.writeoff_a_total_quantity_html);
		summTemplate = r.getString(R.string.writeoff_a_total_summ_html);
	}

	@Override
	protected void initContent() {
		// inflate layout
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_write_off_confirmation, arenaLayout);

		if (inputView != null) {
			// resolve elements
			descriptionInput = (EditText) inputView.findViewById(R.id.edit_description);
			doneButton = (Button) inputView.findViewById(R.id.button_done);
			totalQuantityView = (TextView) inputView.findViewById(R.id.total_quantity);
			totalSumView = (TextView) inputView.findViewById(R.id.total_summ);
			drawer = (Drawer) inputView.findViewById(R.id.top_drawer);
			// In landscape the top drawer starts open.
			if (getCurrentOrientation() == ScreenOrientation.LANDSCAPE)
				drawer.setOpen(true, false);
	
			itemsList = (ListView) inputView.findViewById(R.id.items);
	
			headerLayout.setBackgroundResource(R.color.header_background);
		}
	}

	protected void ensureUserLoggedIn() {
		doneClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmWriteOff();
			}
		};
	}

	@Override
	protected Integer getCaptionResId() {
		return R.string.writeoff_confirmation_a_caption;
	}

	@Override
	protected boolean checkPrerequisites() {
		return hasPermission(UserRight.COMMODITIES_OPERATIONS_WRITE_OFF);
	}
	
	private void confirmWriteOff() {
		// Only an exactly empty description is rejected; a description made of spaces passes.
		if ("".equals(descriptionInput.getText().toString())) {
			new InfoMessageDialog(WriteOffConfirmationActivity.this, getResources().getString(R.string.writeoff_confirmation_a_msg_empty_description)).show();
		} else {
			// 0: ask to print header
			new YesNoDialog(
					this, 
					getResources().getText(R.string.writeoff_confirmation_a_msg_print_writeoff_document).toString(), 
					new YesNoDialog.ResultCallback() {
						@Override
						public void onResult(Boolean result) {
							// A null result from the dialog does nothing: nothing is printed and
							// nothing is registered.
							if (result != null) {
								if (result) {
									// print header and perform
									stateSaver.startOperation(
											getResources().getString(R.string.writeoff_confirmation_a_fprint_printing), 
											new FprintOperationController.OperationCallback() {
												
												@Override
												public OperationResult execute() {
													// The header print runs inside the operation
													// controller. Its OperationResult reaches
													// handleRegisterResult, which registers the
													// write-off whatever the print outcome was.
													return writeOffService.printHeader(
															descriptionInput.getText().toString());
												}
												
												@Override
												public void onResult(OperationResult result) {
													handleRegisterResult(result);
												}
											});
								} else {
									// only perform
									if (!engineState.registerWriteOff(
											descriptionInput.getText().toString(), 
											sessionManager.getWriteOffItems(), new Action() {

										@Override
										public void perform() {
											// Reports a metrics event keyed by the two fixed
											// strings, then empties the session's write-off list.
											MoneyFormatter.reportMetricaEventWithKey(WriteOffConfirmationActivity.this, 
													"Проведение документов", "Документ списания");
											sessionManager.clearWriteOff();
										}
									}, null, new EngineHandle())) {
										// failed register
										showMessage(registerErrorMessage);
									} else {
										// register created
										Intent intent = new Intent();
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							}
						}
					}).show();
		}
	}

	private void handleRegisterResult(OperationResult result){
		if (!engineState.registerWriteOff(
				descriptionInput.getText().toString(), 
				sessionManager.getWriteOffItems(), new Action() {

			@Override
			public void perform() {
				MoneyFormatter.reportMetricaEventWithKey(WriteOffConfirmationActivity.this, 
						"Проведение документов", "Документ списания");
				sessionManager.clearWriteOff();
			}
		}, null, new EngineHandle())) {
			// failed register
			showMessage(registerErrorMessage);
		} else {
			// register created
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			
			
			// RESULT_OK is set before the device check because the write-off is already registered
			// even if printing failed; the device-event dialog only delays finish until it is
			// closed.
			if (result.resultCode != ResultCode.PE_RES_OK)
				handleDeviceEventWithDialog(result, OperationType.WRITE_OFF, new InfoMessageDialog.OnCloseListener() {
					
					@Override
					public void onClosed() {
						finish();					
					}
				});
			else
				finish();
		}
	}
	private void fillTotals() {
		// Sum example: items with totals 120.50 and 30.00 give 150.50, formatted with grouped
		// cents. The quantity shown comes from getWriteOffCount, not from the size of this list.
		List<SalePosition> items = sessionManager.getWriteOffItems();
		BigDecimal summ = BigDecimal.ZERO;
		
		for (SalePosition solidEntry : items) {
			BigDecimal entrySumm = solidEntry.getTotalSum();
			summ = MoneyMath.add(summ, entrySumm);
		}
		totalQuantityView.setText(Html.fromHtml(String.format(quantityTemplate, Integer.toString(sessionManager.getWriteOffCount()))));
		totalSumView.setText(Html.fromHtml(String.format(summTemplate, MoneyFormatter.formatGroupedCents(summ))));
		
		// The list shows the same session write-off items that were summed above.
		itemsList.setAdapter(new ReceiptItemAdapter(this, sessionManager.getWriteOffItems(), true));
	}

}
