/*
 * Singleton that returns a localized error for an empty or malformed phone, or null when the phone
 * is valid.
 */
package ru.obvonex.tabletpos.engine.validation;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public class PhoneValidator {
	private static PhoneValidator instance = new PhoneValidator();
	
	private PhoneValidator() {
	}
	
	public static PhoneValidator getInstance() {
		return instance;
	}
	
	public String validatePhone(Resources resources, String phone) {
		String error = null;
		if (phone.isEmpty()) {
			error = resources.getString(R.string.validation_error_value_should_exist);
		} else {
			// Accepts only +7 followed by exactly ten digits, e.g. +79001234567 passes and
			// 89001234567 fails.
			if (!phone.matches("^\\+7\\d{10}$")) {
				error = resources.getString(R.string.validation_error_incorrect_phone);
			}
		}
		return error;
	}

}
