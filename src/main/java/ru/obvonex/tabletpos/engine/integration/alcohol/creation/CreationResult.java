/*
 * Gson target for the product upload reply: a list of created items.
 */
package ru.obvonex.tabletpos.engine.integration.alcohol.creation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CreationResult {

	@SerializedName(value = "created")
	private List<CreatedItem> created;

	public List<CreatedItem> getCreated() {
		return created;
	}

	/**
	 * Each CreatedItem holds the uuid and the id that the server returns for one created item.
	 */
	@SuppressWarnings("WeakerAccess")
	public static class CreatedItem {
		@SerializedName(value = "uuid")
		private String uuid;
		@SerializedName(value = "id")
		private String id;

		public String getUuid() {
			return uuid;
		}

		public String getId() {
			return id;
		}
	}

}
