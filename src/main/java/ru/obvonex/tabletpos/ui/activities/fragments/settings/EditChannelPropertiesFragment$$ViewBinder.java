/*
 * Binds the three EditText fields of EditChannelPropertiesFragment to the views with ids
 * edit_caption, edit_type and edit_directory found in source. Each findRequiredView fails when its
 * view is absent, naming the quoted field in the error. unbind clears the fields again.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EditChannelPropertiesFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.EditChannelPropertiesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_caption, "field 'editName'");
    target.editName = finder.castView(view, R.id.edit_caption, "field 'editName'");
    view = finder.findRequiredView(source, R.id.edit_type, "field 'editType'");
    target.editType = finder.castView(view, R.id.edit_type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.edit_directory, "field 'editDirectory'");
    target.editDirectory = finder.castView(view, R.id.edit_directory, "field 'editDirectory'");
  }

  /**
   * Nulls the same three fields, so the fragment holds no references to the released views.
   */
  @Override public void unbind(T target) {
    target.editName = null;
    target.editType = null;
    target.editDirectory = null;
  }
}
