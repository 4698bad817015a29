/*
 * Binds the eight setting widgets of EgaisSettingsFragment to the views found in source: seven
 * TwoLineClickableTextSetting rows for alcohol control type, web address, FSRAR id, store INN,
 * KPP, name and address, and the SwitchButtonSetting for auto-linking EGAIS commodities. Each
 * findRequiredView fails when its view id is absent, naming the quoted field in the error, and
 * castView converts the view to the declared field type. unbind clears the same fields.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.EgaisSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alcohol_control_type, "field 'alcoholControlType'");
    target.alcoholControlType = finder.castView(view, R.id.alcohol_control_type, "field 'alcoholControlType'");
    view = finder.findRequiredView(source, R.id.edit_web_address, "field 'editWebAddress'");
    target.editWebAddress = finder.castView(view, R.id.edit_web_address, "field 'editWebAddress'");
    view = finder.findRequiredView(source, R.id.edit_fsrar_id, "field 'editFsrarId'");
    target.editFsrarId = finder.castView(view, R.id.edit_fsrar_id, "field 'editFsrarId'");
    view = finder.findRequiredView(source, R.id.edit_store_inn, "field 'editStoreInn'");
    target.editStoreInn = finder.castView(view, R.id.edit_store_inn, "field 'editStoreInn'");
    view = finder.findRequiredView(source, R.id.edit_store_kpp, "field 'editStoreKpp'");
    target.editStoreKpp = finder.castView(view, R.id.edit_store_kpp, "field 'editStoreKpp'");
    view = finder.findRequiredView(source, R.id.edit_store_name, "field 'editStoreName'");
    target.editStoreName = finder.castView(view, R.id.edit_store_name, "field 'editStoreName'");
    view = finder.findRequiredView(source, R.id.edit_store_address, "field 'editStoreAddress'");
    target.editStoreAddress = finder.castView(view, R.id.edit_store_address, "field 'editStoreAddress'");
    view = finder.findRequiredView(source, R.id.switch_auto_link_egais_commodity, "field 'switchButtonAutoLinkEgaisCommodity'");
    target.switchButtonAutoLinkEgaisCommodity = finder.castView(view, R.id.switch_auto_link_egais_commodity, "field 'switchButtonAutoLinkEgaisCommodity'");
  }

  /**
   * Nulls all eight fields, so the fragment keeps no references to the released views.
   */
  @Override public void unbind(T target) {
    target.alcoholControlType = null;
    target.editWebAddress = null;
    target.editFsrarId = null;
    target.editStoreInn = null;
    target.editStoreKpp = null;
    target.editStoreName = null;
    target.editStoreAddress = null;
    target.switchButtonAutoLinkEgaisCommodity = null;
  }
}
