/*
 * Gson wrapper for an error body's "errors" list. It stays null when the key is absent.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {
	@SerializedName(value = "errors")
	private List<ErrorItem> errors;

	public List<ErrorItem> getErrors() {
		return errors;
	}
}
