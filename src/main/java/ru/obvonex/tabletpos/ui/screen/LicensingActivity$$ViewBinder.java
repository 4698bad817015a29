/*
 * Assigns five LicensingActivity view fields from the inflated layout by resource id and clears
 * them again on unbind. Each lookup uses findRequiredView, so a missing id fails at bind time. The
 * quoted field name labels that failure. castView converts the found view to the field's declared
 * type.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class LicensingActivity$$ViewBinder<T extends LicensingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.textViewDeviceID = finder.castView((View) finder.findRequiredView(source, R.id.device_id, "field 'textViewDeviceID'"), R.id.device_id, "field 'textViewDeviceID'");
    target.buttonSave = finder.castView((View) finder.findRequiredView(source, R.id.button_save, "field 'buttonSave'"), R.id.button_save, "field 'buttonSave'");
    target.lv = finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'lv'"), R.id.list, "field 'lv'");
    target.buttonRequestLicense = finder.castView((View) finder.findRequiredView(source, R.id.button_request_license, "field 'buttonRequestLicense'"), R.id.button_request_license, "field 'buttonRequestLicense'");
    target.buttonRefresh = finder.castView((View) finder.findRequiredView(source, R.id.button_refresh_list, "field 'buttonRefresh'"), R.id.button_refresh_list, "field 'buttonRefresh'");
  }

  /**
   * Nulling the fields lets the activity stop referencing its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.textViewDeviceID = null;
    target.buttonSave = null;
    target.lv = null;
    target.buttonRequestLicense = null;
    target.buttonRefresh = null;
  }
}
