/*
 * Enum of the two kinds of refund, by receipt or by sum, with titles filled from string resources
 * by loadTitles. getTitle and toString return null until that call.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Типы возврата
 */
public enum PaybackType {
	BY_RECEIPT,
	BY_SUM;


	private String title;


	/**
	 * Инициализация списочных настроек из локализации
	 */
	public static void loadTitles(Resources resources) {
		// Overwrites both titles, so a repeat call applies a changed locale.
		BY_RECEIPT.setTitle(  resources.getString(R.string.payback_type_enum_by_receipt_text));
		BY_SUM.setTitle(    resources.getString(R.string.payback_type_enum_by_sum_text));
	}


	@Override
	public String toString() {
		return getTitle();
	}

	public String getTitle() { return title; }


	private void setTitle(String value) {
		title = value;
	}

}
