/*
 * Gson target for one entry of an error reply: message text plus code.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

public class ErrorItem {
	@SerializedName(value = "error")
	private String error;
	@SerializedName(value = "code")
	private String code;

	public String getError() {
		return error;
	}

	public String getCode() {
		return code;
	}
}
