/*
 * Serves as a menu for cash-drawer tasks. Two buttons launch the cash income and cash outcome
 * screens, one opens the cash drawer through stateManager.startOperation, and one launches
 * BondsActivity to count banknotes and coins. Each launch uses startActivityForResult with a
 * request code that requestCodeFor derives from the target class. isEditMode enables the income
 * and outcome buttons according to the user's rights.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

public class CashDrawerActivity extends AbstractActivity {
	
	/**
	 * Filled by CashDrawerActivity$$ViewBinder from the ids in these annotations, which is why
	 * they are not private.
	 */
	@Bind(R.id.button_cash_income) Button buttonCashIncome;
	@Bind(R.id.button_cash_outcome) Button buttonCashOutcome;
	@Bind(R.id.button_open_cash_drawer) Button buttonOpenCashDrawer;
	@Bind(R.id.button_bonds) Button buttonBonds;

	@Override
	protected void onPostInit() {
	}

	@Override
	protected void onBindControls() {
		// дополнительная конфигурация кнопок
		buttonCashIncome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashDrawerActivity.this, CashIncomeActivity.class);
				startActivityForResult(intent, requestCodeFor(CashIncomeActivity.class));
			}
		});
		buttonCashOutcome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashDrawerActivity.this, CashOutcomeActivity.class);
				startActivityForResult(intent, requestCodeFor(CashOutcomeActivity.class));
			}
		});
		buttonOpenCashDrawer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// execute calls CashDrawer.openInBackground and returns PE_RES_OK unconditionally
				// once that call returns; onResult does nothing with the result.
				stateManager.startOperation(getString(R.string.cash_drawer_a_button_opening_cash_drawer), 
						new FprintOperationController.OperationCallback() {
							
							@Override
							public OperationResult execute() {
								CashDrawer.openInBackground(getContext(), engineState.getKkm());
								return new OperationResult(ResultCode.PE_RES_OK);
							}
							
							@Override
							public void onResult(OperationResult result) {}
						});
			}
		});
		buttonBonds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// BondsActivity reports its count in the "outTotal" extra of the result Intent.
				Intent intent = new Intent(CashDrawerActivity.this, BondsActivity.class);
				startActivityForResult(intent, requestCodeFor(BondsActivity.class));
			}
		});
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cash_drawer);
	}
	
	@Override
	protected boolean isEditMode() {
		// Only the income and outcome buttons follow the rights, and the bonds and drawer-opening
		// buttons stay enabled either way; the screen counts as editable if either right is
		// granted.
		boolean allowCashIncome = performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME);
		boolean allowCashOutcome = performOperation(UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME);
		buttonCashIncome.setEnabled(allowCashIncome);
		buttonCashOutcome.setEnabled(allowCashOutcome);
		return allowCashIncome || allowCashOutcome;
	}
}
