/*
 * Binds the nine views the settings fragment uses and later releases them. bind looks each view up
 * by resource id in the given source and casts it to its field's type before storing it on the
 * target. unbind clears the same nine fields. bind must run before the fragment touches any of
 * these fields, and unbind leaves the fragment holding no views once its layout is gone.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class MSExchangeAccessSettingsFragment$$ViewBinder<T extends MSExchangeAccessSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The quoted field text is the description ButterKnife
    // puts in its error when a required view is missing or has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.layout_without_account, "field 'layoutWithoutAccount'");
    target.layoutWithoutAccount = finder.castView(view, R.id.layout_without_account, "field 'layoutWithoutAccount'");
    view = finder.findRequiredView(source, R.id.button_has_not_account, "field 'btnHasNotAccount'");
    target.btnHasNotAccount = finder.castView(view, R.id.button_has_not_account, "field 'btnHasNotAccount'");
    view = finder.findRequiredView(source, R.id.button_has_account, "field 'btnHasAccount'");
    target.btnHasAccount = finder.castView(view, R.id.button_has_account, "field 'btnHasAccount'");
    view = finder.findRequiredView(source, R.id.layout_with_account, "field 'layoutWithAccount'");
    target.layoutWithAccount = finder.castView(view, R.id.layout_with_account, "field 'layoutWithAccount'");
    view = finder.findRequiredView(source, R.id.login, "field 'editLogin'");
    target.editLogin = finder.castView(view, R.id.login, "field 'editLogin'");
    view = finder.findRequiredView(source, R.id.auth_key, "field 'editAuthKey'");
    target.editAuthKey = finder.castView(view, R.id.auth_key, "field 'editAuthKey'");
    view = finder.findRequiredView(source, R.id.point, "field 'editPoint'");
    target.editPoint = finder.castView(view, R.id.point, "field 'editPoint'");
    view = finder.findRequiredView(source, R.id.button_upload_commodities, "field 'btnUploadCommodities'");
    target.btnUploadCommodities = finder.castView(view, R.id.button_upload_commodities, "field 'btnUploadCommodities'");
    view = finder.findRequiredView(source, R.id.button_reset, "field 'btnReset'");
    target.btnReset = finder.castView(view, R.id.button_reset, "field 'btnReset'");
  }

  /**
   * Nulls every field that bind set, in the same order. It can write them directly because they
   * are package-private and this class is in the fragment's package.
   */
  @Override
  public void unbind(T target) {
    target.layoutWithoutAccount = null;
    target.btnHasNotAccount = null;
    target.btnHasAccount = null;
    target.layoutWithAccount = null;
    target.editLogin = null;
    target.editAuthKey = null;
    target.editPoint = null;
    target.btnUploadCommodities = null;
    target.btnReset = null;
  }
}
