/*
 * Settings screen that lists users (Item records from DictionaryRepository) with swipe-to-delete,
 * tap-to-edit and an add button. Tapping a user or the add button opens EditUserActivity.
 * createContent returns a cached UsersLoader, whose getSubscriptions queries the repository's
 * users and whose refresh gives that cursor to UserAdapter. Every action is refused with a message
 * while automatic exchange is on. Deletion is also refused for the signed-in user, and when
 * DictionaryRepository.hasItem returns false for the user.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditUserActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;

import org.apache.commons.lang3.BooleanUtils;

public class UsersSettingsFragment extends AbstractDataManagementFragment {
  private DataSourceAdapter<Item> adapter;

  @Bind(R.id.list) SwipeMenuListView listView;
  @Bind(R.id.button_add) FloatingActionButton buttonAdd;

  private ActivityCallbacks loader;

  public UsersSettingsFragment() {
    super(false);
  }

  @Override
  protected void loadData() {
    reload();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_settings_users;
  }

  @Override
  protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
    setupListView(inflater);
    releaseSources();
  }

  private void setupListView(LayoutInflater inflater) {
    SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Here the permission check runs before the menu index is examined.
        if (isEditingAllowed()) {
          switch (index) {
            case 0:
              confirmDelete(adapter.getItem(position));
              break;
          }
        }
        return false;
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEditingAllowed()) {
          Item user = adapter.getItem(position);

          Intent intent = new Intent(getActivity(), EditUserActivity.class);
          // Editing passes the user's id under "inUserId". The request code comes from
          // getRequestCode, so the result can be matched to EditUserActivity. The add button opens
          // the same activity without an id.
          intent.putExtra("inUserId", user.getId());
          startActivityForResult(intent, getRequestCode(EditUserActivity.class));
        }
      }
    });

    final View footer = inflater.inflate(R.layout.item_footer, listView, false);
    listView.addFooterView(footer, null, false);

    // Starts with no source; UsersLoader.refresh supplies the cursor later.
    adapter = new UserAdapter(getActivity(), null);

    listView.setAdapter(adapter);
  }

  private void releaseSources() {
    buttonAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isEditingAllowed()) {
          startActivity2(EditUserActivity.class);
        }
      }
    });
  }

  private boolean isEditingAllowed() {
    if (ExchangeController.isAutoExchangeEnabled()) {
      showMessage(R.string.editing_is_forbidden_use_back_office);
      return false;
    }
    return true;
  }

  private void confirmDelete(final Item item) {
    // A null item, such as a position without data, does nothing.
    if (item != null) {
      new YesNoDialog(getActivity(),
          R.string.users_settings_f_delete_confirmation,
          new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean aBoolean) {
              if (BooleanUtils.isTrue(aBoolean)) {
                // Ids are compared with equals, so a user cannot delete the account of the current
                // session.
                if (SessionManager.getInstance().getCurrent().getId().equals(item.getId())) {
                  showMessage(R.string.users_settings_f_current_user_delete_error);
                } else {
                  // hasItem(item) tells whether another user has profile 1 (administrator). Without
                  // one the last-administrator error is shown and the user is kept.
                  if (!DictionaryRepository.getInstance().hasItem(item)) {
                    showMessage(R.string.users_settings_f_last_administrator_delete_error);
                  } else {
                    DictionaryRepository.getInstance().removeItem(item.getId());
                    reload();
                  }
                }
              }
            }
          }).show();
    }
  }

  @Override
  public ActivityCallbacks createContent() {
    if (loader == null) loader = new UsersLoader();
    return loader;
  }

  @Override
  public boolean requiresHostListener() {
    return false;
  }

  /**
   * Reuses rows through a ViewHolder kept in the view's tag, so findViewById runs only when a row
   * is first inflated.
   */
  private static class UserAdapter extends DataSourceAdapter<Item> {
    private LayoutInflater inflater;

    public UserAdapter(Context context, Cursor2<Item> source) {
      super(source);

      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      UsersSettingsFragment.UserAdapter.ViewHolder tag;
      if (view == null) {
        view = inflater.inflate(R.layout.item_user, null);
        tag = new UsersSettingsFragment.UserAdapter.ViewHolder();
        tag.description = ((TextView) view.findViewById(R.id.user_description));
        tag.profile = ((TextView) view.findViewById(R.id.profile));
        view.setTag(tag);
      } else {
        tag = (UsersSettingsFragment.UserAdapter.ViewHolder) view.getTag();
      }

      Item user = getItem(position);
      // Row text is set only when getItem returns a user.
      if (user != null) {
        tag.description.setText(MoneyFormatter.formatCashierLabel(user.getName(),user.getCode(),null));
        tag.profile.setText(user.getProfile().getName());
      }

      return view;
    }

    private static class ViewHolder {
      TextView description;
      TextView profile;
    }
  }

  private class UsersLoader implements ActivityCallbacks {
    private Cursor2<Item> request;

    @Override
    public Set<Cursor2<?>> getSubscriptions() {
      Set<Cursor2<?>> pile = new HashSet<Cursor2<?>>();
      // The cursor stored here is what refresh later passes to the adapter.
      request = DictionaryRepository.getInstance().queryItems(false);
      pile.add(request);
      return pile;
    }

    @Override
    public void refresh() {
      if (adapter != null) adapter.setSource(request);
    }
  }
}
