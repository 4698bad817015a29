/*
 * Binds the list and button_add views to the fragment's listView and buttonAdd fields in bind and
 * sets both back to null in unbind, after which the fragment must not use them.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import ru.obvonex.tabletpos.R;

public class TaxGroupsSettingsFragment$$ViewBinder<T extends TaxGroupsSettingsFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // A missing id makes the lookup fail with an error naming the field.
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = finder.castView(view, R.id.button_add, "field 'buttonAdd'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.buttonAdd = null;
  }
}
