/*
 * Shows a form for creating or editing one commodity and turns its inputs into a Commodity object.
 * After onViewReady attaches listeners and reads the intent extras, loadData either loads the
 * existing commodity by code or sets up a new one. It then copies the starting type, group, tax
 * group and margin rate into the current-selection fields and draws them. Picker dialogs and clear
 * buttons change the current selections and redraw the form. hasChanges compares the current
 * values with the starting ones, and buildCommodity assembles the result. Edits to the caption are
 * passed on to a host registered with setHost.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.MarginRateService;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.ui.activities.AbstractEditCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.CommodityGroupDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.evotor.utils.NumberUtils;

/**
 * State comes in pairs: parentGroup, initialTaxGroup, initialMarginRate, defaultType and
 * commodityCaption hold the starting values. selectedGroup, taxGroup, marginRate, commodityType
 * and the text fields hold what the user has chosen.
 */
public abstract class AbstractEditCommodityFragment extends BaseFragment implements View.OnClickListener {

	protected Commodity parentGroup;
	protected GoodsGroup initialTaxGroup;
	protected Rate initialMarginRate;
	protected CommodityType commodityType;
	protected Commodity selectedGroup;
	protected GoodsGroup taxGroup;
	protected Rate marginRate;

	protected Commodity originalCommodity;

	protected String commodityCode;
	protected String commodityCaption;
	/**
	 * This is the starting type. It stays NORMAL unless the loaded commodity, the parent group or
	 * the intent's operation type replaces it.
	 */
	protected CommodityType defaultType = CommodityType.NORMAL;
	protected String parentName;
	protected CommodityType intentType;
	protected String initialCode;
	/**
	 * -1 means no parent was given. This matches the default used in loadIntentArgs.
	 */
	protected long parentId;
	private TextChangeListener textChangeListener;
	@Bind(R.id.edit_type) EditText editType;
	@Bind(R.id.edit_name) EditText editCaption;
	@Bind(R.id.edit_price) EditText editPrice;
	@Bind(R.id.edit_cost_price) EditText editCostPrice;
	@Bind(R.id.edit_measure) EditText editMeasure;
	@Bind(R.id.edit_barcode) MaterialEditTextWithRightButton editBarcode;
	@Bind(R.id.edit_egais_alco_code) MaterialEditTextWithRightButton editEgaisAlcoCode;
	@Bind(R.id.edit_alcohol_by_volume) EditText editAlcoholByVolume;
	@Bind(R.id.edit_alcohol_product_kind_code) EditText editAlcoholProductKindCode;
	@Bind(R.id.edit_tare_volume) EditText editTareVolume;
	@Bind(R.id.switch_sell_forbidden) SwitchButtonSetting switchSellForbidden;

