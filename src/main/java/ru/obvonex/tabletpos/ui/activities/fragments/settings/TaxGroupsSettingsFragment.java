/*
 * Lists the tax groups with add, edit and swipe-to-delete, and reloads when tax rates change
 * through onChanged. Each action first passes isEditAllowed, which blocks it with a message while
 * auto exchange is enabled. TaxGroupsDataSource reads the groups into loaded in getSubscriptions.
 * refresh then copies them into the shared items list, the same list instance the TaxGroupAdapter
 * was built on.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditTaxGroupActivity;
import ru.obvonex.tabletpos.ui.adapter.taxgroup.TaxGroupAdapter;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;

public class TaxGroupsSettingsFragment extends AbstractDataManagementFragment
	implements TaxRatesSettingsFragment.ChangeListener {

	private ActivityCallbacks dataSource;
	/**
	 * Wraps items, so changes to that list appear after notifyDataSetChanged.
	 */
	private ArrayAdapter<GoodsGroup> adapter;
	@Bind(R.id.list) SwipeMenuListView listView;
	@Bind(R.id.button_add) FloatingActionButton buttonAdd;
	/**
	 * Created once in setupList and only mutated afterwards; replacing it would detach it from the
	 * adapter.
	 */
	private List<GoodsGroup> items;
	/**
	 * Filled in prepareView and shown when a swipe delete hits a group that TaxDictionary reports
	 * as in use.
	 */
	private String cannotDeleteMessage;

	public TaxGroupsSettingsFragment() { super(true); }

	@Override protected void loadData() { reload(); }
	@Override protected int getLayoutId() { return R.layout.fragment_settings_tax_groups; }

	@Override protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
		setupList(inflater);
		setupAddButton();
	}

	private void setupList(LayoutInflater inflater) {

		SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(int pos, SwipeMenu menu, int i) {
				// первый пункт меню — удаление
				if (isEditAllowed() && i == 0) {
					GoodsGroup taxGroup = adapter.getItem(pos);
					if (!TaxDictionary.isTaxGroupUnused(taxGroup)) {
						// группу нельзя удалять, если она указана хотя бы у одного товара
						showMessage(cannotDeleteMessage);
					} else {
						// Deletion happens only for a group TaxDictionary reports as unused, and
						// reload then rebuilds the list.
						TaxDictionary.deleteTaxGroup(taxGroup);
						reload();
					}
				}
				// Returning false lets the swipe menu close after the tap.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				if (isEditAllowed()) {
					GoodsGroup item = adapter.getItem(position);
					Intent intent = new Intent(getActivity(), EditTaxGroupActivity.class);
					// The id is passed under the key inTaxGroupId, so the receiver must read this
					// exact string.
					intent.putExtra("inTaxGroupId", item.getId());
					startActivityForResult(intent, getRequestCode(EditTaxGroupActivity.class));
				}
			}
		});

		// Added before setAdapter and not selectable; with no header, list positions equal adapter
		// positions.
		View footer = inflater.inflate(R.layout.item_footer, listView, false);
		listView.addFooterView(footer, null, false);

		items = new ArrayList<>();
		adapter = new TaxGroupAdapter(getActivity(), items);
		listView.setAdapter(adapter);
	}

	@Override protected void prepareView() {
		cannotDeleteMessage = getResources().getString(R.string.tax_settings_a_msg_can_not_delete_has_link_to_commodity);
	}

	protected void setupAddButton() {
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (isEditAllowed()) {
					startActivity2(EditTaxGroupActivity.class);
				}
			}
		});
	}

	/**
	 * Shows the editing-forbidden message and returns false while auto exchange is on; every
	 * caller then does nothing.
	 */
	private boolean isEditAllowed() {
		if (ExchangeController.isAutoExchangeEnabled()) {
			showMessage(R.string.editing_is_forbidden_use_back_office);
			return false;
		}
		return true;
	}

	@Override public ActivityCallbacks createContent() {
		// Built once and reused on later calls.
		if (dataSource == null) {
			dataSource = createDataSource();
		}
		return dataSource;
	}

	private ActivityCallbacks createDataSource() {
		return new TaxGroupsDataSource();
	}

	@Override public boolean requiresHostListener() { return false; }

	@Override public void onChanged() {
		// A change in tax rates triggers a full reload of the group list.
		reload();
	}

	private class TaxGroupsDataSource implements ActivityCallbacks {
		/**
		 * Starts empty, so a refresh before the first read clears the list.
		 */
		private List<GoodsGroup> loaded = new ArrayList<>();

		@Override public Set<Cursor2<?>> getSubscriptions() {
			// Список групп перезагружается целиком, подписок на курсоры нет. This runs off the UI
			// thread, so the groups are only read here; refresh() puts them into the list.
			loaded = TaxDictionary.getTaxGroups(false);
			Set<Cursor2<?>> result = new HashSet<>();
			return result;
		}

		@Override public void refresh() {
			// clear plus addAll keeps the list instance the adapter holds, and notifyDataSetChanged
			// redraws it.
			items.clear();
			items.addAll(loaded);
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
