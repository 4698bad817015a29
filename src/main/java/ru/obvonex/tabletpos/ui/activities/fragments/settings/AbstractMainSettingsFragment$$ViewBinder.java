/*
 * Connects the ten widget fields of AbstractMainSettingsFragment to views found in a layout, and
 * later clears them. The fragment uses five switches, four two-line rows and one plain
 * LinearLayout. bind finds each id through ButterKnife's Finder, casts the view to the field's
 * type and stores it on the target. unbind sets the same fields back to null. The fragment may
 * touch these fields only after bind and before unbind.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class AbstractMainSettingsFragment$$ViewBinder<T extends AbstractMainSettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, and castView throws when the view's
   * class does not match the field. The quoted field name goes into that error message, so a
   * layout edit that drops or retypes one of these ids fails here rather than later.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_similars_barcodes, "field 'switchSimilarsBarcodes'");
    target.switchSimilarsBarcodes = finder.castView(view, R.id.switch_similars_barcodes, "field 'switchSimilarsBarcodes'");
    view = finder.findRequiredView(source, R.id.switch_negative_balance, "field 'switchNegativeBalance'");
    target.switchNegativeBalance = finder.castView(view, R.id.switch_negative_balance, "field 'switchNegativeBalance'");
    view = finder.findRequiredView(source, R.id.switch_cashless_payback_by_sum, "field 'switchCashlessPaybackBySum'");
    target.switchCashlessPaybackBySum = finder.castView(view, R.id.switch_cashless_payback_by_sum, "field 'switchCashlessPaybackBySum'");
    view = finder.findRequiredView(source, R.id.switch_disable_bluetooth, "field 'switchDisableBluetooth'");
    target.switchDisableBluetooth = finder.castView(view, R.id.switch_disable_bluetooth, "field 'switchDisableBluetooth'");
    view = finder.findRequiredView(source, R.id.switch_enable_log, "field 'switchEnableLog'");
    target.switchEnableLog = finder.castView(view, R.id.switch_enable_log, "field 'switchEnableLog'");
    view = finder.findRequiredView(source, R.id.documents_depth, "field 'documentsDepth'");
    target.documentsDepth = finder.castView(view, R.id.documents_depth, "field 'documentsDepth'");
    view = finder.findRequiredView(source, R.id.log_depth, "field 'logDepth'");
    target.logDepth = finder.castView(view, R.id.log_depth, "field 'logDepth'");
    view = finder.findRequiredView(source, R.id.screen_rotation, "field 'screenRotation'");
    target.screenRotation = finder.castView(view, R.id.screen_rotation, "field 'screenRotation'");
    view = finder.findRequiredView(source, R.id.external_service, "field 'externalService'");
    target.externalService = finder.castView(view, R.id.external_service, "field 'externalService'");
    // Unlike the other nine fields, screenOrientation is bound as a bare LinearLayout, because the
    // fragment only toggles its visibility.
    view = finder.findRequiredView(source, R.id.screen_orientation, "field 'screenOrientation'");
    target.screenOrientation = finder.castView(view, R.id.screen_orientation, "field 'screenOrientation'");
  }

  /**
   * Clears every field that bind set, so the fragment holds no view references after teardown.
   */
  @Override public void unbind(T target) {
    target.switchSimilarsBarcodes = null;
    target.switchNegativeBalance = null;
    target.switchCashlessPaybackBySum = null;
    target.switchDisableBluetooth = null;
    target.switchEnableLog = null;
    target.documentsDepth = null;
    target.logDepth = null;
    target.screenRotation = null;
    target.externalService = null;
    target.screenOrientation = null;
  }
}
