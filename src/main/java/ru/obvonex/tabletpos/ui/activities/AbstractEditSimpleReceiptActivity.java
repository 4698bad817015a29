/*
 * Adds commodities to the receipt from the landscape catalogue list and routes every selection
 * through addItems into the edit fragment. A single selection adds one code and then moves the
 * list up a level or clears it. A multi-selection adds all its codes, asking first when there are
 * more than ten.
 */
package ru.obvonex.tabletpos.ui.activities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractCommodityInfoListFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditSimpleReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.CommodityListFragment;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

public abstract class AbstractEditSimpleReceiptActivity extends AbstractEditReceiptActivity
	implements CommodityListFragment.CommodityListCallbacks {

	@Override
	public void onSelectionChanged() {
		if (commodityListFragment != null) {
			CommodityListFragment list = (CommodityListFragment) commodityListFragment;

			// The code is added before the list is reset, because the reset below changes what
			// getCommodityCode returns.
			addOne(list.getCommodityCode());

			// In LIST mode the list steps back to the added item's parent group, or to null when
			// there is no parent, and stays put if the code is not found. Other modes simply clear
			// the code.
			if (commodityListFragment.getMode() == AbstractCommodityInfoListFragment.Mode.LIST) {
				Commodity commodity = CommodityManager.findByCode(list.getCommodityCode(), true);

				if (commodity != null) {
					Commodity parent = CommodityManager.findById(commodity.getParentId(), true);
					list.setCommodityCode(parent == null ? null : parent.getCode());
				}
			} else {
				list.setCommodityCode((String) null);
			}
		}
	}

	@Override
	public void onItemsSelected(ArrayList<String> barCodes) {
		if (barCodes == null || barCodes.isEmpty()) { //пустой список добавлять не надо
		} else {
			addItems(barCodes);
		}
	}

	@Override
	public void onCommodityAdded(Commodity commodity, String barCode, ProductInfo labelProductInfo) {
		if (editReceiptFragment != null) {
			((AbstractEditSimpleReceiptFragment) editReceiptFragment).addCommodity(commodity, barCode, labelProductInfo);
		}
	}

	private void addOne(String barCode) {
		ArrayList<String> barcode_list = new ArrayList<>();
		barcode_list.add(barCode);
		addItems(barcode_list);
	}

	private void addItems(final List<String> barcode_list) {
		// More than ten codes need a confirmation: 11 codes open the dialog while 10 are added at
		// once, and only an explicit yes adds them.
		if (barcode_list.size() > 10) {
			new YesNoDialog(this, getString(R.string.text_too_much_elements_for_add),
					new YesNoDialog.ResultCallback() {
						@Override
						public void onResult(Boolean result) {
							if (BooleanUtils.isTrue(result)) {
								if (editReceiptFragment != null) {
									((AbstractEditSimpleReceiptFragment) editReceiptFragment).addCommodities(barcode_list);
								}
							}
						}
					}
			).show();
		} else {
			if (editReceiptFragment != null) {
				((AbstractEditSimpleReceiptFragment) editReceiptFragment).addCommodities(barcode_list);
			}
		}
	}
}
