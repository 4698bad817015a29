/*
 * Binds the six views DocumentsJournalActivity uses to their layout ids in the ButterKnife
 * ViewBinder form: the filter drawer, the type field, the apply and clear buttons, the header text
 * and the document list. unbind sets them to null again.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class DocumentsJournalActivity$$ViewBinder<T extends DocumentsJournalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Any id missing from the source makes findRequiredView fail with the quoted field
    // description, so all six must be present.
    view = finder.findRequiredView(source, R.id.filter_drawer, "field 'filterDrawer'");
    target.filterDrawer = finder.castView(view, R.id.filter_drawer, "field 'filterDrawer'");
    view = finder.findRequiredView(source, R.id.edit_type, "field 'editType'");
    target.editType = finder.castView(view, R.id.edit_type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.button_apply, "field 'buttonApply'");
    target.buttonApply = finder.castView(view, R.id.button_apply, "field 'buttonApply'");
    view = finder.findRequiredView(source, R.id.head_text, "field 'headText'");
    target.headText = finder.castView(view, R.id.head_text, "field 'headText'");
    // The list field is bound to the generic id list, not to an id named after the field.
    view = finder.findRequiredView(source, R.id.list, "field 'listData'");
    target.listData = finder.castView(view, R.id.list, "field 'listData'");
    view = finder.findRequiredView(source, R.id.button_clear, "field 'buttonClear'");
    target.buttonClear = finder.castView(view, R.id.button_clear, "field 'buttonClear'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields releases the activity's hold on the views.
    target.filterDrawer = null;
    target.editType = null;
    target.buttonApply = null;
    target.headText = null;
    target.listData = null;
    target.buttonClear = null;
  }
}
