/*
 * Binds UsersSettingsFragment's list and add button from the source by id. findRequiredView fails
 * with the quoted field description if either view is missing. unbind nulls both fields so the
 * fragment drops its view references.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import ru.obvonex.tabletpos.R;

public class UsersSettingsFragment$$ViewBinder<T extends UsersSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (SwipeMenuListView) finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = (FloatingActionButton) finder.castView(view, R.id.button_add, "field 'buttonAdd'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.buttonAdd = null;
  }
}
