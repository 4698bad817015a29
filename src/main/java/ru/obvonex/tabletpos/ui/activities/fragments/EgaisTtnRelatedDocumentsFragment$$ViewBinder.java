/*
 * Binds the fragment's listView field to the required list view with id list when bind is called,
 * and sets the field back to null in unbind.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisTtnRelatedDocumentsFragment$$ViewBinder<T extends EgaisTtnRelatedDocumentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
