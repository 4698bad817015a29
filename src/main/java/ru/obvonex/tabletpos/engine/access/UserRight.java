/*
 * Defines the fixed set of access rights a user can hold, in groups for cashier actions, commodity
 * operations, cash and management reports, journals, settings and service. Each constant carries a
 * display text that loadTexts fills from Android string resources; toString returns that text, so
 * it stays null until loadTexts has run. The texts live on the enum constants, which are single
 * shared instances, so one call to loadTexts labels the rights everywhere in the process and a
 * later call with other Resources overwrites them all. defaultRights returns a fixed starter
 * subset of the constants.
 */
package ru.obvonex.tabletpos.engine.access;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;

/**
 * loadTexts and defaultRights name each constant one by one, so a new constant needs its own line
 * in loadTexts or its toString keeps returning null; it appears in defaultRights only if added to
 * that list.
 */
public enum UserRight {
	// Действия кассира
	CASH_OPERATIONS_SELL,
	/**
	 * Sixty-three constants are declared here, and loadTexts sets a text for each of them exactly
	 * once.
	 */
	CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE,
	CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT,
	CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT,
	CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE,
	CASH_OPERATIONS_PAYBACK,
	CASH_OPERATIONS_PAYBACK_BY_SUM,
	CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE,
	CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE,
	CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT,
	CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT,
	CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE,
	CASH_OPERATIONS_OPEN_TARE,
	CASH_OPERATIONS_OPEN_SESSION,
	CASH_OPERATIONS_CLOSE_SESSION,
	CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME,
	CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME,
	CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION,
	// Товарные операции
	COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD,
	COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT,
	COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE,
	COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE,
	COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT,
	COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL,
	COMMODITIES_OPERATIONS_INVENTORY_CREATE,
	COMMODITIES_OPERATIONS_INVENTORY_EDIT,
	COMMODITIES_OPERATIONS_ACCEPT,
	COMMODITIES_OPERATIONS_REVALUATION_JOURNAL,
	COMMODITIES_OPERATIONS_CREATE_REVALUATION,
	COMMODITIES_OPERATIONS_EGAIS_ACCEPT,
	COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF,
	COMMODITIES_OPERATIONS_EGAIS_RETURN,
	COMMODITIES_OPERATIONS_EGAIS_MOVEMENT,
	COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON,
	/**
	 * These two constants are declared before COMMODITY_LIST and QUERY_RESEND_DOC but get their
	 * texts after them in loadTexts; the order there has no effect.
	 */
	COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST,
	COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST,
	COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST,
	COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC,
	COMMODITIES_OPERATIONS_RETURN,
	COMMODITIES_OPERATIONS_WRITE_OFF,
	// Кассовые отчеты
	CASH_REPORTS_X_REPORT,
	CASH_REPORTS_Z_REPORT,
	// Управленческие отчеты
	MANAGEMENT_REPORTS_STOCK_REPORT,
	MANAGEMENT_REPORTS_PROCUREMENT_REPORT,
	MANAGEMENT_REPORTS_SALES_REPORT,
	MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT,
	MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT,
	MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT,
	MANAGEMENT_REPORTS_ALCOHOL_REPORT,
	// Журналы документов и операций
	DOCUMENTS_JOURNAL,
	OPERATIONS_JOURNAL,
	// Настройки
	SETTINGS_MAIN,
	SETTINGS_SESSION,
	SETTINGS_DICTIONARIES,
	SETTINGS_USERS,
	SETTINGS_HARDWARE,
	SETTINGS_EXCHANGE,
	SETTINGS_EGAIS,
	// Сервисные операции
	SERVICE_EXCHANGE,
	SERVICE_DATABASE,
	SERVICE_LICENSING,
	SERVICE_FEEDBACK,
	/**
	 * This constant and SERVICE_LICENSING are the only service-group constants left out of
	 * defaultRights.
	 */
	EXTERNAL_SERVICE;

	/**
	 * Set only through setText from loadTexts, and null until then; it is per-constant state kept
	 * for the whole life of the process.
	 */
	private String text;

