/*
 * Gson target holding the numeric point id that admin assignment returns.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

public class PosRef {
	@SerializedName("pos")
	private Long pos;

	public Long getPos() {
		return pos;
	}
}
