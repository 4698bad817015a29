/*
 * Connects BarcodeTemplatesSettingsFragment's list view and floating add button to their layout
 * ids. bind looks up each view and throws if it is missing or of the wrong type. unbind sets both
 * fields back to null, so the fragment must not use them after that.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import ru.obvonex.tabletpos.R;

public class BarcodeTemplatesSettingsFragment$$ViewBinder<T extends BarcodeTemplatesSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = finder.castView(view, R.id.button_add, "field 'buttonAdd'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.buttonAdd = null;
  }
}
