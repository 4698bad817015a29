/*
 * Persists an ordered list of SalePosition entries to a named JSON file through PositionJson.
 * Accessors call ensureLoaded first, read methods return new SalePosition objects built from the
 * stored ones, and each change rewrites the file with save. putPosition merges by code, so it adds
 * at most one entry per code.
 */
package ru.obvonex.tabletpos.engine.cache;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;

public class PositionCache extends JsonFileCache {

	private List<SalePosition> positions = new Vector<>();

	public PositionCache(String fileName, Context context) {
		super(fileName, context);
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		positions.clear();
		JSONArray itemsJson = json.getJSONArray("items");
		if (itemsJson != null) {
			for (int i = 0; i < itemsJson.length(); i++) {
				JSONObject positionJsson = itemsJson.getJSONObject(i);
				// Passing true makes PositionJson drop stored positions whose code
				// CommodityManager no longer finds.
				SalePosition position = PositionJson.fromJson(positionJsson, true, context);
				// positions that could not be restored are skipped
				if (position != null) {
					positions.add(position);
				}
			}
		}
	}

	@Override
	protected void writeJson(JSONObject json) throws JSONException {
		JSONArray itemsJson = new JSONArray();
		for (SalePosition p : positions) {
			itemsJson.put(PositionJson.toJson(p));
		}
		json.put("items", itemsJson);

	}

	public List<SalePosition> copyPositions() {
		ensureLoaded();
		List<SalePosition> result = new Vector<>();
		for (SalePosition p : positions) {
			result.add(new SalePosition(p));
		}
		return result;
	}

	public int size() {
		ensureLoaded();
		return positions.size();
	}

	public SalePosition getPosition(int index) {
		ensureLoaded();
		// index must lie in 0..size()-1, otherwise Vector throws.
		return new SalePosition(positions.get(index));
	}

	public void putPosition(CommodityType type, String code, String name, Unit unit, BigDecimal quantity, BigDecimal price, String articleCode, BigDecimal taxInfo, Long alcoholType, BigDecimal unitSum) {
		ensureLoaded();
		int index = indexOfCode(code);
		SalePosition p;
		// An existing code is replaced by a new position that keeps the old index as its number
		// and combines the old and new quantity with QuantityMath.addQuantity. In both branches
		// price fills the regular price and the sum, and mark is null.
		if (index != -1) {
			p = new SalePosition(index, type, code, name, unit, price, price, QuantityMath.addQuantity(quantity, positions.get(index).getQuantity()), articleCode, null, BigDecimal.ZERO, taxInfo, alcoholType, unitSum);
			positions.set(index, p);
		} else {
			// A new code is appended with its number equal to the current size, for example 3 when
			// three positions exist. removePosition does not renumber the rest.
			p = new SalePosition(positions.size(), type, code, name, unit, price, price, quantity, articleCode, null, BigDecimal.ZERO, taxInfo, alcoholType, unitSum);
			positions.add(p);
		}
		save();
	}

	public void removePosition(int index) {
		ensureLoaded();
		positions.remove(index);
		save();
	}

	public void clear() {
		ensureLoaded();
		positions.clear();
		save();
	}

	public boolean contains(String code) {
		ensureLoaded();
		return indexOfCode(code) != -1;
	}

	public int indexOfCode(String code) {
		ensureLoaded();
		// Linear scan that returns the first match, or -1 when no position has this code.
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public BigDecimal getQuantityByCode(String code) {
		int index = indexOfCode(code);
		if (index != -1) {
			return positions.get(index).getQuantity();
		}
		// An absent code reads as zero quantity.
		return BigDecimal.ZERO;
	}
}
