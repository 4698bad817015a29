/*
 * Wires AlcoholOperationsActivity's four navigation buttons to the views with matching ids through
 * a ButterKnife ViewBinder. bind looks up each view and casts it into the target's field, and
 * unbind nulls the same fields so the activity keeps no view references afterwards.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class AlcoholOperationsActivity$$ViewBinder<T extends AlcoholOperationsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids makes binding fail with a
    // message naming the field.
    view = finder.findRequiredView(source, R.id.button_egais_documents, "field 'buttonEgaisDocuments'");
    target.buttonEgaisDocuments = finder.castView(view, R.id.button_egais_documents, "field 'buttonEgaisDocuments'");
    view = finder.findRequiredView(source, R.id.button_egais_catalogs, "field 'buttonEgaisCatalogs'");
    target.buttonEgaisCatalogs = finder.castView(view, R.id.button_egais_catalogs, "field 'buttonEgaisCatalogs'");
    view = finder.findRequiredView(source, R.id.button_open_tare, "field 'buttonOpenTare'");
    target.buttonOpenTare = finder.castView(view, R.id.button_open_tare, "field 'buttonOpenTare'");
    view = finder.findRequiredView(source, R.id.button_alcohol_report, "field 'buttonAlcoholReport'");
    target.buttonAlcoholReport = finder.castView(view, R.id.button_alcohol_report, "field 'buttonAlcoholReport'");
  }

  @Override public void unbind(T target) {
    target.buttonEgaisDocuments = null;
    target.buttonEgaisCatalogs = null;
    target.buttonOpenTare = null;
    target.buttonAlcoholReport = null;
  }
}
