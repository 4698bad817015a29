/*
 * Enum of payment kinds, each with a fixed integer code (CASH 1, CASHLESS 2) and a localized title
 * loaded by loadTitles. getCode and fromCode convert between a constant and its number.
 */
package ru.obvonex.tabletpos.engine.model2;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Типы платежей
 */
public enum PaymentType {
	CASH(1),
	CASHLESS(2);
	
	
	private String title;
	
	private int code;

	
	PaymentType(int code) {
		this.code = code;
	}
	
	
	/**
	 * Инициализация списочных настроек из локализации
	 */
	public static void loadTitles(Resources resources) {
		CASH.setTitle(                  resources.getString(R.string.payment_type_enum_cash_text));
		CASHLESS.setTitle(              resources.getString(R.string.payment_type_enum_cashless_text));
	}


	@Override
	public String toString(){
		return getTitle();
	}

	public String getTitle() { return title; }


	private void setTitle(String value) {
		title = value;
	}


	public int getCode() { return code; }
	
	
	/**
	 * Maps 1 to CASH and 2 to CASHLESS, and any other value, such as 0 or 3, to null, so callers
	 * must handle null. A new constant needs a case here as well as its code in the constructor.
	 */
	public static PaymentType fromCode(int typeCode) {
		PaymentType payment;

		switch (typeCode) {
			case 1: { payment = CASH; break; }
			case 2: { payment = CASHLESS; break; }
			default: { payment = null; break; }
		}

		return payment;
	}

}
