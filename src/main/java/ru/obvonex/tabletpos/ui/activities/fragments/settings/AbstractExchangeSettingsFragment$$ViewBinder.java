/*
 * Binds the three exchange settings widgets for ButterKnife. bind finds each required view by id
 * in the source, casts it to TwoLineClickableTextSetting or SwitchButtonSetting and stores it on
 * the target. unbind nulls the same fields.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class AbstractExchangeSettingsFragment$$ViewBinder<T extends AbstractExchangeSettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id, or a view of another class, makes the required lookup or the cast throw with the
   * field named in the quoted description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_exchange_system_type, "field 'editExchangeSystem'");
    target.editExchangeSystem = (TwoLineClickableTextSetting) finder.castView(view, R.id.edit_exchange_system_type, "field 'editExchangeSystem'");
    view = finder.findRequiredView(source, R.id.edit_exchange_settings, "field 'editExchangeSettings'");
    target.editExchangeSettings = (TwoLineClickableTextSetting) finder.castView(view, R.id.edit_exchange_settings, "field 'editExchangeSettings'");
    view = finder.findRequiredView(source, R.id.switch_enable_autoexchange, "field 'switchEnableAutoexchange'");
    target.switchEnableAutoexchange = (SwitchButtonSetting) finder.castView(view, R.id.switch_enable_autoexchange, "field 'switchEnableAutoexchange'");
  }

  /**
   * Must clear exactly the fields that bind sets, so no widget stays referenced from the fragment.
   */
  @Override public void unbind(T target) {
    target.editExchangeSystem = null;
    target.editExchangeSettings = null;
    target.switchEnableAutoexchange = null;
  }
}
