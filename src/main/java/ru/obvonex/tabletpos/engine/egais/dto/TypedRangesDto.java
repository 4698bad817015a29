/*
 * Holds a type string and a list of ActivePeriodDto ranges and serializes them to a JSON string.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TypedRangesDto {
	private final String type;

	private final List<ActivePeriodDto> ranges;

	public TypedRangesDto(String type, List<ActivePeriodDto> ranges) {
		this.type = type;
		this.ranges = ranges;
	}

	public final String getType() {
		return this.type;
	}

	public final List<ActivePeriodDto> getRanges() {
		return this.ranges;
	}

	/**
	 * Produces an object with TYPE and RANGES keys, where RANGES is an array of each range's
	 * toJson result in list order; an empty list gives an empty array. A JSONException returns
	 * null, but a null ranges list throws NullPointerException, which is not caught.
	 */
	public final String toJson() {
		try {
			JSONObject result = new JSONObject();
			result.put("TYPE", this.type);
			JSONArray rangesJson = new JSONArray();
			for (ActivePeriodDto interval : this.ranges) {
				rangesJson.put(interval.toJson());
			}
			result.put("RANGES", rangesJson);
			return result.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}
	}
}
