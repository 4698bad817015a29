/*
 * Gson target holding the admin key that the key endpoints return.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

public class KeyResponse {
	@SerializedName("key")
	private String key;

	public String getKey() {
		return key;
	}
}
