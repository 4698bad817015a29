/*
 * Connects the fragment's list and done-button fields to the views with ids list and button_done,
 * where findRequiredView fails if either view is missing from the layout; unbind clears both
 * fields so the fragment keeps no view references afterward.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisLinkCommodityFragment$$ViewBinder<T extends EgaisLinkCommodityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button_done, "field 'buttonDone'");
    target.buttonDone = finder.castView(view, R.id.button_done, "field 'buttonDone'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.buttonDone = null;
  }
}
