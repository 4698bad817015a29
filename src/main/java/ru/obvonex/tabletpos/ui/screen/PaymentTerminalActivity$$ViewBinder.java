/*
 * Puts the close-session button of PaymentTerminalActivity into its field when the activity is
 * bound and clears the field on unbind. If the id is missing or the view is not a Button, an error
 * names the field.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class PaymentTerminalActivity$$ViewBinder<T extends PaymentTerminalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.button_close_session, "field 'buttonCloseSession'");
    target.buttonCloseSession = (Button) finder.castView(view, R.id.button_close_session, "field 'buttonCloseSession'");
  }

  @Override public void unbind(T target) {
    target.buttonCloseSession = null;
  }
}
