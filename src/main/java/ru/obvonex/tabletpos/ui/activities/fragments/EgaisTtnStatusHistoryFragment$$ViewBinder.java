/*
 * Binds the view with id list into the fragment's listView field through ButterKnife, which
 * reports a missing view as an error, and unbind sets the field back to null.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisTtnStatusHistoryFragment$$ViewBinder<T extends EgaisTtnStatusHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
