/*
 * Binds the four service buttons of AbstractServiceActivity to its fields through ButterKnife and
 * releases them again in unbind.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class AbstractServiceActivity$$ViewBinder<T extends AbstractServiceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so findRequiredView fails if the layout lacks any of the four ids. The
   * quoted text names the field in that error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_exchange, "field 'buttonExchange'");
    target.buttonExchange = finder.castView(view, R.id.button_exchange, "field 'buttonExchange'");
    view = finder.findRequiredView(source, R.id.button_database, "field 'buttonDatabase'");
    target.buttonDatabase = finder.castView(view, R.id.button_database, "field 'buttonDatabase'");
    view = finder.findRequiredView(source, R.id.button_licensing, "field 'buttonLicensing'");
    target.buttonLicensing = finder.castView(view, R.id.button_licensing, "field 'buttonLicensing'");
    view = finder.findRequiredView(source, R.id.button_feedback, "field 'buttonFeedback'");
    target.buttonFeedback = finder.castView(view, R.id.button_feedback, "field 'buttonFeedback'");
  }

  /**
   * Clears the same four fields so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.buttonExchange = null;
    target.buttonDatabase = null;
    target.buttonLicensing = null;
    target.buttonFeedback = null;
  }
}
