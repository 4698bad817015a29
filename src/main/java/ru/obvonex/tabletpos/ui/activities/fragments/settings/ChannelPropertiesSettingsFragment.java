/*
 * Lists the data-exchange channels and lets the user open, add or delete them. ChannelLoaders
 * opens a channel cursor as a subscription, and refresh hands that cursor to the list adapter. The
 * adapter starts empty in initList and is filled only through that refresh. Tapping a row opens
 * EditChannelPropertiesActivity with the channel id. The add button opens the same activity
 * without an id. Swiping offers a delete, which is refused while ExchangeUtils reports the channel
 * as in use and otherwise requires a yes from a dialog.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Intent;
import android.content.res.Resources;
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
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditChannelPropertiesActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Фрагмент настроек каналов обмена данными.
 */
public class ChannelPropertiesSettingsFragment extends AbstractDataManagementFragment {
	@Bind(R.id.list)
	SwipeMenuListView listView;

	@Bind(R.id.button_add)
	FloatingActionButton buttonAdd;

	private DataSourceAdapter<AbstractChannel> adapter;
	private String deleteConfirmation;
	private String deleteError;

	private ActivityCallbacks loaders;

	public ChannelPropertiesSettingsFragment() {
		super(false);
	}

	@Override
	protected void loadData() {
		reload();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings_channels;
	}

	@Override
	protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
		initList(inflater);
		setupAddButton();
	}

	private void initList(LayoutInflater inflater) {
		SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only the first swipe-menu button (index 0) deletes. Any other index is ignored.
				if (index == 0) confirmDelete((AbstractChannel) adapter.getItem(position));
				// In SwipeMenuListView, returning false closes the swipe menu after the click.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractChannel channel = (AbstractChannel) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), EditChannelPropertiesActivity.class);
				// The edit activity receives only the channel id under this key, not the channel
				// object, and starts for a result under the request code for its class.
				intent.putExtra("IN_CHANNEL_PROPERTIES_ID", channel.getId());
				startActivityForResult(intent, getRequestCode(EditChannelPropertiesActivity.class));
			}
		});
		View footer = inflater.inflate(R.layout.item_footer, listView, false);
		// Passing isSelectable false keeps the footer from being clickable, so onItemClick is not
		// reached for it and the cast to AbstractChannel never sees the footer. The footer is
		// added before setAdapter, which older Android versions require.
		listView.addFooterView(footer, null, false);
		// The adapter starts with a null source and shows nothing until ChannelLoaders.refresh
		// supplies the cursor.
		adapter = new TextDataAdapter<>(null);
		listView.setAdapter(adapter);

	}

	private void setupAddButton() {
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity2(EditChannelPropertiesActivity.class);
			}
		});
	}

	@Override
	protected void prepareView() {
		Resources resources = getResources();
		// Both texts are cached here so confirmDelete does not look them up on every swipe.
		deleteConfirmation = resources.getString(R.string.channel_properties_settings_f_delete_confirmation);
		deleteError = resources.getString(R.string.channel_properties_settings_f_delete_error);
	}

	private void confirmDelete(final AbstractChannel channel) {
		if (channel != null) {
			final boolean used = ExchangeUtils.isChannelUsed(channel.getId());

			// A channel still in use only gets the error message, and no confirmation dialog is
			// shown.
			if (used)
				showMessage(deleteError);
			else {
				YesNoDialog.ResultCallback confirmation = new YesNoDialog.ResultCallback() {
					@Override
					public void onResult(Boolean yes) {
						// isTrue treats a null answer like "no", so only an explicit yes deletes
						// the channel and reloads the list.
						if (BooleanUtils.isTrue(yes)) {
							ExchangeUtils.deleteChannel(channel);
							reload();
						}
					}
				};
				YesNoDialog dialog = new YesNoDialog(getActivity(), deleteConfirmation, confirmation);
				dialog.show();
			}
		}
	}

	@Override
	public ActivityCallbacks createContent() {
		// One ChannelLoaders is created lazily and then returned on every call, so its loader
		// field persists between calls.
		if (loaders == null) loaders = new ChannelLoaders();
		return loaders;
	}

	private class ChannelLoaders implements ActivityCallbacks {
		private Cursor2<AbstractChannel> loader;

		@Override
		public Set<Cursor2<?>> getSubscriptions() {
			Set<Cursor2<?>> subscriptions = new HashSet<>();
			// Each call opens a fresh cursor and replaces the stored one, which is the cursor that
			// refresh later hands to the adapter.
			loader = ExchangeUtils.openChannelCursor();
			subscriptions.add(loader);
			return subscriptions;
		}

		@Override
		public void refresh() {
			// The null check covers a refresh that arrives before initList has created the
			// adapter.
			if (adapter != null) adapter.setSource(loader);
		}
	}

	@Override
	public boolean requiresHostListener() {
		return false;
	}
}
