/*
 * Settings screen that lists tax rates, stored as Goods items, in a swipe list; it lets the user
 * add, edit and delete them and choose the tax group for free-price positions. createContent
 * supplies a cached TaxRatesLoader. Its getSubscriptions opens the tax-rate cursor, and its
 * refresh passes that cursor to the adapter. Every add, edit and delete path first passes
 * isEditingAllowed, which refuses while automatic exchange is on. The add and edit dialogs change
 * shape with AppSettings.isNewOrderTaxes: either a typed percent field, or a TaxRate picker that
 * supplies both the percent and the VAT index.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.TaxRate;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.PercentItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.SetValuesDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

public class TaxRatesSettingsFragment extends AbstractDataManagementFragment
{
	/**
	 * Created in setupListView, so it is null until the view is ready; refresh checks for that.
	 */
	private DataSourceAdapter<Goods> adapter;

	@Bind(R.id.list) SwipeMenuListView listView;
	@Bind(R.id.button_add) FloatingActionButton buttonAdd;
	@Bind(R.id.edit_free_price_position_tax_number) MaterialEditTextWithRightButton freePriceTaxNumber;
	@Bind(R.id.tax_main_settings) ViewGroup taxMainSettingLayout;

	/**
	 * Created once on the first createContent call and returned on every later call.
	 */
	private ActivityCallbacks loader;
	/**
	 * Optional. Only a successful edit calls notifyChanged; adding and deleting reload the list
	 * without notifying it.
	 */
	private ChangeListener changeListener;

	public TaxRatesSettingsFragment()
	{
		super(true);
	}

	@Override
	protected void loadData()
	{
		// Refreshes the free-price tax label before the list is reloaded.
		updateFreePriceTax();

		reload();
	}

	private void updateFreePriceTax()
	{
		// Shows the chosen group as a cashier label built from its name and code, or empty text
		// when no group is set. Both views are made visible on every call.
		GoodsGroup group = AppSettings.getInstance().getFreePriceTaxGroup();
		freePriceTaxNumber.setText((group!=null)? MoneyFormatter.formatCashierLabel(group.getName(),group.getCode(),getActivity()):"");
		taxMainSettingLayout.setVisibility(View.VISIBLE);
		freePriceTaxNumber.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_settings_tax_rates;
	}

	@Override
	protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState)
	{
		// Builds the list and its adapter first, then attaches the button and free-price field
		// listeners.
		setupListView(inflater);
		releaseSources();
	}

	private void setupListView(LayoutInflater inflater)
	{
		SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Index 0 is the delete entry; other indexes do nothing. Returning false lets the
				// list close the swiped menu.
				switch (index)
				{
					case 0:
						// confirmDelete runs its own isEditingAllowed check, while the item-click
						// path checks before opening the dialog.
						confirmDelete(adapter.getItem(position));
						break;
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (isEditingAllowed())
				{
					showEditDialog(position);
				}
			}
		});

		final View footer = inflater.inflate(R.layout.item_footer, listView, false);
		// The footer is not selectable, so taps on it never reach the item listener. It is added
		// before setAdapter, which older Android versions require for footers.
		listView.addFooterView(footer, null, false);

		// The price column shows the rate value. getCode and getName are routed through codeOf and
		// nameOf.
		adapter = new PercentItemAdapter(null)
		{
			@Override protected BigDecimal getPrice(Object container)
			{
				return percentOf((Goods) container);
			}

			@Override protected String getCode(Object container)
			{
				return codeOf((Goods) container);
			}

			@Override protected String getName(Object container)
			{
				return nameOf((Goods) container);
			}

			protected String nameOf(Goods item)
			{
				return item.getName();
			}

			protected String codeOf(Goods item)
			{
				return item.getCode();
			}

			protected BigDecimal percentOf(Goods item)
			{
				return item.getPercent();
			}
		};

		listView.setAdapter(adapter);
	}

	protected void releaseSources()
	{
		buttonAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (isEditingAllowed())
				{
					showAddDialog();
				}
			}
		});

		freePriceTaxNumber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no tax groups there is nothing to pick, so only a message is shown.
				List<GoodsGroup> taxes = TaxDictionary.getTaxGroups(true);

				if (taxes.isEmpty())
				{
					showMessage(R.string.abstract_edit_commodity_f_no_tax_group_message);
					return;
				}
				final ItemPickerDialog<GoodsGroup> picker = new ItemPickerDialog<GoodsGroup>(getActivity(), getString(R.string.abstract_edit_commodity_f_select_tax_group_msg), taxes.toArray(new GoodsGroup[taxes.size()]));
				picker.setCallback(new ListSelectDialog.ResultListener()
				{
					@Override public void onSelected(Integer index)
					{
						// A null index leaves the setting unchanged; otherwise the picked group is
						// saved and the label is redrawn.
						if (index != null)
						{
							AppSettings.getInstance().setFreePriceTaxGroup(picker.itemAt(index));
							updateFreePriceTax();
						}
					}
				});
				// The picker opens with the currently saved group preselected.
				picker.show(AppSettings.getInstance().getFreePriceTaxGroup());
			}
		});

		freePriceTaxNumber.setOnRightButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The right button clears the setting, and updateFreePriceTax then shows empty
				// text.
				AppSettings.getInstance().setFreePriceTaxGroup(null);
				updateFreePriceTax();
			}
		});
	}

	/**
	 * Returns the dialog fields in display order. The name field always comes first as a string.
	 * The percent field is added only when second is non-null and is limited to the range 0 to
	 * NumberUtils.HUNDRED. The TaxRate picker is added only when third is non-null. The callers
	 * pass exactly one of second and third.
	 */
	private List<SetValuesDialog.ValueItem> buildEditFields(SetValuesDialog.ValueItem first, SetValuesDialog.ValueItem second, final SetValuesDialog.ValueItem third)
	{
		List<SetValuesDialog.ValueItem> fields = new ArrayList<SetValuesDialog.ValueItem>(3);

		first.setInputType(InputType.STRING);
		fields.add(first);

		if(second!=null)
		{
			second.setInputType(InputType.DOUBLE_GROUP);
			second.setRange(BigDecimal.ZERO, NumberUtils.HUNDRED);
			second.setMaxDigits(2);
			fields.add(second);
		}

		if(third!=null)
		{
			third.setInputType(InputType.ENUM);
			third.setClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					final ItemPickerDialog<TaxRate> picker = new ItemPickerDialog<TaxRate>
							(getContext(), getString(R.string.tax_rates_a_msg_select_number_text), TaxRate.values());
					picker.setCallback(new ListSelectDialog.ResultListener()
					{
						@Override
						public void onSelected(Integer item)
						{
							if(item!=null)
							{
								// The tag holds the chosen TaxRate and the text shows its label.
								// allowOk reads the tag, so both must be updated together.
								third.setText(String.valueOf(TaxRate.values()[item].getLabel()));
								third.setTag(TaxRate.values()[item]);
							}
						}
					});
					// Reopens the picker with the rate currently stored in the tag preselected.
					picker.show((TaxRate) third.getTag());
				}
			});
			fields.add(third);
		}

		return fields;
	}

	/**
	 * Checks the name, then the value, then that the value is decimal, then that the index is
	 * decimal; the first failure shows its message and returns false. Example: name "VAT" with
	 * value "abc" passes the empty checks and stops at the number message.
	 */
	private boolean validateInput(String newName, String newValue, String newIndex)
	{
		if (newName == null || newName.equals(""))
		{
			showMessage(getString(R.string.tax_rates_a_msg_empty_caption));
			return false;
		}
		if (newValue == null || newValue.equals(""))
		{
			showMessage(getString(R.string.tax_rates_a_msg_empty_value));
			return false;
		}
		if (!NumberUtils.isDecimal(newValue))
		{
			showMessage(getString(R.string.tax_rates_a_msg_value_should_be_number));
			return false;
		}
		if (!NumberUtils.isDecimal(newIndex))
		{
			showMessage(getString(R.string.tax_rates_a_msg_kkm_id_should_be_number));
			return false;
		}
		return true;
	}

	private boolean isEditingAllowed()
	{
		// Shows the refusal message itself, so callers only need to stop when it returns false.
		if (ExchangeController.isAutoExchangeEnabled())
		{
			showMessage(R.string.editing_is_forbidden_use_back_office);
			return false;
		}
		return true;
	}

	@Override
	public ActivityCallbacks createContent()
	{
		if (loader == null) loader = createLoader();
		return loader;
	}

	private ActivityCallbacks createLoader()
	{
		return new TaxRatesLoader();
	}

	@Override public boolean requiresHostListener()
	{
		return false;
	}

	private class TaxRatesLoader implements ActivityCallbacks
	{
		private Cursor2<Goods> request;

		@Override
		public Set<Cursor2<?>> getSubscriptions()
		{
			Set<Cursor2<?>> pile = new HashSet<Cursor2<?>>();
			// Each call opens a fresh cursor, and refresh uses whichever cursor the latest call
			// stored.
			request = TaxDictionary.getTaxRateCursor();
			pile.add(request);
			return pile;
		}

		@Override
		public void refresh()
		{
			if (adapter != null) adapter.setSource(request);
		}
	}

	private void confirmDelete(final Goods taxRate)
	{
		if (isEditingAllowed())
		{
			// A rate that a tax group still uses gets a message and never reaches the confirmation
			// dialog.
			if (!isDeletable(taxRate))
			{
				final String message = getString(R.string.tax_rates_a_msg_can_not_delete);
				showMessage(message);
			}
			else
			{
				new YesNoDialog(getActivity(), getString(R.string.tax_rates_a_msg_ask_delete), new YesNoDialog.ResultCallback()
				{
					@Override
					public void onResult(Boolean aBoolean)
					{
						// BooleanUtils.isTrue treats null the same as false, so only an explicit
						// yes deletes.
						if (BooleanUtils.isTrue(aBoolean))
						{
							// The list is reloaded only when the delete succeeds.
							if (!TaxDictionary.deleteTaxRate(taxRate))
							{
								showMessage(getString(R.string.tax_rates_a_msg_delete_failed));
							}
							else
							{
								reload();
							}
						}
					}
				}).show();
			}
		}
	}

	// A rate can only be deleted while no tax group refers to it
	private boolean isDeletable(final Goods taxRate)
	{
		// The cursor is closed in finally even if getCount throws. If the query itself throws,
		// cursor stays null and close is skipped.
		Cursor2<GoodsGroup> cursor = null;
		try
		{
			cursor = TaxDictionary.getTaxGroupCursorByRate(taxRate);
			return cursor.getCount() == 0;
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	}

	public void setChangeListener(ChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}

	private void notifyChanged()
	{
		if (this.changeListener != null) this.changeListener.onChanged();
	}

	private void showEditDialog(int position)
	{
		final Goods taxRate = adapter.getItem(position);

		// Read once when the dialog opens. allowOk uses this captured value, so it reads the same
		// fields that were built.
		final boolean newOrderTaxes = AppSettings.getInstance().isNewOrderTaxes();

		final SetValuesDialog.ValueItem first = new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_first_line), taxRate.getName());
		SetValuesDialog.ValueItem second = newOrderTaxes ? null : new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_second_line), MoneyFormatter.formatTwoDecimals(taxRate.getPercent()));
		// Used only as an index into TaxRate.values(), both for the label and for the tag.
		int taxNumber = TaxDictionary.getSafeRateType(taxRate);
		SetValuesDialog.ValueItem third = newOrderTaxes ? new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_third_line), TaxRate.values()[taxNumber].getLabel()) : null;
		if(third!=null) third.setTag(TaxRate.values()[taxNumber]);

		List<SetValuesDialog.ValueItem> items = buildEditFields(first, second, third);

		// Final copies let the validator capture the optional fields. In each mode only the
		// non-null one is dereferenced.
		final SetValuesDialog.ValueItem thirdRef = third;
		final SetValuesDialog.ValueItem secondRef = second;
		SetValuesDialog dlgName = new SetValuesDialog(getActivity(), getString(R.string.tax_rates_a_dialog_title_edit), items, new SetValuesDialog.Validator()
		{
			@Override public boolean allowCancel()
			{
				return true;
			}

			@Override public boolean allowOk()
			{
				String newName = first.getText();
				// In new mode the percent and VAT index both come from the tagged TaxRate. In old
				// mode the percent is the typed text and the index is always "0". Example: typing
				// "18.00" stores percent 18.00 with index 0.
				String newPercent = newOrderTaxes? ((TaxRate)thirdRef.getTag()).getPercent().toString() : secondRef.getText();
				String newTaxNumber = newOrderTaxes ?  String.valueOf(((TaxRate)thirdRef.getTag()).getIndex()) : String.valueOf(0);

				if (validateInput(newName, newPercent, newTaxNumber))
				{
					// The Goods item from the adapter is changed in place before updateTaxRate.
					// Its result is not checked before reload and notifyChanged.
					taxRate.setName(newName);
					taxRate.setPercent(NumberUtils.parseDecimal(newPercent));
					taxRate.setVatIndex(NumberUtils.parseInt(newTaxNumber, 0));

					TaxDictionary.updateTaxRate(taxRate);
					reload();
					notifyChanged();
				}
				return true;
			}
		});

		dlgName.show();
	}

	private void showAddDialog()
	{
		final boolean newOrderTaxes = AppSettings.getInstance().isNewOrderTaxes();

		final SetValuesDialog.ValueItem first = new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_first_line), "");
		// A new rate starts with an empty name and either a zero percent or TaxRate.DEFAULT,
		// depending on the mode.
		SetValuesDialog.ValueItem second = newOrderTaxes ? null : new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_second_line), MoneyFormatter.formatTwoDecimals(BigDecimal.ZERO));
		SetValuesDialog.ValueItem third = newOrderTaxes ? new SetValuesDialog.ValueItem(getString(R.string.tax_rates_a_dialog_third_line), TaxRate.DEFAULT.getLabel()) : null;
		if(third != null) third.setTag(TaxRate.DEFAULT);

		List<SetValuesDialog.ValueItem> items = buildEditFields(first, second, third);

		final SetValuesDialog.ValueItem thirdRef = third;
		final SetValuesDialog.ValueItem secondRef = second;
		SetValuesDialog dlgName = new SetValuesDialog(getContext(), getString(R.string.tax_rates_a_dialog_title_add), items, new SetValuesDialog.Validator()
		{
			@Override public boolean allowCancel()
			{
				return true;
			}

			@Override public boolean allowOk()
			{
				String newName = first.getText();
				String newPercent = newOrderTaxes? ((TaxRate)thirdRef.getTag()).getPercent().toString() : secondRef.getText();
				String newTaxNumber = newOrderTaxes ?  String.valueOf(((TaxRate)thirdRef.getTag()).getIndex()) : String.valueOf(0);

				if (validateInput(newName, newPercent, newTaxNumber))
				{
					// createTaxRate returns null on failure, which shows a message instead of
					// reloading.
					if (TaxDictionary.createTaxRate(newName, NumberUtils.parseDecimal(newPercent), NumberUtils.parseInt(newTaxNumber, 0)) != null)
					{
						reload();
					}
					else
					{
						showMessage(getString(R.string.tax_rates_a_failed_to_add_msg));
					}
				}

				return true;
			}
		});

		dlgName.show();
	}

	/**
	 * Implemented by whoever needs to react after a tax rate is edited.
	 */
	public interface ChangeListener
	{
		void onChanged();
	}
}
