/*
 * One point returned by the admin listing, with name, uuid and numeric id. The id is a boxed Long
 * and may be null.
 */
package ru.obvonex.tabletpos.engine.integration.api.model;

import com.google.gson.annotations.SerializedName;

public class Pos {
	@SerializedName("name")
	private String name;
	@SerializedName("uuid")
	private String uuid;
	@SerializedName("id")
	private Long id;

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Returns only the name, so anything that renders this object as text shows the point name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
