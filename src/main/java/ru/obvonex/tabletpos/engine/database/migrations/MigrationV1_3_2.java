/*
 * Rewrites device and pinpad rows of the SETTINGS table for version 1.3.2. Two steps run in list
 * order. The device step reads the stored device address and serial and writes model, name and
 * real-model rows. The pinpad step turns the boolean usePaymentTerminal row into a pinpadModel row
 * and renames ICMPTerminalAddr to pinpadAddress. Each step reads an old row before the query that
 * renames it, and several query fields get their VALUE through put just before execute runs them.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.SelectQuery;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

import java.util.LinkedList;
import java.util.List;

public class MigrationV1_3_2 extends Migration {
	public MigrationV1_3_2(Context context) { super(context); }

	@Override
	protected String getVersion() { return "1.3.2"; }

	@Override
	protected int getVersionCode() {
		return 1003002;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();

		migrationSteps.add(new DeviceSettingsStep());

		// ранее - usePaymentTerminal: логическое значение указывает работу с терминалом или эмулятором
		// стало - pinpadModel: явно указывает тип устройства
		// установим это значение в соответствии имеющимся настройкам

		// так же изменилось название параметра, содержащего ip адрес pinpad-а: было - ICMPTerminalAddr, стало - pinpadAddress

		migrationSteps.add(new PinpadSettingsStep());

		return migrationSteps;
	}

	/**
	 * A missing or empty deviceAddress is treated as the emulator, and any other address as an
	 * FPrint-11 device, which also gets a name and a real-model row.
	 */
	private static class DeviceSettingsStep implements MigrationStep {
		private SelectQuery deviceAddressQuery = new SelectQuery("VALUE", "SETTINGS")
				.setWhere("NAME = ?", new String[]{"deviceAddress"});
		private SelectQuery deviceSnQuery = new SelectQuery("VALUE", "SETTINGS")
				.setWhere("NAME = ?", new String[]{"deviceSN"});

		/**
		 * The name and model queries hold only NAME here; execute adds VALUE with put on these
		 * shared field objects right before running them.
		 */
		private InsertQuery deviceNameUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "deviceName");
		private InsertQuery deviceModelUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "deviceModel");
		private InsertQuery deviceRealModelUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "deviceRealModel")
				.put("VALUE", 51);

		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			String adress = readDeviceAddress(db);

			if (adress == null || adress.isEmpty()) {
				deviceModelUpdate.put("VALUE", "EMULATOR").execute(db);
			} else {
				deviceModelUpdate.put("VALUE", "FPRINT_11").execute(db);
				String serial = readDeviceSn(db);
				// A missing serial gives "FPrint-11 " with a trailing space; serial 12345 gives
				// "FPrint-11 12345".
				String name = String.format("FPrint-11 %1$s", serial == null ? "" : serial);
				deviceNameUpdate.put("VALUE", name).execute(db);
				deviceRealModelUpdate.execute(db);
			}
		}

		private String readDeviceAddress(SQLiteDatabase db) throws ConverterException {
			deviceAddressQuery.execute(db);
			List<String> result = deviceAddressQuery.getValues();
			// Takes the first VALUE among the matching rows; a null list or no rows gives null.
			return result == null || result.size() == 0 ? null : result.get(0);
		}

		private String readDeviceSn(SQLiteDatabase db) throws ConverterException {
			deviceSnQuery.execute(db);
			List<String> result = deviceSnQuery.getValues();
			return result == null || result.size() == 0 ? null : result.get(0);
		}
	}

	/**
	 * Maps the old boolean terminal flag to a pinpad model, and for a real terminal also writes
	 * name, pay-system and connection-type rows.
	 */
	private static class PinpadSettingsStep implements MigrationStep {
		private SelectQuery usePaymentTerminalQuery = new SelectQuery("VALUE", "SETTINGS")
				.setWhere("NAME = ?", new String[]{"usePaymentTerminal"});
		private SelectQuery icmpAddressQuery = new SelectQuery("VALUE", "SETTINGS")
				.setWhere("NAME = ?", new String[]{"ICMPTerminalAddr"});

		/**
		 * Renames the usePaymentTerminal row itself to pinpadModel; execute puts the new VALUE,
		 * replacing the old true/false text.
		 */
		private UpdateQuery pinpadModelUpdate = new UpdateQuery("SETTINGS")
				.put("NAME", "pinpadModel")
				.setWhere("NAME = ?", new String[]{"usePaymentTerminal"});
		private InsertQuery pinpadNameUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "pinpadName");
		private InsertQuery pinpadConnectionTypeUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "pinpadInternetConnectionType")
				.put("VALUE", "PHONE");
		private InsertQuery paySystemTypeUpdate = new InsertQuery("SETTINGS")
				.put("NAME", "paySystemType")
				.put("VALUE", "ARCUS_2");
		// для эмулятора адрес становится пустым
		private UpdateQuery pinpadAddressEmulatorUpdate = new UpdateQuery("SETTINGS")
				.put("NAME", "pinpadAddress")
				.put("VALUE", "")
				.setWhere("NAME = ?", new String[]{"ICMPTerminalAddr"});
		/**
		 * Only NAME changes here, so the stored ICMP address carries over unchanged as the
		 * pinpadAddress value.
		 */
		private UpdateQuery pinpadAddressIcmpUpdate = new UpdateQuery("SETTINGS")
				.put("NAME", "pinpadAddress")
				.setWhere("NAME = ?", new String[]{"ICMPTerminalAddr"});

		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			// This read must come first, because pinpadModelUpdate renames the usePaymentTerminal
			// row, after which the query would find nothing.
			if (!isPaymentTerminalEnabled(db)) {
				pinpadModelUpdate.put("VALUE", "EMULATOR").execute(db);
				pinpadAddressEmulatorUpdate.execute(db);
			} else {
				pinpadModelUpdate.put("VALUE", "ICMP").execute(db);

				// The address is read while the row is still named ICMPTerminalAddr, before
				// pinpadAddressIcmpUpdate renames it. Address X gives the pinpad name "iCMP-X".
				String address = readIcmpAddress(db);
				if (address != null && !address.isEmpty()) {
					String pinpadName = String.format("iCMP-%1$s", address);
					pinpadNameUpdate
							.put("VALUE", pinpadName)
							.execute(db);
				}

				paySystemTypeUpdate.execute(db);
				pinpadConnectionTypeUpdate.execute(db);
				pinpadAddressIcmpUpdate.execute(db);
			}
		}

		private String readIcmpAddress(SQLiteDatabase db) throws ConverterException {
			icmpAddressQuery.execute(db);
			List<String> result = icmpAddressQuery.getValues();
			return result == null || result.size() == 0 ? null : result.get(0);
		}

		private boolean isPaymentTerminalEnabled(SQLiteDatabase db) throws ConverterException {
			usePaymentTerminalQuery.execute(db);
			List<String> result = usePaymentTerminalQuery.getValues();
			String value = result == null || result.size() == 0 ? null : result.get(0);
			// Boolean.parseBoolean is true only for "true" in any letter case, so a missing row,
			// "yes" or "1" all count as disabled.
			return value == null ? false : Boolean.parseBoolean(value);
		}
	}
}
