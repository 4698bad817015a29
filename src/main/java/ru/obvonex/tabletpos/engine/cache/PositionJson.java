/*
 * Converts a SalePosition to a flat JSON object and back. fromJson reads each field with a
 * fallback and rejects records whose name, quantity or price is missing. For coded positions it
 * refreshes the name and measure from CommodityManager, and it can discard positions whose code is
 * no longer found.
 */
package ru.obvonex.tabletpos.engine.cache;

import android.content.Context;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;

public class PositionJson {

	/**
	 * Fallback for absent numeric fields. It marks a missing quantity or price.
	 */
	private static final BigDecimal MINUS_ONE = new BigDecimal("-1");

	public static JSONObject toJson(SalePosition position) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("positionId", position.getNumber());
		json.put("commodityType", position.getPositionType().name());
		json.put("commodityCode", position.getCode());
		// The commodityName key is filled from getUnitName(), and fromJson passes it back as the
		// name argument.
		json.put("commodityName", position.getUnitName());
		json.put("quantity", position.getQuantity());
		json.put("priceRegular", position.getPrice());
		json.put("priceReallyUsed", position.getSum());
		json.put("barcode", position.getBarcode());
		json.put("mark", position.getMark());
		// A position without a measure stores -1.
		json.put("measureId", position.getMeasure() == null ? -1L : position.getMeasure().getId());
		json.put("alcoholByVolume", position.getAlcoholByVolume());
		json.put("alcoholProductKindCode", position.getAlcoholProductKindCode());
		json.put("tareVolume", position.getTareVolume());
		return json;
	}

	public static SalePosition fromJson(JSONObject json, boolean updateByArticleCode, Context context) {
		int positionId = json.optInt("positionId", -1);
		CommodityType commodityType = CommodityType.valueOf(json.optString("commodityType", CommodityType.NORMAL.name()));
		String commodityCode = json.optString("commodityCode", null);
		String name;
		// A position without a code takes its name from the free_price_position_name resource, not
		// from the stored one.
		if (commodityCode == null) {
			name = context.getResources().getString(R.string.free_price_position_name);
		} else {
			name = json.optString("commodityName", null);
		}
		long measureId = json.optLong("measureId", -1);
		BigDecimal quantity = new BigDecimal(json.optString("quantity", "-1"));
		BigDecimal price = new BigDecimal(json.optString("priceRegular", "-1"));
		BigDecimal sum = new BigDecimal(json.optString("priceReallyUsed", "-1"));
		String barcode = json.optString("barcode", null);
		String mark = json.optString("mark", null);
		BigDecimal alcoholByVolume = new BigDecimal(json.optString("alcoholByVolume", "-1"));
		// A non-integer value makes Long.valueOf throw NumberFormatException, which is not caught
		// here.
		Long alcoholProductKindCode = Long.valueOf(json.optString("alcoholProductKindCode", "-1"));
		BigDecimal tareVolume = new BigDecimal(json.optString("tareVolume", "-1"));
		SalePosition result = null;
		// compareTo ignores scale, so "-1.00" also counts as missing. A real quantity or price of
		// -1 is rejected the same way and leaves the result null.
		if (name != null && quantity.compareTo(MINUS_ONE) != 0 && price.compareTo(MINUS_ONE) != 0) {
			// positions without a commodity code always use measure 11
			Unit measure = ItemLookup.findById(commodityCode == null ? 11L : measureId);
			if (commodityCode != null) {
				Commodity commodity = CommodityManager.findByCode(commodityCode, false);
				// Catalog data replaces the stored name and measure. When updateByArticleCode is
				// false, an unknown code keeps the stored name and the measure found by measureId.
				if (commodity != null) {
					name = commodity.getName();
					measure = commodity.getUnit();
				} else if (updateByArticleCode) {
					return null;
				}
			}
			// The sum is not checked, so a missing priceReallyUsed arrives as -1.
			result = new SalePosition(positionId, commodityType, commodityCode, name, measure, price, sum, quantity, barcode, mark, BigDecimal.ZERO, alcoholByVolume, alcoholProductKindCode, tareVolume);
		}
		return result;
	}
}
