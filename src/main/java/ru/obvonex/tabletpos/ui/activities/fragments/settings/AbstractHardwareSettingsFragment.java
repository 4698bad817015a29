/*
 * Shows the device settings screen for the fiscal printer, payment terminal, barcode scanners and
 * price printer, and writes user choices into the shared AppSettings singleton. Each row opens a
 * picker or input dialog; its callback stores the value, calls refreshSettings to redraw every
 * row's text and visibility from AppSettings, then asks the session manager to apply the change,
 * through updateSettings, a scanner restart task or a price printer reload. Fiscal printer
 * connection changes instead go through testConnection, which runs on the activity's operation
 * controller, keeps the settings only if the device answers, and offers a retry on failure.
 * Subclasses decide which sections appear and which models and usage types are offered.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Bind;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.device.printer.PaperSize;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.engine.fiscal.connection.BluetoothConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.ConnectionType;
import ru.obvonex.tabletpos.engine.fiscal.connection.RemoteConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.UsbConnection;
import ru.obvonex.tabletpos.engine.fiscal.connection.WifiConnection;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.payment.PaymentConnectionType;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.payment.PaymentProtocol;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.BluetoothDevicePicker;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.settings.OneLineClickableTextSetting;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Abstract because the set of available devices depends on the concrete screen: the four abstract
 * methods control section visibility and the choices in the usage type and payment model pickers.
 */
public abstract class AbstractHardwareSettingsFragment extends BaseFragment {

	/**
	 * Filled in by the ButterKnife binder from the layout returned by getLayoutId; every field is
	 * null until binding has run, so only methods called after binding may use them.
	 */
	@Bind(R.id.fprint_settings) ViewGroup fprintSettings;
	@Bind(R.id.network_scanner_settings) ViewGroup networkScannerSettings;
	@Bind(R.id.fprint_usage_type) TwoLineClickableTextSetting fprintUsageType;
	@Bind(R.id.fprint_model) TwoLineClickableTextSetting fprintModel;
	@Bind(R.id.fprint_bluetooth_device) TwoLineClickableTextSetting fprintBluetoothDevice;
	@Bind(R.id.fprint_wifi_address) TwoLineClickableTextSetting fprintWiFiAddress;
	@Bind(R.id.fprint_remote_driver_address) TwoLineClickableTextSetting fprintRemoteDriverAddress;
	@Bind(R.id.payment_terminal_model) TwoLineClickableTextSetting paymentTerminalModel;
	@Bind(R.id.payment_terminal_protocol_type) TwoLineClickableTextSetting paymentTerminalProtocolType;
	@Bind(R.id.payment_terminal_device) TwoLineClickableTextSetting paymentTerminalDevice;
	@Bind(R.id.payment_terminal_address) TwoLineClickableTextSetting paymentTerminalAddress;
	@Bind(R.id.payment_terminal_connection_type) TwoLineClickableTextSetting paymentTerminalConnectionType;
	/**
	 * Unlike the rows around it this is a one-line setting, though it still receives its current
	 * value through setSecondaryText in refreshSettings.
	 */
	@Bind(R.id.payment_terminal_slip_count) OneLineClickableTextSetting paymentTerminalSlipCount;
	@Bind(R.id.switch_enable_bluetooth_barcode_scanner) SwitchButtonSetting switchEnableBluetoothBarcodeScanner;
	@Bind(R.id.bluetooth_barcode_scanner_device) TwoLineClickableTextSetting bluetoothBarcodeScannerDevice;
	@Bind(R.id.switch_enable_tcp_barcode_scanner) SwitchButtonSetting switchEnableTcpBarcodeScanner;
	@Bind(R.id.tcp_barcode_scanner_address) TwoLineClickableTextSetting tcpBarcodeScannerAddress;
	@Bind(R.id.price_printer_usage_type) TwoLineClickableTextSetting pricePrinterUsageType;
	@Bind(R.id.price_printer_bluetooth_device) TwoLineClickableTextSetting pricePrinterBluetoothDevice;
	@Bind(R.id.price_printer_paper_size) TwoLineClickableTextSetting pricePrinterPaperSize;

	/**
	 * Passed only to the pinpad device picker; the fiscal printer, barcode scanner and price
	 * printer pickers are built without prefixes.
	 */
	private static final String[] MAC_PREFIXES = new String[] { "00:03:81", "54:7F:54", "00:7F:54" };

