/*
 * Binds the four views that TaxRatesSettingsFragment uses to its package-private fields, and
 * clears those fields again. bind looks up each id in the source with findRequiredView, which
 * fails with the quoted field description when the view is missing. It then casts the view to the
 * field's type with castView. unbind nulls the same four fields, so the fragment keeps no view
 * references once it is unbound.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;

public class TaxRatesSettingsFragment$$ViewBinder<T extends TaxRatesSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (SwipeMenuListView) finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = (FloatingActionButton) finder.castView(view, R.id.button_add, "field 'buttonAdd'");
    view = finder.findRequiredView(source, R.id.edit_free_price_position_tax_number, "field 'freePriceTaxNumber'");
    target.freePriceTaxNumber = (MaterialEditTextWithRightButton) finder.castView(view, R.id.edit_free_price_position_tax_number, "field 'freePriceTaxNumber'");
    view = finder.findRequiredView(source, R.id.tax_main_settings, "field 'taxMainSettingLayout'");
    target.taxMainSettingLayout = (ViewGroup) finder.castView(view, R.id.tax_main_settings, "field 'taxMainSettingLayout'");
  }

  /**
   * unbind must null every field that bind sets. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.buttonAdd = null;
    target.freePriceTaxNumber = null;
    target.taxMainSettingLayout = null;
  }
}
