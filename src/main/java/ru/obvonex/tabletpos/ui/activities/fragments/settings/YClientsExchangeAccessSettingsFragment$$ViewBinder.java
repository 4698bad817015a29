/*
 * Connects a YClientsExchangeAccessSettingsFragment to its inflated layout through the ButterKnife
 * Finder. bind looks up each required view by id, casts it into the matching field, and attaches
 * debounced click listeners that call setAccount or showRegisterDialog on the two account buttons.
 * unbind later clears the eight view fields so the fragment stops holding those views.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class YClientsExchangeAccessSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.YClientsExchangeAccessSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field description when the id is not in the layout,
    // so every id bound here must exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.layout_without_account, "field 'layoutWithoutAccount'");
    target.layoutWithoutAccount = finder.castView(view, R.id.layout_without_account, "field 'layoutWithoutAccount'");
    view = finder.findRequiredView(source, R.id.layout_with_account, "field 'layoutWithAccount'");
    target.layoutWithAccount = finder.castView(view, R.id.layout_with_account, "field 'layoutWithAccount'");
    view = finder.findRequiredView(source, R.id.login, "field 'editLogin'");
    target.editLogin = finder.castView(view, R.id.login, "field 'editLogin'");
    view = finder.findRequiredView(source, R.id.button_reset, "field 'btnReset'");
    target.btnReset = finder.castView(view, R.id.button_reset, "field 'btnReset'");
    view = finder.findRequiredView(source, R.id.company, "field 'editCompany'");
    target.editCompany = finder.castView(view, R.id.company, "field 'editCompany'");
    view = finder.findRequiredView(source, R.id.storage, "field 'editStorage'");
    target.editStorage = finder.castView(view, R.id.storage, "field 'editStorage'");
    view = finder.findRequiredView(source, R.id.accounts, "field 'editAccounts'");
    target.editAccounts = finder.castView(view, R.id.accounts, "field 'editAccounts'");
    view = finder.findRequiredView(source, R.id.button_upload_commodities, "field 'btnUploadCommodities'");
    target.btnUploadCommodities = finder.castView(view, R.id.button_upload_commodities, "field 'btnUploadCommodities'");
    view = finder.findRequiredView(source, R.id.button_has_account, "method 'setAccount'");
    // The debouncing listener ignores a click that comes while an earlier click is still pending,
    // so a quick double tap opens only one login dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.setAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.button_has_not_account, "method 'showRegisterDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.showRegisterDialog();
      }
    });
  }

  /**
   * Only the field references are cleared; the two click listeners stay attached to their views
   * because no field holds them.
   */
  @Override public void unbind(T target) {
    target.layoutWithoutAccount = null;
    target.layoutWithAccount = null;
    target.editLogin = null;
    target.btnReset = null;
    target.editCompany = null;
    target.editStorage = null;
    target.editAccounts = null;
    target.btnUploadCommodities = null;
  }
}
