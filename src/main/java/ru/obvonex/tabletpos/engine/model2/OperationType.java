/*
 * Enum of the operation kinds the application tracks, each with a localized title that loadTitles
 * reads from string resources. There is no numeric code, so ordinal() and values() follow
 * declaration order, and inserting or moving a constant changes both. toString returns the title
 * field directly, which means a constant with no title prints as null, not as its name. The order
 * of the lines in loadTitles differs from the declaration order; this has no effect because each
 * call writes only to its own constant.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Типы операций (контекстных значений)
 */
public enum OperationType {
	SYSTEM,
	DICTS,
	ACCEPT,
	RETURN,
	WRITE_OFF,
	INVENTORY,
	SELL,
	PAYBACK,
	CASH_OPERATIONS,
	REPORTS,
	MANUAL_EXCHANGE,
	PAYBACK_BY_SUM,
	REVALUATION,
	AUTO_EXCHANGE,
	CLOSE_SESSION_EXCHANGE,
	// Создание тары
	OPEN_TARE,
	// операция создания бэкапа
	BACKUP_UPLOAD,
	// загрузка информации о штрих-коде из облака
	REQUEST_BARCODE_FROM_ATOL_CLOUD,
	// PUSH сообщение получено
	PUSH_RECEIVED,
	// Привязка товара ЕГАИС
	LINK_EGAIS_COMMODITY_TO_TABLET_COMMODITY;


	/**
	 * Per-constant title shared by the whole process; only setTitle writes it, and only loadTitles
	 * calls setTitle.
	 */
	private String title;


	/**
	 * Инициализация списочных настроек из локализации
	 */
	public static void loadTitles(Resources resources) {
		SYSTEM.setTitle(            resources.getString(R.string.operation_type_enum_system_text));

		DICTS.setTitle(             resources.getString(R.string.operation_type_enum_dicts_text));
		ACCEPT.setTitle(            resources.getString(R.string.operation_type_enum_accept_text));
		RETURN.setTitle(            resources.getString(R.string.operation_type_enum_return_text));
		WRITE_OFF.setTitle(         resources.getString(R.string.operation_type_enum_writeoff_text));
		INVENTORY.setTitle(         resources.getString(R.string.operation_type_enum_inventory_text));
		SELL.setTitle(              resources.getString(R.string.operation_type_enum_sell_text));
		PAYBACK.setTitle(           resources.getString(R.string.operation_type_enum_payback_text));
		PAYBACK_BY_SUM.setTitle(    resources.getString(R.string.operation_type_enum_payback_by_sum_text));
		CASH_OPERATIONS.setTitle(   resources.getString(R.string.operation_type_enum_cashoperations_text));
		REPORTS.setTitle(           resources.getString(R.string.operation_type_enum_reports_text));

		MANUAL_EXCHANGE.setTitle(   resources.getString(R.string.operation_type_enum_manual_exchange_text));
		AUTO_EXCHANGE.setTitle(   resources.getString(R.string.operation_type_enum_auto_exchange_text));
		CLOSE_SESSION_EXCHANGE.setTitle(   resources.getString(R.string.operation_type_enum_close_session_exchange_text));
		REVALUATION.setTitle(   resources.getString(R.string.operation_type_enum_revaluation_text));

		// Создание тары
		OPEN_TARE.setTitle(   resources.getString(R.string.operation_type_enum_open_tare_text));

		// операция создания бэкапа
		BACKUP_UPLOAD.setTitle(   resources.getString(R.string.operation_type_enum_backup_upload_text));

		// Загрузка информации о штрих-коде по штрих-коду
		REQUEST_BARCODE_FROM_ATOL_CLOUD.setTitle(      resources.getString(R.string.operation_type_enum_request_barcode_by_barcode_text));

		// PUSH сообщение получено
		PUSH_RECEIVED.setTitle(      resources.getString(R.string.operation_type_enum_push_received_text));

		// Привязка товара ЕГАИС
		LINK_EGAIS_COMMODITY_TO_TABLET_COMMODITY.setTitle(      resources.getString(R.string.operation_type_enum_link_egais_commodity_text));
	}


	/**
	 * Unlike the other enums, toString returns the field with no getter, and before loadTitles it
	 * returns null.
	 */
	@Override
	public String toString() {
		return title;
	}

	private void setTitle(String value) {
		title = value;
	}

}
