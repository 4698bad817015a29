/*
 * Connects the hardware settings fragment's twenty widget fields to the views of an inflated
 * layout through ButterKnife, and later disconnects them. bind looks up each view by its resource
 * id in the source, casts it to the field's declared type and stores it on the target; unbind sets
 * the same fields back to null. bind must run before the fragment uses any of these fields, and
 * after unbind they are null again, so the two calls mark the span in which the fragment's
 * listeners and refresh code may touch them.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type parameter lets one binder serve AbstractHardwareSettingsFragment and any subclass of
 * it; the fields are written directly, which works because the binder is in the fragment's package
 * and the fields have package access.
 */
public class AbstractHardwareSettingsFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.settings.AbstractHardwareSettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder hides what source is, so these lookups do not depend on how the layout was
   * inflated. Every lookup is required: ButterKnife throws when an id is absent, so a layout
   * lacking any of these views fails here rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the target field and only shows up in the error raised when the
    // view cannot be found or cast.
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_settings, "field 'fprintSettings'");
    // castView casts to the field's declared type, a ViewGroup for the two section containers and
    // a setting widget for the rest, so a layout that puts a different widget class under this id
    // fails at this point.
    target.fprintSettings = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_settings, "field 'fprintSettings'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.network_scanner_settings, "field 'networkScannerSettings'");
    target.networkScannerSettings = finder.castView(view, ru.obvonex.tabletpos.R.id.network_scanner_settings, "field 'networkScannerSettings'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_usage_type, "field 'fprintUsageType'");
    target.fprintUsageType = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_usage_type, "field 'fprintUsageType'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_model, "field 'fprintModel'");
    target.fprintModel = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_model, "field 'fprintModel'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_bluetooth_device, "field 'fprintBluetoothDevice'");
    target.fprintBluetoothDevice = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_bluetooth_device, "field 'fprintBluetoothDevice'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_wifi_address, "field 'fprintWiFiAddress'");
    target.fprintWiFiAddress = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_wifi_address, "field 'fprintWiFiAddress'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.fprint_remote_driver_address, "field 'fprintRemoteDriverAddress'");
    target.fprintRemoteDriverAddress = finder.castView(view, ru.obvonex.tabletpos.R.id.fprint_remote_driver_address, "field 'fprintRemoteDriverAddress'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_model, "field 'paymentTerminalModel'");
    target.paymentTerminalModel = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_model, "field 'paymentTerminalModel'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_protocol_type, "field 'paymentTerminalProtocolType'");
    target.paymentTerminalProtocolType = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_protocol_type, "field 'paymentTerminalProtocolType'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_device, "field 'paymentTerminalDevice'");
    target.paymentTerminalDevice = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_device, "field 'paymentTerminalDevice'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_address, "field 'paymentTerminalAddress'");
    target.paymentTerminalAddress = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_address, "field 'paymentTerminalAddress'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_connection_type, "field 'paymentTerminalConnectionType'");
    target.paymentTerminalConnectionType = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_connection_type, "field 'paymentTerminalConnectionType'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.payment_terminal_slip_count, "field 'paymentTerminalSlipCount'");
    target.paymentTerminalSlipCount = finder.castView(view, ru.obvonex.tabletpos.R.id.payment_terminal_slip_count, "field 'paymentTerminalSlipCount'");
    // The switch rows go through the same find-then-cast pair as the clickable rows; only the cast
    // target differs, SwitchButtonSetting instead of a text setting.
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.switch_enable_bluetooth_barcode_scanner, "field 'switchEnableBluetoothBarcodeScanner'");
    target.switchEnableBluetoothBarcodeScanner = finder.castView(view, ru.obvonex.tabletpos.R.id.switch_enable_bluetooth_barcode_scanner, "field 'switchEnableBluetoothBarcodeScanner'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.bluetooth_barcode_scanner_device, "field 'bluetoothBarcodeScannerDevice'");
    target.bluetoothBarcodeScannerDevice = finder.castView(view, ru.obvonex.tabletpos.R.id.bluetooth_barcode_scanner_device, "field 'bluetoothBarcodeScannerDevice'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.switch_enable_tcp_barcode_scanner, "field 'switchEnableTcpBarcodeScanner'");
    target.switchEnableTcpBarcodeScanner = finder.castView(view, ru.obvonex.tabletpos.R.id.switch_enable_tcp_barcode_scanner, "field 'switchEnableTcpBarcodeScanner'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.tcp_barcode_scanner_address, "field 'tcpBarcodeScannerAddress'");
    target.tcpBarcodeScannerAddress = finder.castView(view, ru.obvonex.tabletpos.R.id.tcp_barcode_scanner_address, "field 'tcpBarcodeScannerAddress'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.price_printer_usage_type, "field 'pricePrinterUsageType'");
    target.pricePrinterUsageType = finder.castView(view, ru.obvonex.tabletpos.R.id.price_printer_usage_type, "field 'pricePrinterUsageType'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.price_printer_bluetooth_device, "field 'pricePrinterBluetoothDevice'");
    target.pricePrinterBluetoothDevice = finder.castView(view, ru.obvonex.tabletpos.R.id.price_printer_bluetooth_device, "field 'pricePrinterBluetoothDevice'");
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.price_printer_paper_size, "field 'pricePrinterPaperSize'");
    target.pricePrinterPaperSize = finder.castView(view, ru.obvonex.tabletpos.R.id.price_printer_paper_size, "field 'pricePrinterPaperSize'");
  }

  /**
   * Clears every field bind assigned, in the same order, so the fragment stops holding views of a
   * layout it no longer shows; code that reads these fields after this call gets null.
   */
  @Override public void unbind(T target) {
    target.fprintSettings = null;
    target.networkScannerSettings = null;
    target.fprintUsageType = null;
    target.fprintModel = null;
    target.fprintBluetoothDevice = null;
    target.fprintWiFiAddress = null;
    target.fprintRemoteDriverAddress = null;
    target.paymentTerminalModel = null;
    target.paymentTerminalProtocolType = null;
    target.paymentTerminalDevice = null;
    target.paymentTerminalAddress = null;
    target.paymentTerminalConnectionType = null;
    target.paymentTerminalSlipCount = null;
    target.switchEnableBluetoothBarcodeScanner = null;
    target.bluetoothBarcodeScannerDevice = null;
    target.switchEnableTcpBarcodeScanner = null;
    target.tcpBarcodeScannerAddress = null;
    target.pricePrinterUsageType = null;
    target.pricePrinterBluetoothDevice = null;
    target.pricePrinterPaperSize = null;
  }
}
