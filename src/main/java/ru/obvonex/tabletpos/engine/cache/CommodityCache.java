/*
 * Keeps a map of PaymentDocument items, keyed by getName(), in the internal file
 * egais_link_commodity as an items array. Every public method first calls ensureLoaded so the file
 * is parsed before use, each mutating call changes the map and then rewrites the whole file
 * through save, and copyItems returns a new map of newly built items.
 */
package ru.obvonex.tabletpos.engine.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.SessionState.PaymentDocument;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;

public class CommodityCache extends JsonFileCache {

	/**
	 * putItem and putItems store the caller's own objects here.
	 */
	private Map<String, PaymentDocument> items = new HashMap<>();

	public CommodityCache(Context context) {
		super("egais_link_commodity", context);
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		items.clear();
		JSONArray itemsJson = json.getJSONArray("items");
		if (itemsJson != null) {
			for (int i = 0; i < itemsJson.length(); i++) {
				PaymentDocument item = parseItem(itemsJson.getJSONObject(i));
				// When two items share a name, the later one in the array wins.
				items.put(item.getName(), item);
			}
		}
	}

	@Override
	protected void writeJson(JSONObject json) throws JSONException {
		JSONArray itemsJson = new JSONArray();
		for (PaymentDocument item : items.values()) {
			itemsJson.put(itemToJson(item));
		}
		json.put("items", itemsJson);

	}

	private PaymentDocument parseItem(JSONObject json) throws JSONException {
		// A missing commodityType gives a null type, and a name that is not a CommodityType
		// constant makes valueOf throw IllegalArgumentException. The getString keys are required
		// and throw JSONException when absent.
		String commodityTypeName = json.optString("commodityType", null);
		return new PaymentDocument(
				json.getString("id"),
				json.optString("commodityCode", null),
				json.optString("commodityName", null),
				commodityTypeName != null ? CommodityType.valueOf(commodityTypeName) : null,
				json.getString("productVCode"),
				json.getString("product_name"),
				json.getString("alco_code"),
				json.getString("capacity"),
				json.getString("alc_volume")
		);
	}

	/**
	 * Each key takes the getter whose value parseItem passes back in the same constructor
	 * position, so the two methods must change together.
	 */
	private JSONObject itemToJson(PaymentDocument item) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", item.getName());
		json.put("commodityType", item.getUnit() == null ? null : item.getUnit().name());
		json.put("commodityCode", item.getArticul());
		json.put("commodityName", item.getDescription());
		json.put("productVCode", item.getCode());
		json.put("product_name", item.getPrice());
		json.put("alco_code", item.getQuantity());
		json.put("capacity", item.getBalanceQuantity());
		json.put("alc_volume", item.getBarcode());
		return json;
	}

	public Map<String, PaymentDocument> copyItems() {
		ensureLoaded();
		Map<String, PaymentDocument> result = new HashMap<>();
		for (PaymentDocument i : items.values()) {
			result.put(i.getName(), new PaymentDocument(
					i.getName(),
					i.getArticul(),
					i.getDescription(),
					i.getUnit(),
					i.getCode(),
					i.getPrice(),
					i.getQuantity(),
					i.getBalanceQuantity(),
					i.getBarcode()
			));
		}
		return result;
	}

	public void putItem(PaymentDocument item) {
		// Loading first keeps save from replacing the file with only the items added since
		// startup.
		ensureLoaded();
		items.put(item.getName(), item);
		save();
	}

	public void putItems(List<PaymentDocument> list) {
		ensureLoaded();
		for (PaymentDocument i : list) {
			items.put(i.getName(), i);
		}
		save();
	}

	public void clear() {
		ensureLoaded();
		items.clear();
		save();
	}

}
