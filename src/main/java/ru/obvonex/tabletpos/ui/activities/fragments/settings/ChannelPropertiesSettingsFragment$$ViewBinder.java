/*
 * Attaches the channel settings screen's list and add button to the fragment's fields when its
 * layout is bound, and clears them again on unbind. findRequiredView fails with the quoted field
 * name if the layout lacks either view.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class ChannelPropertiesSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.ChannelPropertiesSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = finder.castView(view, R.id.button_add, "field 'buttonAdd'");
  }

  /**
   * Only nulls the fields. The listeners the fragment set on these views stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.buttonAdd = null;
  }
}
