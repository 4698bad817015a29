/*
 * Binds the five discount rows of the discounts settings screen to the fragment's fields. It also
 * routes clicks on the YClients access button to openYClientsAccessActivity. findRequiredView
 * fails with the quoted member name if a view is missing, so the layout must contain all six ids.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.obvonex.tabletpos.R;

public class DiscountsSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.DiscountsSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.max_position_discount, "field 'maxPositionDiscount'");
    target.maxPositionDiscount = finder.castView(view, R.id.max_position_discount, "field 'maxPositionDiscount'");
    view = finder.findRequiredView(source, R.id.max_total_discount, "field 'maxTotalDiscount'");
    target.maxTotalDiscount = finder.castView(view, R.id.max_total_discount, "field 'maxTotalDiscount'");
    view = finder.findRequiredView(source, R.id.group1_discount, "field 'group1Discount'");
    target.group1Discount = finder.castView(view, R.id.group1_discount, "field 'group1Discount'");
    view = finder.findRequiredView(source, R.id.group2_discount, "field 'group2Discount'");
    target.group2Discount = finder.castView(view, R.id.group2_discount, "field 'group2Discount'");
    view = finder.findRequiredView(source, R.id.group3_discount, "field 'group3Discount'");
    target.group3Discount = finder.castView(view, R.id.group3_discount, "field 'group3Discount'");
    view = finder.findRequiredView(source, R.id.button_yclients_access, "method 'openYClientsAccessActivity'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled. This keeps a double tap from starting the access screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openYClientsAccessActivity();
      }
    });
  }

  /**
   * Only the five fields are cleared. The button's click listener is left on the view.
   */
  @Override public void unbind(T target) {
    target.maxPositionDiscount = null;
    target.maxTotalDiscount = null;
    target.group1Discount = null;
    target.group2Discount = null;
    target.group3Discount = null;
  }
}
