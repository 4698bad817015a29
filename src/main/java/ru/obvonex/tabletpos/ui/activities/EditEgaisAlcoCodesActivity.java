/*
 * Lets the user review and edit the alco codes attached to one commodity and hands the edited list
 * back to the caller. On the first init, readExtras takes the commodity details and the starting
 * codes from the launching intent, and addInitialCodes turns each code into a row; refreshInfo
 * then redraws the header text from those fields. Each row is mirrored by an AlcoCodeItem in
 * codeItems, the list that duplicate checks, deletion and submitCodes work from, while deleteIndex
 * carries the chosen row from a delete button into its confirmation callback. The done menu action
 * returns the codes under outEgaisAlcoCodes with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import org.apache.commons.lang3.BooleanUtils;

public class EditEgaisAlcoCodesActivity extends AbstractActivity {
	@Bind(R.id.text_commodity_caption) TextView textCommodityCaption;
	@Bind(R.id.text_commodity_internal_code) TextView textCommodityInternalCode;
	@Bind(R.id.text_commodity_price) TextView textCommodityPrice;
	@Bind(R.id.text_commodity_quantity) TextView textCommodityQuantity;
	@Bind(R.id.text_commodity_group) TextView textCommodityGroup;
	@Bind(R.id.root_items) ViewGroup groupItems;
	@Bind(R.id.edit_new_egais_alco_code) EditText editNewEgaisAlcoCode;
	@Bind(R.id.button_add_new_egais_alco_code) Button buttonAddNewEgaisAlcoCode;
	
	/**
	 * Set only when the id passed in the intent resolves to a commodity that is not a group;
	 * otherwise it stays null and refreshInfo hides the internal code line.
	 */
	private String internalCode;
	private String commodityCaption;
	private BigDecimal commodityPrice;
	private BigDecimal commodityQuantity = BigDecimal.ZERO;
	private long commodityGroupId = -1L;
	private String measureName = "";
	private String[] egaisAlcoCodes;
	
	/**
	 * Kept in the same order as the rows in groupItems; an item's index is what deletion removes,
	 * and this order becomes the order of the returned array.
	 */
	private ArrayList<AlcoCodeItem> codeItems = new ArrayList<AlcoCodeItem>();
	/**
	 * Written by a delete button's click handler and read later by the dialog callback, so it has
	 * to hold the same row between the click and the answer.
	 */
	private int deleteIndex;

	@Override
	protected void onPostInit() {
		// readExtras and addInitialCodes run only on the first init; repeating them would add
		// every starting code as a second row.
		if (!initialized) {
			readExtras();
			addInitialCodes();
		}
		refreshInfo();
	}

	@Override
	protected void onBindControls() {
		buttonAddNewEgaisAlcoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = editNewEgaisAlcoCode.getText().toString();
				// An empty or already listed code is refused with a message, and the field keeps
				// its text so it can be corrected.
				if (validateCode(code)) {
					addCodeView(code);
					editNewEgaisAlcoCode.setText("");
                    refreshInfo();
				}
			}
		});
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_egais_alco_codes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_egais_alco_codes_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_done: 
			submitCodes();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD) ||
				performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT);
	}
	
	/**
	 * Exact, case-sensitive string match against the stored codes, so "ABC" and "abc" count as
	 * different codes.
	 */
	public boolean containsCode(String code) {
		for (int i = 0; i < codeItems.size(); i++) {
			if (code.equals(codeItems.get(i).code)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean validateCode(String code) {
		boolean result = false;
		if (code.isEmpty()) {
			showMessageById(R.string.edit_egais_alco_codes_a_msg_empty_egais_alco_code);
		} else if (containsCode(code)) {
			showMessageById(R.string.edit_egais_alco_codes_a_msg_duplicate);
		} else {
			result = true;
		}
		
		return result;
	}
	
	private void submitCodes() {
		// Codes are copied in row order; with no rows left, the caller receives an empty array.
		String[] result = new String[codeItems.size()];
		Intent resultIntent = new Intent();
		
		for (int i = 0; i < codeItems.size(); i++) {
			result[i] = codeItems.get(i).code;
		}
		
		resultIntent.putExtra("outEgaisAlcoCodes", result);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	private void readExtras() {
		final Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			final Commodity internal = CommodityManager.findById(
					extras.getLong("inInternalCode", -1L), true);
			if (internal != null && !internal.isGroup()) {
				internalCode = internal.getCode();
				commodityQuantity = internal.getQuantity();
			}
			
			commodityGroupId = extras.getLong("inCommodityGroupId", -1L);
			measureName = extras.getString("inMeasureName", "");
			commodityCaption = extras.getString("inCaption");
			// inPrice must be present as a decimal string such as "125.50"; new BigDecimal throws
			// on anything else.
			commodityPrice = new BigDecimal(extras.getString("inPrice"));
			
			egaisAlcoCodes = extras.getStringArray("inEgaisAlcoCodes");
			if (egaisAlcoCodes == null) {
				egaisAlcoCodes = new String[] { };
			}
		}
	}
	
	private void addCodeView(String code) {
		final View itemView = getLayoutInflater().inflate(R.layout.item_edit_egais_alco_code, null);
		if (itemView == null) {
			return;
		}
		
		EditText codeEdit = (EditText) itemView.findViewById(R.id.edit_egais_alco_code);
		Button deleteButton = (Button) itemView.findViewById(R.id.button_delete_egais_alco_code);
		
		codeEdit.setText(code);
		final AlcoCodeItem codeItem = new AlcoCodeItem(code, deleteButton);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is found by comparing the clicked view with each stored delete button,
				// because indexes shift as rows are removed; after deleting row 0, the button that
				// was at index 2 matches index 1.
				for (int i = 0; i < codeItems.size(); i++) {
					if (v.equals(codeItems.get(i).deleteButton)) {
						deleteIndex = i;
						break;
					}
				}
				
				new YesNoDialog(EditEgaisAlcoCodesActivity.this,
						getString(R.string.edit_egais_alco_codes_a_msg_delete_egais_alco_code,
								codeItems.get(deleteIndex).code), new YesNoDialog.ResultCallback() {
							@Override
							public void onResult(Boolean value) {
								if (BooleanUtils.isTrue(value)) {
									// Removes the list entry and the row view together, keeping
									// codeItems and groupItems in step.
									codeItems.remove(deleteIndex);
									groupItems.removeView(itemView);
									groupItems.invalidate();
								}
							}
						}).show();
			}
		});
		
		codeItems.add(codeItem);
		groupItems.addView(itemView);
	}
	
	private void addInitialCodes() {
		for (int i = 0; i < egaisAlcoCodes.length; i++) {
			addCodeView(egaisAlcoCodes[i]);
		}
	}
	
	private void refreshInfo() {
		final Commodity group = CommodityManager.findById(commodityGroupId, true);
		if (group != null) {
			textCommodityGroup.setTextAppearance(this, R.style.TextView);
			textCommodityGroup.setText(getString(R.string.edit_egais_alco_codes_a_commodity_group, group));
		} else {
			textCommodityGroup.setTextAppearance(this, R.style.TextView_NotImportant);
			textCommodityGroup.setText(getString(R.string.edit_egais_alco_codes_a_commodity_group, ""));
		}
		
		textCommodityCaption.setText(commodityCaption);
		
		// A price that compares equal to zero, such as 0.00, gets its own text; a null price
		// leaves the field untouched.
		if (commodityPrice != null && commodityPrice.compareTo(BigDecimal.ZERO) == 0) {
			textCommodityPrice.setText(R.string.edit_egais_alco_codes_a_zero_price);
		} else if (commodityPrice != null){
			textCommodityPrice.setText(getString(R.string.edit_egais_alco_codes_a_price,
					MoneyFormatter.formatGroupedCents(commodityPrice)));
		}		
		
		textCommodityQuantity.setText(getString(R.string.edit_egais_alco_codes_a_quantity,
				MoneyFormatter.formatAmount(commodityQuantity), measureName));
		
		if (internalCode == null) {
			textCommodityInternalCode.setVisibility(View.GONE);
		} else {
			textCommodityInternalCode.setText(getString(
					R.string.edit_egais_alco_codes_a_internal_code, internalCode));
		}
	}
	
	private static class AlcoCodeItem {
		public final String code;
		public final Button deleteButton;
		
		public AlcoCodeItem(String code, Button deleteButton) {
			this.code = code;
			this.deleteButton = deleteButton;
		}
	}
}
