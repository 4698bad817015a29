/*
 * Connects the date picker, number and receiver fields of the outgoing-document info fragment to
 * the views with ids date_picker, edit_number and edit_receiver; findRequiredView fails when any
 * of them is missing from the layout.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisOutgoingDocumentInfoFragment$$ViewBinder<T extends EgaisOutgoingDocumentInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date_picker, "field 'datePickerText'");
    target.datePickerText = finder.castView(view, R.id.date_picker, "field 'datePickerText'");
    view = finder.findRequiredView(source, R.id.edit_number, "field 'editNumber'");
    target.editNumber = finder.castView(view, R.id.edit_number, "field 'editNumber'");
    view = finder.findRequiredView(source, R.id.edit_receiver, "field 'editReceiver'");
    target.editReceiver = finder.castView(view, R.id.edit_receiver, "field 'editReceiver'");
  }

  /**
   * The fragment's null checks in updateReceiverText and createDocumentParams rely on these fields
   * being nulled here to tell that the views are gone.
   */
  @Override public void unbind(T target) {
    target.datePickerText = null;
    target.editNumber = null;
    target.editReceiver = null;
  }
}
