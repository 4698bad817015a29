/*
 * Attaches the sixteen widgets of the exchange settings layout to the matching fields of the
 * fragment and later detaches them. bind looks up each view by resource id in source, casts it to
 * the field's declared type and assigns it. unbind sets the same sixteen fields back to null. The
 * fragment can read these fields only between a bind and the next unbind; outside that window they
 * are null.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

/**
 * The type parameter is bounded by the fragment class so both methods can assign its
 * package-private fields directly, and subclasses of the fragment can reuse the same binder.
 */
public class AbstractASTUExchangeSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.AbstractASTUExchangeSettingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each line pairs one resource id with one field, matching the fragment's @Bind
        // annotations. findRequiredView fails if the id is absent from the inflated view, and
        // castView fails if the view is of another class. In both cases the "field '...'" label
        // names the field in the error message.
        target.editUnitNumber = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_unit_number, "field 'editUnitNumber'"), R.id.edit_unit_number, "field 'editUnitNumber'");
        target.editPosNumber = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_pos_number, "field 'editPosNumber'"), R.id.edit_pos_number, "field 'editPosNumber'");
        target.editExchangeDateFormat = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_exchange_date_format, "field 'editExchangeDateFormat'"), R.id.edit_exchange_date_format, "field 'editExchangeDateFormat'");
        target.editExchangeDecimalFormat = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_exchange_decimal_format, "field 'editExchangeDecimalFormat'"), R.id.edit_exchange_decimal_format, "field 'editExchangeDecimalFormat'");
        target.editExportData = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_export_data, "field 'editExportData'"), R.id.edit_export_data, "field 'editExportData'");
        target.editExportChannel = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_export_channel, "field 'editExportChannel'"), R.id.edit_export_channel, "field 'editExportChannel'");
        target.editExportFile = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_export_file, "field 'editExportFile'"), R.id.edit_export_file, "field 'editExportFile'");
        // The two zip rows are SwitchButtonSetting rather than TwoLineClickableTextSetting, so the
        // cast type differs from the rows around them; changing a widget class in the layout
        // requires the matching change here and in the field type.
        target.switchExportZip = (ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.switch_export_zip, "field 'switchExportZip'"), R.id.switch_export_zip, "field 'switchExportZip'");
        target.editImportChannel = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_import_channel, "field 'editImportChannel'"), R.id.edit_import_channel, "field 'editImportChannel'");
        target.editImportFile = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_import_file, "field 'editImportFile'"), R.id.edit_import_file, "field 'editImportFile'");
        target.switchImportZip = (ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.switch_import_zip, "field 'switchImportZip'"), R.id.switch_import_zip, "field 'switchImportZip'");
        target.editPeriod = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_period, "field 'editPeriod'"), R.id.edit_period, "field 'editPeriod'");
        target.editExportRange = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_export_range, "field 'editExportRange'"), R.id.edit_export_range, "field 'editExportRange'");
        target.editExportFileFlagName = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_export_file_flag_name, "field 'editExportFileFlagName'"), R.id.edit_export_file_flag_name, "field 'editExportFileFlagName'");
        target.editImportFileFlagName = (ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting) finder.castView((android.view.View) finder.findRequiredView(source, R.id.edit_import_file_flag_name, "field 'editImportFileFlagName'"), R.id.edit_import_file_flag_name, "field 'editImportFileFlagName'");
        // The only binding to a plain LinearLayout; the fragment's subclasses receive it through
        // the inherited field.
        target.layoutAutomaticExchange = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, R.id.layout_automatic_exchange, "field 'layoutAutomaticExchange'"), R.id.layout_automatic_exchange, "field 'layoutAutomaticExchange'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field bound above means the fragment holds no reference to a view
        // hierarchy that has been torn down. A field added to bind needs a matching null
        // assignment here.
        target.editUnitNumber = null;
        target.editPosNumber = null;
        target.editExchangeDateFormat = null;
        target.editExchangeDecimalFormat = null;
        target.editExportData = null;
        target.editExportChannel = null;
        target.editExportFile = null;
        target.switchExportZip = null;
        target.editImportChannel = null;
        target.editImportFile = null;
        target.switchImportZip = null;
        target.editPeriod = null;
        target.editExportRange = null;
        target.editExportFileFlagName = null;
        target.editImportFileFlagName = null;
        target.layoutAutomaticExchange = null;
    }
}