	/**
	 * Each line looks up one string resource by its id and stores it on one constant.
	 * Resources.getString throws Resources.NotFoundException for an id it cannot resolve, which
	 * would stop the run part way and leave later constants without text. The returned strings
	 * follow the current configuration of r, so calling this again after a locale change relabels
	 * every right.
	 */
	public static void loadTexts(Resources r) {
		CASH_OPERATIONS_SELL.setText(r.getString(R.string.right_cash_operations_sell_text));
		CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE.setText(r.getString(R.string.right_cash_operations_sell_additional_change_zero_price_text));
		CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT.setText(r.getString(R.string.right_cash_operations_sell_additional_position_discount_text));
		CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT.setText(r.getString(R.string.right_cash_operations_sell_additional_document_discount_text));
		CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE.setText(r.getString(R.string.right_cash_operations_sell_additional_register_position_free_text));
		CASH_OPERATIONS_PAYBACK.setText(r.getString(R.string.right_cash_operations_payback_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM.setText(r.getString(R.string.right_cash_operations_payback_by_sum_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE.setText(r.getString(R.string.right_cash_operations_payback_by_sum_additional_change_price_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE.setText(r.getString(R.string.right_cash_operations_payback_by_sum_additional_change_zero_price_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT.setText(r.getString(R.string.right_cash_operations_payback_by_sum_additional_position_discount_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT.setText(r.getString(R.string.right_cash_operations_payback_by_sum_additional_document_discount_text));
		CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE.setText(r.getString(R.string.right_cash_operations_payback_by_sum_additional_register_position_free_text));
		CASH_OPERATIONS_OPEN_TARE.setText(r.getString(R.string.right_cash_operations_open_tare_text));
		CASH_OPERATIONS_OPEN_SESSION.setText(r.getString(R.string.right_cash_operations_open_session_text));
		CASH_OPERATIONS_CLOSE_SESSION.setText(r.getString(R.string.right_cash_operations_close_session_text));
		CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME.setText(r.getString(R.string.right_cash_operations_cash_drawer_cash_income_text));
		CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME.setText(r.getString(R.string.right_cash_operations_cash_drawer_cash_outcome_text));
		CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION.setText(r.getString(R.string.right_cash_operations_close_payment_terminal_session_text));
		COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD.setText(r.getString(R.string.right_commodities_operations_commodity_action_add_text));
		COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT.setText(r.getString(R.string.right_commodities_operations_commodity_action_edit_text));
		COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE.setText(r.getString(R.string.right_commodities_operations_commodity_action_remove_text));
		COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE.setText(r.getString(R.string.right_commodities_operations_commodity_action_print_price_text));
		COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT.setText(r.getString(R.string.right_commodities_operations_balance_database_export_text));
		COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL.setText(r.getString(R.string.right_commodities_operations_view_inventory_journal_text));
		COMMODITIES_OPERATIONS_INVENTORY_CREATE.setText(r.getString(R.string.right_commodities_operations_inventory_create_text));
		COMMODITIES_OPERATIONS_INVENTORY_EDIT.setText(r.getString(R.string.right_commodities_operations_inventory_edit_text));
		COMMODITIES_OPERATIONS_ACCEPT.setText(r.getString(R.string.right_commodities_operations_accept_text));
        COMMODITIES_OPERATIONS_REVALUATION_JOURNAL.setText(r.getString(R.string.right_commodities_operations_revaluation_journal_text));
        COMMODITIES_OPERATIONS_CREATE_REVALUATION.setText(r.getString(R.string.right_commodities_operations_create_revaluation_text));
		COMMODITIES_OPERATIONS_EGAIS_ACCEPT.setText(r.getString(R.string.right_commodities_operations_egais_accept_text));
		COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF.setText(r.getString(R.string.right_commodities_operations_egais_write_off_text));
		COMMODITIES_OPERATIONS_EGAIS_RETURN.setText(r.getString(R.string.right_commodities_operations_egais_return_text));
		COMMODITIES_OPERATIONS_EGAIS_MOVEMENT.setText(r.getString(R.string.right_commodities_operations_egais_movement_text));
		COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON.setText(r.getString(R.string.right_commodities_operations_egais_charge_on_text));

		// Each setText call writes only its own constant's field, so these four calls may run in
		// any order relative to the declaration.
		COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST.setText(r.getString(R.string.right_commodities_operations_egais_commodity_list_text));
		COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC.setText(r.getString(R.string.right_commodities_operations_egais_query_resend_doc_text));
		COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST.setText(r.getString(R.string.right_commodities_operations_egais_orginfo_list_text));
		COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST.setText(r.getString(R.string.right_commodities_operations_egais_product_info_list_text));

		COMMODITIES_OPERATIONS_RETURN.setText(r.getString(R.string.right_commodities_operations_return_text));
        COMMODITIES_OPERATIONS_WRITE_OFF.setText(r.getString(R.string.right_commodities_operations_write_off_text));
		// From here on the calls follow the declaration order of the report, journal, settings and
		// service groups.
		CASH_REPORTS_X_REPORT.setText(r.getString(R.string.right_cash_reports_x_report_text));
		CASH_REPORTS_Z_REPORT.setText(r.getString(R.string.right_cash_reports_z_report_text));
		MANAGEMENT_REPORTS_STOCK_REPORT.setText(r.getString(R.string.right_management_reports_stock_report_text));
		MANAGEMENT_REPORTS_PROCUREMENT_REPORT.setText(r.getString(R.string.right_management_reports_procurement_report_text));
		MANAGEMENT_REPORTS_SALES_REPORT.setText(r.getString(R.string.right_management_reports_sales_report_text));
		MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT.setText(r.getString(R.string.right_management_reports_consolidated_sales_report_text));
        MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT.setText(r.getString(R.string.right_management_reports_gross_profit_report_text));
		MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT.setText(r.getString(R.string.right_management_reports_commodity_movements_report_text));
        MANAGEMENT_REPORTS_ALCOHOL_REPORT.setText(r.getString(R.string.right_management_reports_alcohol_report_text));
		DOCUMENTS_JOURNAL.setText(r.getString(R.string.right_documents_journal_text));
		OPERATIONS_JOURNAL.setText(r.getString(R.string.right_operations_journal_text));
		SETTINGS_MAIN.setText(r.getString(R.string.right_settings_main_text));
		SETTINGS_SESSION.setText(r.getString(R.string.right_settings_session_text));
		SETTINGS_DICTIONARIES.setText(r.getString(R.string.right_settings_dictionaries_text));
		SETTINGS_USERS.setText(r.getString(R.string.right_settings_users_text));
		SETTINGS_HARDWARE.setText(r.getString(R.string.right_settings_hardware_text));
		SETTINGS_EXCHANGE.setText(r.getString(R.string.right_settings_exchange_text));
		SETTINGS_EGAIS.setText(r.getString(R.string.right_settings_egais_text));
		SERVICE_EXCHANGE.setText(r.getString(R.string.right_service_exchange_text));
		SERVICE_DATABASE.setText(r.getString(R.string.right_service_database_text));
		SERVICE_LICENSING.setText(r.getString(R.string.right_service_licensing_text));
		SERVICE_FEEDBACK.setText(r.getString(R.string.right_service_feedback_text));
		EXTERNAL_SERVICE.setText(r.getString(R.string.right_external_service_text));
	}

	/**
	 * The label shown in lists and text comes from the loaded resource, not from the constant
	 * name; before loadTexts this returns null, and string concatenation then prints "null". Use
	 * name() when a stable identifier is needed.
	 */
	@Override
	public String toString() {
		return text;
	}

	/**
	 * Private, so the texts can change only through loadTexts.
	 */
	private void setText(String text) {
		this.text = text;
	}

	/**
	 * Arrays.asList builds a new fixed-size list on each call, backed by its own array: set works,
	 * but add and remove throw UnsupportedOperationException, so a caller that wants to grow or
	 * shrink the defaults must copy them into a resizable list first.
	 */
	public static List<UserRight> defaultRights() {
		// The list holds 23 distinct constants with no duplicates. It begins with OPEN_TARE and
		// lists SELL_ADDITIONAL_REGISTER_POSITION_FREE after the payment terminal entry, so its
		// order differs from the declaration. It leaves out
		// PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE, every settings, management report and
		// journal right, and every commodity right except PRINT_PRICE.
		return Arrays.asList(
				CASH_OPERATIONS_OPEN_TARE,

				CASH_OPERATIONS_SELL,
				CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE,
				CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT,
				CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT,

				CASH_OPERATIONS_PAYBACK,
				CASH_OPERATIONS_PAYBACK_BY_SUM,
				CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE,
				CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE,
				CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT,
				CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT,

				CASH_OPERATIONS_OPEN_SESSION,
				CASH_OPERATIONS_CLOSE_SESSION,
				CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME,
				CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME,
				CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION,

				CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE,

				CASH_REPORTS_X_REPORT,
				CASH_REPORTS_Z_REPORT,

				COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE,

				SERVICE_EXCHANGE,
				SERVICE_DATABASE,
				SERVICE_FEEDBACK
		);
	}
}