	/**
	 * Lower port bound enforced by the three host and port validators, while the dialogs
	 * themselves are given zero as their lower limit.
	 */
	private static final BigDecimal MIN_PORT = new BigDecimal(1024);
	/**
	 * The char literal widens to the int 65535, the largest TCP port; it is the upper limit handed
	 * to the dialogs and shown in the port range error message.
	 */
	private static final BigDecimal MAX_PORT = new BigDecimal('\uffff');

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings_hardware;
	}

	@Override
	public boolean requiresHostListener() {
		return false;
	}

	/**
	 * Every row's text and visibility come from refreshSettings, so loading data needs no other
	 * work than a full redraw from AppSettings.
	 */
	@Override
	protected void loadData() {
		refreshSettings();
	}

	/**
	 * Attaches one listener per row, each delegating to a private method, then hides whole
	 * sections the subclass says are unavailable.
	 */
	@Override
	protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
		fprintUsageType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFprintUsageType();
			}
		});
		fprintModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFprintModel();
			}
		});
		fprintBluetoothDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFprintBluetoothDevice();
			}
		});
		fprintWiFiAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFprintWiFiAddress();
			}
		});
		fprintRemoteDriverAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFprintRemoteDriverAddress();
			}
		});

		paymentTerminalModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPinpadModel();
			}
		});
		paymentTerminalDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPinpadDevice();
			}
		});
		paymentTerminalProtocolType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIpp320Protocol();
			}
		});
		paymentTerminalAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPinpadAddress();
			}
		});
		paymentTerminalConnectionType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPaymentConnectionType();
			}
		});
		paymentTerminalSlipCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPaymentSlipCount();
			}
		});
		switchEnableBluetoothBarcodeScanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acting only when the new state differs from the stored one turns repeated
				// notifications for the same state, such as any caused by refreshSettings setting
				// the switch, into no-ops, so the scanner is not restarted twice.
				if (AppSettings.getInstance().isBluetoothBarcodeScannerEnabled() != isChecked) {
					AppSettings.getInstance().setBluetoothBarcodeScannerEnabled(isChecked);
					refreshSettings();
					// The setting is stored before the restart task starts, so the restart reads
					// the new enabled state.
					runBluetoothScannerTask();
				}
			}
		});
		bluetoothBarcodeScannerDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBluetoothBarcodeScanner();
			}
		});
		switchEnableTcpBarcodeScanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (AppSettings.getInstance().isTcpBarcodeScannerEnabled() != isChecked) {
					AppSettings.getInstance().setTcpBarcodeScannerEnabled(isChecked);
					refreshSettings();
					runTcpScannerTask();
				}
			}
		});
		tcpBarcodeScannerAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTcpBarcodeScannerAddress();
			}
		});
		pricePrinterUsageType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPricePrinterUsageType();
			}
		});
		pricePrinterBluetoothDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPricePrinterBluetoothDevice();
			}
		});
		pricePrinterPaperSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPricePrinterPaperSize();
			}
		});

		// Hiding the containers removes their rows from view, but refreshSettings still fills and
		// toggles the rows inside them.
		fprintSettings.setVisibility(isFprintAvailable() ? View.VISIBLE : View.GONE);
		networkScannerSettings.setVisibility(isNetworkScannerAvailable() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Answer decides whether the whole fiscal printer section is visible.
	 */
	protected abstract boolean isFprintAvailable();

	protected abstract boolean isNetworkScannerAvailable();

	/**
	 * Models offered by selectPinpadModel; the picker's index check uses this array's length.
	 */
	protected abstract PaymentModel[] getPaymentModels();

	/**
	 * Usage types offered by selectFprintUsageType, with their descriptions taken from
	 * UsageType.getDescriptions for the same array.
	 */
	protected abstract UsageType[] getFprintUsageTypes();

	/**
	 * The chosen device is not saved here; it becomes a Bluetooth connection for the current
	 * printer model and goes through testConnection, so the address and name only change if the
	 * printer answers.
	 */
	private void selectFprintBluetoothDevice() {
		final BluetoothDevicePicker picker = new BluetoothDevicePicker(getActivity(), getString(R.string.hardware_settings_f_select_fprint_device));
		picker.setChangeListener(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null) {
					final BluetoothDevicePicker.DeviceItem item = picker.getDevice(value);
					final AppSettings settings = AppSettings.getInstance();
					testConnection(new BluetoothConnection(settings.getFprintModel(), item.address, item.name));
				}
			}
		});
		// Opens the picker with the stored address as the current selection.
		picker.selectDevice(AppSettings.getInstance().getFprintBluetoothAddress());
	}

	/**
	 * The validator always returns true, so the dialog closes for any input; an empty or null
	 * value just skips the connection test and leaves the stored address as it was.
	 */
	private void editFprintWiFiAddress() {
		final AppSettings settings = AppSettings.getInstance();
		final SingleValueDialog wifiDialog =
				new SingleValueDialog(getActivity(), getString(R.string.hardware_settings_f_select_fprint_wifi_address), settings.getFprintWiFiAddress(), new SingleValueDialog.Validator() {
					@Override
					public boolean validate(String newValue) {
						if (newValue != null && !newValue.isEmpty()) {
							final AppSettings settings = AppSettings.getInstance();
							testConnection(new WifiConnection(settings.getFprintModel(), newValue));
						}
						return true;
					}
				});
		wifiDialog.setInputType(ru.obvonex.tabletpos.ui.dialog.InputType.STRING);
		wifiDialog.show();
	}

	/**
	 * Host and port are only stored through testConnection with a RemoteConnection, never directly
	 * by this dialog.
	 */
	private void editFprintRemoteDriverAddress() {
		final AppSettings settings = AppSettings.getInstance();
		final TwoValueDialog dialog = new TwoValueDialog(getActivity(),
				getString(R.string.hardware_settings_f_select_fprint_remote_driver_address),
				settings.getFprintRemoteDriverHost(),
				String.valueOf(settings.getFprintRemoteDriverPort()));
		dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_select_fprint_remote_driver_host));
		dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_select_fprint_remote_driver_port));
		dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
		dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.INTEGER);
		// The dialog gets 0 to 65535, but the validator below rejects values under 1024, so the
		// usable range is 1024 to 65535.
		dialog.setRange(TwoValueDialog.Field.SECOND, BigDecimal.ZERO, MAX_PORT);
		dialog.setCallback(new TwoValueDialog.PairValidator() {
			@Override
			public boolean validate(String value1, String value2) {
				boolean valid = true;
				// When both values are null the check is skipped and the dialog is accepted with
				// nothing tested or saved.
				if (value1 != null || value2 != null) {
					if (value1 == null || value1.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_msg_empty_host));
						valid = false;
					} else if (value2 == null || value2.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_empty_port));
						valid = false;
					} else {
						// The port text is parsed only after the emptiness checks; for example
						// "80" compares below 1024, sets the range error naming 1024 and 65535 on
						// the port field and keeps the dialog open.
						final BigDecimal value = new BigDecimal(value2);
						if (value.compareTo(MIN_PORT) < 0) {
							dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_valid_port_interval_template,
									MIN_PORT.toPlainString(),
									MAX_PORT.toPlainString()));
							valid = false;
						} else {
							// A valid pair such as host text and port 5555 starts the connection
							// test; the validator returns true before that test finishes.
							testConnection(new RemoteConnection(value1, Integer.parseInt(value2)));
						}
					}
				}
				return valid;
			}
		});
		dialog.show();
	}

	/**
	 * Runs a connection check on the operation controller and reports to handleConnectionResult.
	 * execute calls cutPaper, then printDocumentFromTemplate with the connection; on a non-OK code
	 * it calls cutPaper and returns that result. On OK it reads the date and time result, and only
	 * if that is OK too does it call connection.configure on AppSettings, store the serial number
	 * and real model, and reload licenses. Any other outcome leaves the stored connection
	 * untouched.
	 */
	private void testConnection(final ConnectionType connection) {
		// Obtained once, before the operation starts, so execute and every later step use this
		// same service object.
		final FprintService printer = sessionManager.getKkm();
		getAbstractActivity().getOperationController().startOperation(getString(R.string.hardware_settings_f_msg_test_connection),
				new FprintOperationController.OperationCallback() {
					@Override
					public OperationResult execute() {
						printer.cutPaper();

						// The connection under test is passed in here, so the check does not
						// depend on what AppSettings currently holds.
						OperationResult result = printer.printDocumentFromTemplate(connection);
						if (result.resultCode != ResultCode.PE_RES_OK) {
							printer.cutPaper();
						} else {
							DateTimeResult dateTimeResult = printer.readDateTimeResult();
							// The assignment replaces result, so the caller sees the date and time
							// read's code whenever the print step succeeded.
							if ((result = dateTimeResult).resultCode == ResultCode.PE_RES_OK) {
								final AppSettings settings = AppSettings.getInstance();
								connection.configure(settings);
								settings.setFprintSN(dateTimeResult.serialNumber);
								settings.setFprintRealModel(dateTimeResult.realModel);

								// The qualified this reaches the fragment's own settings field,
								// because the local settings variable in this block is the
								// AppSettings instance.
								AbstractHardwareSettingsFragment.this.settings.reloadLicenses();
							} else {
								printer.cutPaper();
							}
						}
						return result;
					}

					@Override
					public void onResult(OperationResult result) {
						handleConnectionResult(result, connection);
					}
				});
	}

	/**
	 * Success logs an info event with the connection's description, redraws the rows and applies
	 * settings; failure logs an error event and asks whether to try again. Each yes repeats the
	 * whole test with the same connection, so the prompt returns after every new failure until the
	 * user declines.
	 */
	private void handleConnectionResult(OperationResult result, final ConnectionType connection) {
		if (result.resultCode == ResultCode.PE_RES_OK) {
			EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM,
					getString(R.string.registered_event_connect_to_device_successfully_template,
							connection.getDescription(getContext().getResources())));
			refreshSettings();
			updateSettings();
		} else {
			EventJournal.logEvent(LogLevel.ERROR, OperationType.SYSTEM,
					getString(R.string.registered_event_failed_to_connnect_to_device_template,
							connection.getDescription(getContext().getResources())));
			final YesNoDialog confirm = new YesNoDialog(getActivity(),
					getString(R.string.hardware_settings_f_msg_cant_connect_try_again),
					new YesNoDialog.ResultCallback() {
						@Override
						public void onResult(Boolean value) {
							if (BooleanUtils.isTrue(value)) {
								testConnection(connection);
							}
						}
					});
			confirm.show();
		}
	}

	/**
	 * The new usage type is stored and licenses reloaded at once, before any connection test; for
	 * USB the test then runs with the stored model, while other types apply settings directly.
	 */
	private void selectFprintUsageType() {
		final UsageType[] values = getFprintUsageTypes();
		final ItemPickerDialog<UsageType> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_select_fprint_usage_type),
						values,
						UsageType.getDescriptions(values));
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				// Rejects a null selection and indexes outside the offered array before itemAt is
				// called.
				if (value != null && value >= 0 && value < values.length) {
					final AppSettings settings = AppSettings.getInstance();
					// Choosing the type already stored does nothing, so no test or apply is
					// started.
					if (settings.getFprintUsageType() != dialog.itemAt(value)) {
						settings.setFprintUsageType(dialog.itemAt(value));
						AbstractHardwareSettingsFragment.this.settings.reloadLicenses();

						refreshSettings();
						if (settings.getFprintUsageType() == UsageType.USB) {
							testConnection(new UsbConnection(settings.getFprintModel()));
						} else {
							updateSettings();
						}
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getFprintUsageType());
	}

	/**
	 * With USB selected, the new model is not written here; it is tested through a UsbConnection,
	 * and only that test's success path writes to AppSettings via connection.configure. For other
	 * usage types the model is stored, licenses reloaded and settings applied without a test.
	 */
	private void selectFprintModel() {
		final ItemPickerDialog<FprintModel> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_select_fprint_model),
						FprintModel.values(),
						FprintModel.getProtocolTexts());
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < FprintModel.values().length) {
					final AppSettings settings = AppSettings.getInstance();
					if (settings.getFprintModel() != dialog.itemAt(value)) {
						final FprintModel newModel = dialog.itemAt(value);
						if (settings.getFprintUsageType() == UsageType.USB) {
							testConnection(new UsbConnection(newModel));
						} else {
							settings.setFprintModel(newModel);
							AbstractHardwareSettingsFragment.this.settings.reloadLicenses();

							refreshSettings();
							updateSettings();
						}
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getFprintModel());
	}

	/**
	 * Rebuilds every row from AppSettings: it sets each row's text, including rows that stay
	 * hidden, then shows only the rows that matter for the current fiscal printer usage type,
	 * payment model and price printer usage type. Every change handler calls it, so it must stay
	 * safe to run repeatedly and depend on nothing but stored settings.
	 */
	private void refreshSettings() {
		final AppSettings settings = AppSettings.getInstance();
		fprintUsageType.setSecondaryText(settings.getFprintUsageType().toString());
		fprintModel.setSecondaryText(settings.getFprintModel().toString());
		fprintBluetoothDevice.setSecondaryText(settings.getFprintBluetoothName());
		fprintWiFiAddress.setSecondaryText(settings.getFprintWiFiAddress());
		fprintRemoteDriverAddress.setSecondaryText(getString(R.string.hardware_settings_f_fprint_remote_driver_address_template,
				settings.getFprintRemoteDriverHost(),
				settings.getFprintRemoteDriverPort()));

		boolean bShowBluetoothAddress = false;
		boolean bShowWiFiAddress = false;
		boolean bShowRemoteDriverAddress = false;
		boolean bShowModel = false;
		// Emulator shows no extra rows; Bluetooth and WiFi show their address row plus the model;
		// USB shows only the model; a value not listed also leaves everything hidden.
		switch (settings.getFprintUsageType()) {
			case EMULATOR:
				break;
			case BLUETOOTH:
				bShowBluetoothAddress = true;
				bShowModel = true;
				break;
			case WIFI:
				bShowWiFiAddress = true;
				bShowModel = true;
				break;
			// The remote driver row is shown without the model row.
			case REMOTE_DRIVER:
				bShowRemoteDriverAddress = true;
				break;
			case USB:
				bShowModel = true;
				break;
		}
		fprintModel.setVisibility(bShowModel ? View.VISIBLE : View.GONE);
		fprintBluetoothDevice.setVisibility(bShowBluetoothAddress ? View.VISIBLE : View.GONE);
		fprintWiFiAddress.setVisibility(bShowWiFiAddress ? View.VISIBLE : View.GONE);
		fprintRemoteDriverAddress.setVisibility(bShowRemoteDriverAddress ? View.VISIBLE : View.GONE);

		final PaymentModel paymentModel = settings.getPaymentSystemModel();
		paymentTerminalModel.setSecondaryText(paymentModel.toString());
		paymentTerminalDevice.setSecondaryText(settings.getIcmpPaymentTerminalName());
		paymentTerminalAddress.setSecondaryText(getString(R.string.hardware_settings_f_pinpad_address_template,
				settings.getPaymentTerminalIPAddress(),
				settings.getPaymentTerminalIPPort()));
		paymentTerminalConnectionType.setSecondaryText(settings.getPaymentTerminalInternetConnectionType().toString());
		paymentTerminalSlipCount.setSecondaryText(String.valueOf(settings.getPaymentTerminalSlipCount()));

		boolean bShowPaymentDevice = false;
		boolean bShowPaymentAddress = false;
		boolean bShowPaymentConnectionType = false;
		boolean bShowPaymentProtocolType = false;
		boolean bShowPaymentSlipCount = false;
		// Emulator and any unlisted model hide all terminal rows; for example D200 shows the
		// address and slip count rows, and IPP320 shows the protocol and slip count rows.
		switch (paymentModel) {
			case EMULATOR:
			default:
				break;
			case ICMP:
				bShowPaymentDevice = true;
				break;
			case FPRINT_PAY_01:
				bShowPaymentConnectionType = true;
				bShowPaymentSlipCount = true;
				break;
			case D200:
				bShowPaymentAddress = true;
				bShowPaymentSlipCount = true;
				break;
			case IPP320:
				bShowPaymentProtocolType = true;
				bShowPaymentSlipCount = true;
				break;
		}
		paymentTerminalDevice.setVisibility(bShowPaymentDevice ? View.VISIBLE : View.GONE);
		paymentTerminalAddress.setVisibility(bShowPaymentAddress ? View.VISIBLE : View.GONE);
		paymentTerminalConnectionType.setVisibility(bShowPaymentConnectionType ? View.VISIBLE : View.GONE);
		paymentTerminalProtocolType.setVisibility(bShowPaymentProtocolType ? View.VISIBLE : View.GONE);
		// The protocol label is set even when the row is hidden, so it is already correct if
		// IPP320 is selected later.
		paymentTerminalProtocolType.setSecondaryText(settings.getPaymentSystemIpp320ProtocolType().getLabel());
		paymentTerminalSlipCount.setVisibility(bShowPaymentSlipCount ? View.VISIBLE : View.GONE);

		switchEnableBluetoothBarcodeScanner.setChecked(settings.isBluetoothBarcodeScannerEnabled());
		bluetoothBarcodeScannerDevice.setSecondaryText(settings.getBluetoothBarcodeScannerName());
		switchEnableTcpBarcodeScanner.setChecked(settings.isTcpBarcodeScannerEnabled());
		tcpBarcodeScannerAddress.setSecondaryText(getString(R.string.hardware_settings_f_tcp_barcode_scanner_address_template,
				settings.getTcpBarcodeScannerHost(),
				settings.getTcpBarcodeScannerPort()));

		pricePrinterUsageType.setSecondaryText(settings.getPricePrinterUsageType().toString());
		pricePrinterBluetoothDevice.setSecondaryText(settings.getPricePrinterBluetoothName());
		pricePrinterPaperSize.setSecondaryText(settings.getPricePrinterPaperSize().getLabel());

		boolean bShowPricePrinterBluetoothDevice = false;
		boolean bShowPricePrinterPaperSize = false;
		// Only the Bluetooth printer type shows the device and paper size rows; KKM and any
		// unlisted value hide both.
		switch (settings.getPricePrinterUsageType()) {
			case KKM:
				break;
			case HPRT_MLP2_BLUETOOTH:
				bShowPricePrinterBluetoothDevice = true;
				bShowPricePrinterPaperSize = true;
				break;
		}
		pricePrinterBluetoothDevice.setVisibility(bShowPricePrinterBluetoothDevice ? View.VISIBLE : View.GONE);
		pricePrinterPaperSize.setVisibility(bShowPricePrinterPaperSize ? View.VISIBLE : View.GONE);
	}

	/**
	 * On a real change it stores the model, clears the stored terminal address and name so a
	 * device picked for the previous model is not kept, and for ICMP resets the connection type to
	 * PHONE before redrawing and applying.
	 */
	private void selectPinpadModel() {
		final PaymentModel[] values = getPaymentModels();
		final ItemPickerDialog<PaymentModel> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_select_pinpad_model),
						values);
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < values.length) {
					final AppSettings settings = AppSettings.getInstance();
					if (settings.getPaymentSystemModel() != dialog.itemAt(value)) {
						settings.setPaymentSystemModel(dialog.itemAt(value));
						settings.setIcmpPaymentTerminalAddress("");
						settings.setIcmpPaymentTerminalName("");
						if (settings.getPaymentSystemModel() == PaymentModel.ICMP) {
							settings.setPaymentTerminalInternetConnectionType(PaymentConnectionType.PHONE);
						}

						refreshSettings();
						updateSettings();
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getPaymentSystemModel());
	}

	private void selectIpp320Protocol() {
		final PaymentProtocol[] values = PaymentProtocol.values();
		final ItemPickerDialog<PaymentProtocol> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_select_ipp320_protocol),
						values);
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < values.length) {
					final AppSettings settings = AppSettings.getInstance();
					// Compares protocol codes rather than object identity, so a selection with the
					// same code as the stored protocol does nothing.
					if (settings.getPaymentSystemIpp320ProtocolType().getCode() != dialog.itemAt(value).getCode()) {
						settings.setPaymentSystemIpp320ProtocolType(dialog.itemAt(value));
						refreshSettings();
						updateSettings();
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getPaymentSystemIpp320ProtocolType());
	}

	/**
	 * Only stores the chosen device's address and name and redraws; no connection test or settings
	 * apply follows.
	 */
	private void selectPinpadDevice() {
		// The prefix list is passed only to this picker, unlike the other Bluetooth pickers in
		// this class.
		final BluetoothDevicePicker picker = new BluetoothDevicePicker(getActivity(), getString(R.string.hardware_settings_f_select_pinpad_device), MAC_PREFIXES);
		picker.setChangeListener(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null) {
					final BluetoothDevicePicker.DeviceItem item = picker.getDevice(value);
					final AppSettings settings = AppSettings.getInstance();
					settings.setIcmpPaymentTerminalAddress(item.address);
					settings.setIcmpPaymentTerminalName(item.name);
					refreshSettings();
				}
			}
		});
		picker.selectDevice(AppSettings.getInstance().getIcmpPaymentTerminalAddress());
	}

	/**
	 * Same checks as the remote driver dialog, but a valid host and port are written straight to
	 * AppSettings and applied, with no connection test.
	 */
	private void editPinpadAddress() {
		final AppSettings settings = AppSettings.getInstance();
		final TwoValueDialog dialog = new TwoValueDialog(getActivity(),
				getString(R.string.hardware_settings_f_set_pinpad_address),
				settings.getPaymentTerminalIPAddress(),
				String.valueOf(settings.getPaymentTerminalIPPort()));
		dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_pinpad_host));
		dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_pinpad_port));
		dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
		dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.INTEGER);
		dialog.setRange(TwoValueDialog.Field.SECOND, BigDecimal.ZERO, MAX_PORT);
		dialog.setCallback(new TwoValueDialog.PairValidator() {
			@Override
			public boolean validate(String value1, String value2) {
				boolean valid = true;
				if (value1 != null || value2 != null) {
					if (value1 == null || value1.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_msg_empty_host));
						valid = false;
					} else if (value2 == null || value2.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_empty_port));
						valid = false;
					} else {
						final BigDecimal value = new BigDecimal(value2);
						if (value.compareTo(MIN_PORT) < 0) {
							dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_valid_port_interval_template,
									MIN_PORT.toPlainString(),
									MAX_PORT.toPlainString()));
							valid = false;
						} else {
							settings.setPaymentTerminalIPAddress(value1);
							settings.setPaymentTerminalIPPort(Integer.parseInt(value2));

							refreshSettings();
							updateSettings();
						}
					}
				}
				return valid;
			}
		});
		dialog.show();
	}

	/**
	 * Bounds are checked against PaymentConnectionType.values(), the same array shown in the
	 * picker, so any index that passes is valid for itemAt.
	 */
	private void selectPaymentConnectionType() {
		final PaymentConnectionType[] values = PaymentConnectionType.values();
		final ItemPickerDialog<PaymentConnectionType> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_payment_terminal_connection_type),
						values);
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < PaymentConnectionType.values().length) {
					final AppSettings settings = AppSettings.getInstance();
					if (settings.getPaymentTerminalInternetConnectionType() != dialog.itemAt(value)) {
						settings.setPaymentTerminalInternetConnectionType(dialog.itemAt(value));
						refreshSettings();
						updateSettings();
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getPaymentTerminalInternetConnectionType());
	}

	/**
	 * The validator always returns true; empty input closes the dialog without changing the stored
	 * count.
	 */
	private void editPaymentSlipCount() {
		final SingleValueDialog dialog = new SingleValueDialog(getActivity(),
				getString(R.string.hardware_settings_f_payment_terminal_slip_count),
				String.valueOf(AppSettings.getInstance().getPaymentTerminalSlipCount()),
				new SingleValueDialog.Validator() {
					@Override
					public boolean validate(String newValue) {
						if (newValue != null && !newValue.isEmpty()) {
							final AppSettings settings = AppSettings.getInstance();
							// The text is parsed with NumberUtils.parseDecimal and cut to an int,
							// for example "3" stores 3; the dialog's range of 1 to 10 is the only
							// bound on the value.
							settings.setPaymentTerminalSlipCount(NumberUtils.parseDecimal(newValue).intValue());
							refreshSettings();
							updateSettings();
						}
						return true;
					}
				});
		dialog.setInputType(InputType.INTEGER_GROUP);
		dialog.setRange(BigDecimal.ONE, BigDecimal.TEN);
		dialog.show();
	}

	/**
	 * Stores the chosen scanner's address and name, then restarts the Bluetooth scanner so it
	 * connects to the new device.
	 */
	private void selectBluetoothBarcodeScanner() {
		final BluetoothDevicePicker picker = new BluetoothDevicePicker(getActivity(), getString(R.string.hardware_settings_f_select_bluetooth_barcode_scanner_device));
		picker.setChangeListener(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null) {
					final BluetoothDevicePicker.DeviceItem item = picker.getDevice(value);
					AppSettings.getInstance().setBluetoothBarcodeScannerAddress(item.address);
					AppSettings.getInstance().setBluetoothBarcodeScannerName(item.name);
					refreshSettings();
					runBluetoothScannerTask();
				}
			}
		});
		picker.selectDevice(AppSettings.getInstance().getBluetoothBarcodeScannerAddress());
	}

	/**
	 * Same host and port checks as the other address dialogs; valid values are stored and the TCP
	 * scanner is restarted instead of applying settings.
	 */
	private void editTcpBarcodeScannerAddress() {
		final AppSettings settings = AppSettings.getInstance();
		final TwoValueDialog dialog = new TwoValueDialog(getActivity(),
				getString(R.string.hardware_settings_f_set_tcp_barcode_scanner_address),
				settings.getTcpBarcodeScannerHost(),
				String.valueOf(settings.getTcpBarcodeScannerPort()));
		dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_tcp_barcode_scanner_host));
		dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_tcp_barcode_scanner_port));
		dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
		dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.INTEGER);
		dialog.setRange(TwoValueDialog.Field.SECOND, BigDecimal.ZERO, MAX_PORT);
		dialog.setCallback(new TwoValueDialog.PairValidator() {
			@Override
			public boolean validate(String value1, String value2) {
				boolean valid = true;
				if (value1 != null || value2 != null) {
					if (value1 == null || value1.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.hardware_settings_f_msg_empty_host));
						valid = false;
					} else if (value2 == null || value2.isEmpty()) {
						dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_empty_port));
						valid = false;
					} else {
						final BigDecimal value = new BigDecimal(value2);
						if (value.compareTo(MIN_PORT) < 0) {
							dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.hardware_settings_f_msg_valid_port_interval_template,
									MIN_PORT.toPlainString(),
									MAX_PORT.toPlainString()));
							valid = false;
						} else {
							settings.setTcpBarcodeScannerHost(value1);
							settings.setTcpBarcodeScannerPort(Integer.parseInt(value2));

							refreshSettings();
							runTcpScannerTask();
						}
					}
				}
				return valid;
			}
		});
		dialog.show();
	}

	/**
	 * Shows a progress task with the update settings message while the session manager restarts
	 * the Bluetooth scanner; the result is always null.
	 */
	private class BluetoothScannerTask extends ProgressTask {

		public BluetoothScannerTask(Context context) {
			super(context, R.string.hardware_settings_f_update_settings);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The params array arrives as Object[], so it is cast back to Void[] for scan;
			// runBluetoothScannerTask always passes an empty Void array.
			return scan((Void[]) params);
		}

		protected Void scan(Void... params) {
			AbstractHardwareSettingsFragment.this.sessionManager.restartBluetoothScanner();
			return null;
		}
	}

	/**
	 * Counterpart of BluetoothScannerTask that restarts the TCP scanner, with the same message and
	 * null result.
	 */
	private class TcpScannerTask extends ProgressTask {

		public TcpScannerTask(Context context) {
			super(context, R.string.hardware_settings_f_update_settings);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return scan((Void[]) params);
		}

		protected Void scan(Void... params) {
			AbstractHardwareSettingsFragment.this.sessionManager.restartTcpScanner();
			return null;
		}
	}

	/**
	 * Stores the chosen device and reloads the price printer; unlike the fiscal printer no
	 * connection test is run.
	 */
	private void selectPricePrinterBluetoothDevice() {
		final BluetoothDevicePicker picker = new BluetoothDevicePicker(getActivity(), getString(R.string.hardware_settings_f_price_printer_bluetooth_device));
		picker.setChangeListener(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null) {
					final BluetoothDevicePicker.DeviceItem item = picker.getDevice(value);
					AppSettings.getInstance().setPricePrinterBluetoothAddress(item.address);
					AppSettings.getInstance().setPricePrinterBluetoothName(item.name);
					refreshSettings();
					reloadPricePrinter();
				}
			}
		});
		picker.selectDevice(AppSettings.getInstance().getPricePrinterBluetoothAddress());
	}

	/**
	 * A real change of paper size is stored, redrawn and followed by a price printer reload;
	 * picking the current size does nothing.
	 */
	private void selectPricePrinterPaperSize() {
		final PaperSize[] values = PaperSize.values();
		final ItemPickerDialog<PaperSize> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_price_printer_paper_size),
						values);
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < PaperSize.values().length) {
					final AppSettings settings = AppSettings.getInstance();
					if (settings.getPricePrinterPaperSize() != dialog.itemAt(value)) {
						settings.setPricePrinterPaperSize(dialog.itemAt(value));
						refreshSettings();
						reloadPricePrinter();
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getPricePrinterPaperSize());
	}

	/**
	 * Runs applySettings on the operation controller so the session picks up the stored values.
	 * execute always reports OK and onResult does nothing, so a failure inside applySettings is
	 * not shown on this screen.
	 */
	private void updateSettings() {
		getAbstractActivity().getOperationController().startOperation(getString(R.string.hardware_settings_f_update_settings),
				new FprintOperationController.OperationCallback() {
					@Override
					public OperationResult execute() {
						AbstractHardwareSettingsFragment.this.sessionManager.applySettings();
						return new OperationResult(ResultCode.PE_RES_OK);
					}

					@Override
					public void onResult(OperationResult result) {
					}
				});
	}

	/**
	 * Each call creates a new task instance, so every change starts its own restart.
	 */
	private void runTcpScannerTask() {
		new TcpScannerTask(getContext()).execute(new Void[0]);
	}

	private void runBluetoothScannerTask() {
		new BluetoothScannerTask(getContext()).execute(new Void[0]);
	}

	/**
	 * Uses the device printer UsageType, not the fiscal UsageType imported at the top, hence the
	 * fully qualified name; its additional labels fill the picker's second text.
	 */
	private void selectPricePrinterUsageType() {
		final ItemPickerDialog<ru.obvonex.tabletpos.engine.device.printer.UsageType> dialog =
				new ItemPickerDialog<>(getActivity(),
						getString(R.string.hardware_settings_f_price_printer_usage_type),
						ru.obvonex.tabletpos.engine.device.printer.UsageType.values(),
						ru.obvonex.tabletpos.engine.device.printer.UsageType.getAdditionalLabels());
		dialog.setCallback(new ListSelectDialog.ResultListener() {
			@Override
			public void onSelected(Integer value) {
				if (value != null && value >= 0 && value < ru.obvonex.tabletpos.engine.device.printer.UsageType.values().length) {
					final AppSettings settings = AppSettings.getInstance();
					if (settings.getPricePrinterUsageType() != dialog.itemAt(value)) {
						settings.setPricePrinterUsageType(dialog.itemAt(value));
						refreshSettings();
						reloadPricePrinter();
					}
				}
			}
		});
		dialog.show(AppSettings.getInstance().getPricePrinterUsageType());
	}

	/**
	 * Delegates to the session manager; the price printer handlers call it after storing their
	 * change so the reload sees the new values.
	 */
	private void reloadPricePrinter() {
		sessionManager.reloadPricePrinter();
	}
}
