/*
 * Binds the views of AbstractEditReceiptFragment's layout to its fields through ButterKnife and
 * releases them again. bind looks up each id in source and assigns it, casting where the field has
 * a specific widget type, and unbind sets the same seven fields back to null. Both methods have to
 * cover the same fields for the target to release every view.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.ScalableFloatingActionButton;

public class AbstractEditReceiptFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditReceiptFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id fails with the quoted field description. The three
   * empty-state views are plain View fields and are assigned without a cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.button_add_position, "field 'buttonAddPosition'");
    target.buttonAddPosition = finder.castView(view, R.id.button_add_position, "field 'buttonAddPosition'");
    view = finder.findRequiredView(source, R.id.button_add_free_position, "field 'buttonAddFreePosition'");
    target.buttonAddFreePosition = finder.castView(view, R.id.button_add_free_position, "field 'buttonAddFreePosition'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.old_program_notification, "field 'oldProgramNotification'");
    target.oldProgramNotification = view;
    view = finder.findRequiredView(source, R.id.search_item_image, "field 'imageView'");
    target.imageView = view;
    view = finder.findRequiredView(source, R.id.search_item_text, "field 'textView'");
    target.textView = view;
  }

  /**
   * Nulling the fields keeps the fragment from holding the old view hierarchy after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.buttonAddPosition = null;
    target.buttonAddFreePosition = null;
    target.listView = null;
    target.oldProgramNotification = null;
    target.imageView = null;
    target.textView = null;
  }
}