	@Bind(R.id.edit_code) MaterialEditTextWithRightButton editCode;
	@Bind(R.id.edit_group) MaterialEditTextWithRightButton editCommodityGroup;
	@Bind(R.id.edit_tax_group) MaterialEditTextWithRightButton editTaxGroup;
	@Bind(R.id.edit_margin_rate) MaterialEditTextWithRightButton editMarginRate;
	@Bind(R.id.edit_description) MaterialEditTextWithRightButton editDescription;
	@Bind(R.id.edit_article_number) MaterialEditTextWithRightButton editArticleNumber;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_commodity;
	}

	@Override
	protected void onViewReady(LayoutInflater inflater, View v, Bundle savedInstanceState) {
		bindListeners();
		loadIntentArgs();
	}

	protected void loadIntentArgs() {
		Intent intent = getActivity().getIntent();
		// A missing extra leaves initialCode null, which initNewCommodity treats as a brand-new
		// commodity with an editable code.
		initialCode = intent.getStringExtra("inCommodityCodeString");
		parentId = intent.getLongExtra("inParentId", -1L);
		parentName = AbstractEditCommodityActivity.getCommodityName(intent);
		// Replacing null with an empty string means the caption field and commodityCaption both
		// start as "", so hasChanges compares equal strings until the user types.
		if (parentName == null) parentName = "";
		intentType = AbstractEditCommodityActivity.getOperationType(intent);
	}

	protected void bindListeners() {
		editType.setOnClickListener(this);
		editCommodityGroup.setOnClickListener(this);
		editMeasure.setOnClickListener(this);
		editTaxGroup.setOnClickListener(this);
		editMarginRate.setOnClickListener(this);
		editBarcode.setOnClickListener(this);
		editEgaisAlcoCode.setOnClickListener(this);

		// Only afterTextChanged does anything: each finished edit sends the full caption text to
		// the host.
		editCaption.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				AbstractEditCommodityFragment.this.notifyTextChanged(editable.toString());
			}
		});

		// The clear buttons reset only the current selection. The starting values stay as they
		// are, so clearing a group that existed at load makes hasChanges return true.
		editCommodityGroup.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedGroup = null;
				refreshViews();
			}
		});

		editTaxGroup.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTaxGroup(null);
			}
		});

		editMarginRate.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMarginRate(null);
			}
		});

		// Alcohol by volume is limited to the range zero to Limits.MAX_PERCENT, with at most three
		// decimal places.
		editAlcoholByVolume.setFilters(new InputFilter[]{ new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_PERCENT), new FractionDigitsFilter(3) });
		// The product kind code may have at most three characters and no fraction digits.
		editAlcoholProductKindCode.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(3), new FractionDigitsFilter(0) });
		editTareVolume.setFilters(new InputFilter[]{ new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_RATIO), new FractionDigitsFilter(3) });
	}


	/**
	 * Once wasResumed is set, the method returns early. Without this, choices made before a pause
	 * would be overwritten by the stored values.
	 */
	@Override protected void loadData() {
		if (wasResumed) {
			return;
		}
		originalCommodity = CommodityManager.findByCode(initialCode, false);
		if (originalCommodity != null) {
			showPosition(originalCommodity);
		} else {
			initNewCommodity(parentId);
		}

		// Both branches above set the starting values first. This block then makes the current
		// selections equal to them, so hasChanges starts out false.
		commodityType = defaultType;
		selectedGroup = parentGroup;
		taxGroup = initialTaxGroup;
		marginRate = initialMarginRate;
		refreshViews();
	}

	protected void refreshViews() {
		editType.setText(commodityType.toString());

		editCommodityGroup.setText(selectedGroup != null ? selectedGroup.toString() : "");
		editTaxGroup.setText(taxGroup != null ? MoneyFormatter.formatCashierLabel(taxGroup.getName(), taxGroup.getCode(), getActivity()) : "");
		editMarginRate.setText(marginRate != null ? MoneyFormatter.formatCashierLabel(marginRate.getCode(), marginRate.getName(), getActivity()) : "");

		// With ALCOHOL_NOT_MARKED, all four alcohol fields are shown. With ALCOHOL_MARKED, the
		// EGAIS code, kind code and tare volume are shown but alcohol by volume is hidden. Any
		// other type hides all four.
		int alcoholVisibility = commodityType == CommodityType.ALCOHOL_NOT_MARKED ? View.VISIBLE : View.GONE;
		int egaisVisibility = commodityType == CommodityType.ALCOHOL_NOT_MARKED || commodityType == CommodityType.ALCOHOL_MARKED ? View.VISIBLE : View.GONE;

		editEgaisAlcoCode.setVisibility(egaisVisibility);
		editAlcoholByVolume.setVisibility(alcoholVisibility);

		editAlcoholProductKindCode.setVisibility(egaisVisibility);
		editTareVolume.setVisibility(egaisVisibility);
	}

	/**
	 * Records the loaded commodity's name, code, parent group, tax group, margin rate and type as
	 * starting values, and fills the caption and code fields with them.
	 */
	protected void showPosition(Commodity forDisplay) {
		commodityCaption = forDisplay.getName();
		commodityCode = forDisplay.getCode();
		// код нельзя поменять, если он есть
		editCode.setFocusable(false);
		editCode.setFocusableInTouchMode(false);
		editCode.setClearable(false);

		// The group is looked up from the commodity's parent id, so the stored group becomes the
		// baseline for selectedGroup.
		loadParentGroup(forDisplay.getParentId());
		initialTaxGroup = forDisplay.getTaxGroup();
		initialMarginRate = forDisplay.getMarginRate();

		editCaption.setText(forDisplay.getName());

		editCode.setText(forDisplay.getCode());

		defaultType = forDisplay.getType();
	}

	/**
	 * Инициализация объекта, если это новый товар.
	 */
	protected void initNewCommodity(long parentId) {
		// If a code came with the intent but no commodity matched it, the code is kept and the
		// code field cannot be focused. Only when no code was given at all is a fresh code taken
		// from CommodityManager.getRevision and the field left editable.
		boolean isNew = initialCode == null;
		editCode.setFocusable(isNew);
		editCode.setFocusableInTouchMode(isNew);
		if (!isNew) {
			commodityCode = initialCode;
		} else {
			commodityCode = CommodityManager.getRevision();
		}

		editCode.setText(commodityCode);

		// The caption starts as the name passed in the intent, and commodityCaption gets the same
		// value, so an untouched caption does not count as a change.
		editCaption.setText(commodityCaption = parentName);

		// An id of -1 becomes null, which skips the lookup. In that case parentGroup keeps
		// whatever value it already had.
		loadParentGroup(parentId == -1 ? null : parentId);
		if (parentGroup != null) {
			initialMarginRate = parentGroup.getMarginRate();
			defaultType = parentGroup.getType();
		}

		// An operation type from the intent takes priority over the parent group's type.
		if (intentType != null) {
			defaultType = intentType;
		}
	}

	/**
	 * A null id leaves parentGroup unchanged; it does not clear it.
	 */
	private void loadParentGroup(Long parentId) {
		if (parentId != null) {
			parentGroup = CommodityManager.findById(parentId, false);
		}
	}

	@Override
	public void onClick(View view) {
		// Views are compared by identity with the bound fields. A tap on the type field opens the
		// type picker with no follow-up action.
		if (editType == view) {
			pickCommodityType(null);
		} else if (editCommodityGroup == view) {
			pickCommodityGroup();
		} else if (editTaxGroup == view) {
			pickTaxGroup();
		} else if (editMarginRate == view) {
			pickMarginRate();
		}
	}

	/**
	 * The caption is checked before the code. Only the first empty field produces a message, so an
	 * empty code is reported only once the caption is filled in.
	 */
	public boolean isInputValid() {
		boolean result = true;
		if (editCaption.getText().toString().isEmpty()) {
			showMessage(R.string.abstract_edit_commodity_f_msg_empty_caption);
			result = false;
		} else if (editCode.getText().toString().isEmpty()) {
			showMessage(R.string.abstract_edit_commodity_f_msg_empty_code);
			result = false;
		}

		return result;
	}

	/**
	 * A null selectedIndex means the dialog closed without a choice: nothing changes and onSelect
	 * is not run. onSelect may be null, and it runs only after the new type has been drawn.
	 */
	protected void pickCommodityType(final Action onSelect) {
		final ItemPickerDialog<CommodityType> picker = new ItemPickerDialog<CommodityType>(getActivity(), getString(R.string.abstract_edit_commodity_f_select_commodity_type_msg), CommodityType.values());
		picker.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer selectedIndex) {
				if (selectedIndex != null) {
					commodityType = picker.itemAt(selectedIndex);
					refreshViews();
					if (onSelect != null) {
						onSelect.perform();
					}
				}
			}
		});
		picker.show(commodityType);
	}

	private void pickCommodityGroup() {
		CommodityGroupDialog groupPicker = new CommodityGroupDialog(getActivity(), new CommodityGroupDialog.GroupChooserCallback() {

			@Override
			public void onSelected(Long groupId) {
				// Selecting a group reloads it by id and stores it as the current selection.
				selectedGroup = CommodityManager.findById(groupId, false);
				refreshViews();
			}

			@Override
			public void onDismiss2() {
			}
		}, originalCommodity != null ? originalCommodity.getId() : null);

		groupPicker.show(selectedGroup);
	}

	private void pickTaxGroup() {
		final List<GoodsGroup> taxGroups = TaxDictionary.getTaxGroups(true);
		// With no tax groups available, a message is shown instead of an empty picker, and the
		// current tax group stays as it is.
		if (taxGroups.isEmpty()) {
			showMessage(R.string.abstract_edit_commodity_f_no_tax_group_message);
			return;
		}
		final ItemPickerDialog<GoodsGroup> picker = new ItemPickerDialog<GoodsGroup>(getActivity(), getString(R.string.abstract_edit_commodity_f_select_tax_group_msg), taxGroups.toArray(new GoodsGroup[taxGroups.size()]));
		picker.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer selectedIndex) {
				if (selectedIndex != null) {
					setTaxGroup(picker.itemAt(selectedIndex));
				}
			}
		});
		picker.show(taxGroup);
	}

	/**
	 * Passing null clears the tax group; this is how the clear button uses it.
	 */
	private void setTaxGroup(GoodsGroup group) {
		taxGroup = group;
		refreshViews();
	}

	private void pickMarginRate() {
		final List<Rate> rates = MarginRateService.getInstance().listAll();
		// As with tax groups, an empty list shows a message and opens no dialog.
		if (rates.isEmpty()) {
			showMessage(R.string.abstract_edit_commodity_f_no_margin_rate_message);
			return;
		}
		final ItemPickerDialog<Rate> picker = new ItemPickerDialog<Rate>(getActivity(), getString(R.string.abstract_edit_commodity_f_select_margin_rate_msg), rates.toArray(new Rate[rates.size()]));
		picker.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer selectedIndex) {
				if (selectedIndex != null) {
					setMarginRate(picker.itemAt(selectedIndex));
				}
			}
		});
		picker.show(marginRate);
	}

	private void setMarginRate(Rate rate) {
		marginRate = rate;
		refreshViews();
	}

	/**
	 * Because && binds more tightly than ||, each reference field is tested as a null-aware pair.
	 * For example, if the starting tax group is A and the user picks A again, equals returns true
	 * and nothing counts as changed. Clearing it gives null against A, which counts as a change.
	 * The code and caption fields are compared as text against commodityCode and commodityCaption.
	 */
	public boolean hasChanges() {
		boolean result;
		result = commodityType != defaultType
		         || !editCode.getText().toString().equals(commodityCode)
		         || selectedGroup == null && parentGroup != null
		         || selectedGroup != null && !selectedGroup.equals(parentGroup)
		         || taxGroup == null && initialTaxGroup != null
		         || taxGroup != null && !taxGroup.equals(initialTaxGroup)
		         || marginRate == null && initialMarginRate != null
		         || marginRate != null && !marginRate.equals(initialMarginRate)
		         || !editCaption.getText().toString().equals(commodityCaption);
		return result;
	}

	/**
	 * When editing, the id and code come from the original commodity and the code field is
	 * ignored. Favorite and quantity are kept from it; a new commodity gets false and zero. Fields
	 * that do not apply to the chosen type stay null.
	 */
	public Commodity buildCommodity() {
		Long key = originalCommodity != null ? originalCommodity.getId() : null;
		String code = originalCommodity != null ? originalCommodity.getCode() : editCode.getText().toString();
		String bar_code = editCaption.getText().toString();
		Long group = selectedGroup == null ? null : selectedGroup.getId();

		boolean favorite = originalCommodity != null && originalCommodity.isFavorite();
		BigDecimal quantity = originalCommodity != null ? originalCommodity.getQuantity() : BigDecimal.ZERO;
		BigDecimal alcoholByVolume = null;
		Long alcoholProductCode = null;
		BigDecimal tareVolume = null;

		// Alcohol by volume is read only for ALCOHOL_NOT_MARKED, matching the field's visibility
		// in refreshViews.
		if (commodityType == CommodityType.ALCOHOL_NOT_MARKED) {
			alcoholByVolume = parseAlcoholVolume();
		}

		boolean requiresAlcoholFields = commodityType == CommodityType.ALCOHOL_NOT_MARKED
				|| commodityType == CommodityType.ALCOHOL_MARKED;

		if (requiresAlcoholFields) {
			String code1 = editAlcoholProductKindCode.getText().toString();
			// The kind code text is parsed as a long, with 0 passed as the fallback value.
			alcoholProductCode = NumberUtils.parseLong(code1, 0L);
			tareVolume = parseTareVolume();
		}

		boolean sellForbidden = switchSellForbidden.isChecked();

		Commodity result = new Commodity(key, code, bar_code, group, false, favorite, null, BigDecimal.ZERO, BigDecimal.ZERO,
				quantity, taxGroup, marginRate, null, -1, null, commodityType, alcoholByVolume, alcoholProductCode, tareVolume, sellForbidden, "", "");

		return result;
	}

	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void setHost(TextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	/**
	 * Caption changes made before setHost, or with a null host, are dropped.
	 */
	private void notifyTextChanged(String text) {
		if (textChangeListener != null) {
			textChangeListener.onTextChanged(text);
		}
	}

	protected BigDecimal parseAlcoholVolume() {
		BigDecimal alcoholByVolume;
		Editable text = editAlcoholByVolume.getText();
		alcoholByVolume = NumberUtils.parseDecimal(text.toString());
		return alcoholByVolume;
	}

	protected BigDecimal parseTareVolume() {
		Editable text = editTareVolume.getText();
		return NumberUtils.parseDecimal(text.toString());
	}

	/**
	 * Turns the form into a new-commodity form under the same parent group. After that it repeats
	 * the last steps of loadData. initialCode is not changed, so a form opened with a code gets
	 * that code again and the code field stays unfocusable.
	 */
	public void reset() {
		originalCommodity = null;
		initNewCommodity(parentGroup == null ? -1 : parentGroup.getId());

		commodityType = defaultType;
		selectedGroup = parentGroup;
		taxGroup = initialTaxGroup;
		marginRate = initialMarginRate;
		refreshViews();
	}

	/**
	 * Receives the whole caption text after every edit to the caption field.
	 */
	public interface TextChangeListener {
		void onTextChanged(String text);
	}
}
