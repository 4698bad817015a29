/*
 * Gson target for the registration reply. It carries uid, key, a boxed point id that may be null,
 * and the name.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

public class Registration {
	@SerializedName("uid")
	private String uid;

	@SerializedName("key")
	private String key;

	@SerializedName("pos")
	private Long pos;

	@SerializedName("name")
	private String name;

	public String getUid() {
		return uid;
	}

	public String getKey() {
		return key;
	}

	public Long getPos() {
		return pos;
	}

	public String getName() {
		return name;
	}
}
