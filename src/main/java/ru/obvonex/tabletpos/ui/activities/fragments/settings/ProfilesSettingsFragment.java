/*
 * Lists the profiles (TransactionGroup rows) with add, edit and swipe-to-delete actions.
 * ProfilesDataSource queries the groups in getSubscriptions and hands that cursor to the adapter
 * in refresh, so getSubscriptions must run before refresh can fill the list. loadData and a
 * successful delete both go through reload. Ids 1 and 2 cannot be deleted, and id 1 cannot be
 * edited either.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditProfileActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;

import org.apache.commons.lang3.BooleanUtils;

public class ProfilesSettingsFragment extends AbstractDataManagementFragment {

	private ActivityCallbacks dataSource;
	private DataSourceAdapter<TransactionGroup> adapter;
	@Bind(R.id.list) SwipeMenuListView listView;
	@Bind(R.id.button_add) FloatingActionButton buttonAdd;

	public ProfilesSettingsFragment() { super(false); }

	@Override protected void loadData() { reload(); }
	@Override protected int getLayoutId() { return R.layout.fragment_settings_profiles; }

	@Override protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
		setupList(inflater);
		setupAddButton();
	}

	private void setupList(LayoutInflater inflater) {

		SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(int pos, SwipeMenu menu, int i) {
				// первый пункт меню — удаление
				if (i == 0) {
					deleteProfile(adapter.getItem(pos));
				}
				// Returning false lets the swipe menu close after the tap.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				TransactionGroup item = adapter.getItem(position);
				// Only id 1 is blocked here; id 2 may still be edited, although deleteProfile
				// refuses to remove it.
				if (item.getId().equals(1L)/*admin*/) {
					showMessage(R.string.profile_settings_f_impossible_edit_admin);
				} else {
					Intent intent = new Intent(getActivity(), EditProfileActivity.class);
					// The id travels under the key extra_inProfileId, so the receiving activity
					// must read that exact string.
					intent.putExtra("extra_inProfileId", item.getId());
					startActivityForResult(intent, getRequestCode(EditProfileActivity.class));
				}
			}
		});

		// The footer is added as non-selectable and before setAdapter, which older Android
		// versions require for footer views. With no header, list positions still match adapter
		// positions for getItem.
		View footer = inflater.inflate(R.layout.item_footer, listView, false);
		listView.addFooterView(footer, null, false);

		// Starts with no source; ProfilesDataSource.refresh supplies the cursor later.
		adapter = new TextDataAdapter<>(null);
		listView.setAdapter(adapter);
	}

	private void setupAddButton() {
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				startActivity2(EditProfileActivity.class);
			}
		});
	}

	private void deleteProfile(final TransactionGroup group) {
		if (group == null) return;
		if (group.getId().equals(1L)) {
			showMessage(R.string.profile_settings_f_impossible_delete_admin);
		} else if (group.getId().equals(2L)) {
			showMessage(R.string.profile_settings_f_impossible_delete_cashier);
		} else {
			new YesNoDialog(getActivity(), R.string.profile_settings_f_delete_confirmation,
				new YesNoDialog.ResultCallback() {
					@Override public void onResult(Boolean result) {
						// BooleanUtils.isTrue treats a null result like No, so only an explicit
						// Yes goes on.
						if (BooleanUtils.isTrue(result)) {
							// Deletion is refused while getItemsByPrice still returns items for
							// this group id. Only an empty result lets removeGroup run, followed
							// by reload to redraw the list.
							if (!DictionaryRepository.getInstance().getItemsByPrice(group.getId()).isEmpty()) {
								showMessage(R.string.profile_settings_f_delete_error);
							} else {
								DictionaryRepository.getInstance().removeGroup(group.getId());
								reload();
							}
						}
					}
				}).show();
		}
	}

	@Override public ActivityCallbacks createContent() {
		// Created once and reused, so later calls return the same data source and its stored
		// query.
		if (dataSource == null) {
			dataSource = new ProfilesDataSource();
		}
		return dataSource;
	}

	@Override public boolean requiresHostListener() { return false; }

	private class ProfilesDataSource implements ActivityCallbacks {

		private Cursor2<TransactionGroup> query;

		@Override public Set<Cursor2<?>> getSubscriptions() {
			Set<Cursor2<?>> result = new HashSet<>();
			// A fresh query is made on every call and kept in query, which refresh then passes to
			// the adapter; the returned set holds just this one cursor.
			query = DictionaryRepository.getInstance().queryGroups();
			result.add(query);
			return result;
		}

		@Override public void refresh() {
			// Does nothing until setupList has created the adapter.
			if (adapter != null) adapter.setSource(query);
		}
	}
}
