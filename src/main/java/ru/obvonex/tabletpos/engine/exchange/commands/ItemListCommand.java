/*
 * Turns a five-argument command into one LabelTemplate row plus a list of Transaction rows that
 * point to it. doExecute clears the parsed fields and has parseArgs fill them. It then finds the
 * template by groupId and updates it, or inserts a new one, through ItemLookup. itemSpec is split
 * into space-separated tokens, and parseItem turns each token into one Transaction according to
 * its leading type symbol. isValidItemSet checks the whole set before each Transaction receives
 * the template id as its parent and ExistenceCheck stores them together; any invalid input ends
 * the run with a CommandException subclass.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FieldParser;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.BarcodeException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.model.label.BarcodeElementType;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;
import ru.obvonex.tabletpos.engine.model.label.LeadingZeroOption;
import ru.obvonex.tabletpos.engine.model.label.Transaction;
import ru.evotor.utils.NumberUtils;

/**
 * Parsed arguments live in instance fields that doExecute overwrites on each run and that
 * parseItems and fillRecord read afterwards.
 */
public class ItemListCommand extends ArgumentCommand {

	/**
	 * Used by CODE and BARCODE items when their rounding field is missing or is not a valid
	 * LeadingZeroOption ordinal.
	 */
	private static final LeadingZeroOption defaultRounding = LeadingZeroOption.LEAVE;

	private String groupId;

	private String groupType;

	private String subgroup;
	
	private String subsubgroup;

	private String itemSpec;

	/**
	 * Minimum number of colon-separated fields for each item type, checked in parseItem before the
	 * type-specific parser runs; it is built once per instance in the constructor.
	 */
	private Map<BarcodeElementType, Integer> minLengths;

	public ItemListCommand() {
		minLengths = new HashMap<>();
		initMinLengths();
	}

	@Override
	protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache cache) throws CommandException {
		// Cleared before parsing so that no value from an earlier run on this instance carries
		// into this one.
		groupId = null;
		groupType = null;
		subgroup = null;
		subsubgroup = null;
		itemSpec = null;
		parseArgs(daoProvider, args);

		ItemLookup itemLookup = daoProvider.getItemLookup();
		ExistenceCheck existenceCheck = daoProvider.getExistenceCheck();

		// Templates are keyed by groupId: an existing one is overwritten with the new fields,
		// otherwise a fresh one is inserted, and either write failing raises DbModifyException.
		LabelTemplate record = itemLookup.findByCode(groupId, true);

		if (record == null) {
			record = new LabelTemplate();

			fillRecord(record);

			if (!itemLookup.insert(record)) {
				throw new DbModifyException();
			}
		} else {
			fillRecord(record);

			if (!itemLookup.update(record)) {
				throw new DbModifyException();
			}
		}

		// Items are parsed only after the template is written, so a malformed itemSpec throws
		// BarcodeException after that insert or update is already made. Example: tokens of types
		// CODE, PRICE and QUANTITY pass validation, while adding a SUM token or a second CODE
		// token fails.
		List<Transaction> items = parseItems();
		if(isValidItemSet(items)) {
			for (Transaction item : items) {
				item.setParentId(record.getId());
			}
		} else {
			throw new BarcodeException();
		}

		// existsById2 must confirm the template id before the items that reference it are stored.
		if (!existenceCheck.existsById2(record.getId())) {
			throw new DbModifyException();
		}

		// All items go to storage in one insertAll call, and a false result raises
		// DbModifyException.
		if (!existenceCheck.insertAll(items)) {
			throw new DbModifyException();
		}
	}

	@Override
	public boolean isStandalone() {
		return true;
	}

	private void parseArgs(DaoProvider daoProvider, String[] args) throws CommandException {
		// A false result from the inherited validateArgs is reported as too few parameters before
		// any index is read.
		if (!validateArgs(daoProvider, args)) {
			throw new NotEnoughParamsException();
		}

		// Arguments 0, 1 and 4 are required; a null or empty value raises IncorrectFieldException
		// carrying that argument's index.
		groupId = args[0];
		if (groupId == null || groupId.isEmpty()) {
			throw new IncorrectFieldException(0);
		}

		groupType = args[1];
		if (groupType == null || groupType.isEmpty()) {
			throw new IncorrectFieldException(1);
		}

		// Arguments 2 and 3 are optional, and an empty one becomes null. A value that is present
		// may contain only ASCII letters and digits, so "A1" passes and "A-1" fails with index 2.
		subgroup = FieldParser.readString(args, 2);
		if (subgroup.isEmpty()) {
			subgroup = null;
		}
		if (subgroup != null) {
			if (!subgroup.matches("^[a-zA-Z0-9]*$")) {
				throw new IncorrectFieldException(2);
			}
		}

		subsubgroup = FieldParser.readString(args, 3);
		if (subsubgroup.isEmpty()) {
			subsubgroup = null;
		}
		if (subsubgroup != null) {
			if (!subsubgroup.matches("^[a-zA-Z0-9]*$")) {
				throw new IncorrectFieldException(3);
			}
		}

		itemSpec = args[4];
		if (itemSpec == null || itemSpec.isEmpty()) {
			throw new IncorrectFieldException(4);
		}
	}

	@Override
	protected int expectedArgCount() {
		return 5;
	}

	private List<Transaction> parseItems() throws BarcodeException {
		List<Transaction> result = new ArrayList<Transaction>();
		// StringUtils.split treats a run of spaces as one separator and yields no empty tokens, so
		// an all-space spec gives an empty list, which isValidItemSet then rejects.
		String[] items = StringUtils.split(itemSpec, " ");

		for (String item : items) {
			Transaction itemRecord = parseItem(item);
			result.add(itemRecord);
		}

		return result;
	}

	/**
	 * No rule counts UNUSED items, so any number of them may appear.
	 */
	private boolean isValidItemSet(List<Transaction> items) {
		return !items.isEmpty()
				// должен быть либо код либо штрихкод.
				&& (containsType(items, BarcodeElementType.CODE) || containsType(items, BarcodeElementType.BARCODE))
				// не может быть обоих кода и штрихкода.
				&& (!containsType(items, BarcodeElementType.CODE) || !containsType(items, BarcodeElementType.BARCODE))
				// не может быть одновременно цена, сумма и количество.
				&& (!containsType(items, BarcodeElementType.PRICE) || !containsType(items, BarcodeElementType.SUM)
						|| !containsType(items, BarcodeElementType.QUANTITY))
				// не может быть нескольких кодов
				&& !hasDuplicateType(items, BarcodeElementType.CODE)
				// не может быть нескольких штрихкодов
				&& !hasDuplicateType(items, BarcodeElementType.BARCODE)
				// не может быть нескольких цен
				&& !hasDuplicateType(items, BarcodeElementType.PRICE)
				// не может быть нескольких сумм
				&& !hasDuplicateType(items, BarcodeElementType.SUM)
				// не может быть нескольких количеств
				&& !hasDuplicateType(items, BarcodeElementType.QUANTITY);
	}

	private Transaction parseItem(String itemSpec) throws BarcodeException {
		if (itemSpec.isEmpty()) {
			throw new BarcodeException();
		}

		// The colon split also collapses adjacent separators, so a field cannot be left blank: a
		// token of the form type:4::1 yields three fields, with 1 landing at index 2 instead of 3.
		String[] attrs = StringUtils.split(itemSpec, ":");

		// The first field must map to a type through BarcodeElementType.fromSymbol, and the token
		// needs at least as many fields as minLengths gives for that type; otherwise
		// BarcodeException is thrown.
		BarcodeElementType type = parseItemType(attrs);
		if (type == null || attrs.length < minLengths.get(type)) {
			throw new BarcodeException();
		}

		Transaction record;

		switch (type) {
		case BARCODE: {
			record = parseBarcodeItem(attrs);
			break;
		}
		case CODE: {
			record = parseCodeItem(attrs);
			break;
		}
		case PRICE: {
			record = parsePriceItem(attrs);
			break;
		}
		case QUANTITY: {
			record = parseQuantityItem(attrs);
			break;
		}
		case SUM: {
			record = parseSumItem(attrs);
			break;
		}
		case UNUSED: {
			record = parseUnusedItem(attrs);
			break;
		}
		default: {
			throw new BarcodeException();
		}
		}
		return record;
	}

	private Transaction parseUnusedItem(String[] attrs) throws BarcodeException {

		// Only the field length at index 1 is read; the rounding, the symbol count of 5 and the
		// value ONE are fixed.
		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}
		
		return new Transaction(null, null, BarcodeElementType.UNUSED, leadZeroCnt,
				LeadingZeroOption.LEAVE, 5, false, BigDecimal.ONE);
	}

	private Transaction parseCodeItem(String[] attrs) throws BarcodeException {

		// Index 1 is the field length, which every item type requires within
		// Limits.MIN_FIELD_LENGTH..MAX_FIELD_LENGTH; a non-number parses to null and is rejected
		// the same way.
		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}

		// Index 2 is optional, and a missing or invalid ordinal falls back to defaultRounding.
		LeadingZeroOption rounding = parseRoundingPolicy(attrs, 2);
		if (rounding == null) {
			rounding = defaultRounding;
		}

		// Index 3 defaults to 5 when it is missing or non-numeric, and the result must lie within
		// the symbol-count limits.
		Integer symbolCount = parseInteger(attrs, 3);
		if(symbolCount == null) {
			symbolCount = 5;
		}
		if(!isIntInRange(Limits.MIN_SYMBOL_COUNT, Limits.MAX_SYMBOL_COUNT, symbolCount)) {
			throw new BarcodeException();
		}
		
		return new Transaction(null, null, BarcodeElementType.CODE, leadZeroCnt, rounding, symbolCount,
				false, BigDecimal.ONE);
	}

	/**
	 * Reads the same fields and limits as parseCodeItem; only the stored type differs.
	 */
	private Transaction parseBarcodeItem(String[] attrs) throws BarcodeException {

		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}

		LeadingZeroOption rounding = parseRoundingPolicy(attrs, 2);
		if (rounding == null) {
			rounding = defaultRounding;
		}

		Integer symbolCount = parseInteger(attrs, 3);
		if(symbolCount == null) {
			symbolCount = 5;
		}
		if(!isIntInRange(Limits.MIN_SYMBOL_COUNT, Limits.MAX_SYMBOL_COUNT, symbolCount)) {
			throw new BarcodeException();
		}
		
		return new Transaction(null, null, BarcodeElementType.BARCODE, leadZeroCnt, rounding, symbolCount,
				false, BigDecimal.ONE);
	}

	private Transaction parsePriceItem(String[] attrs) throws BarcodeException {

		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}

		// The price must lie within Limits.MIN_PRICE..MAX_PRICE with at most two decimals; "12,50"
		// is accepted because parseDecimal rewrites the comma.
		BigDecimal price = parseDecimal(attrs, 2);
		if(price == null || !isInRange(Limits.MIN_PRICE, Limits.MAX_PRICE, 2, price)) {
			throw new BarcodeException();
		}

		// parseFlag throws when index 3 is absent, so a price token needs four fields to pass even
		// though its minimum length is three.
		boolean useEmbeddedPrice = parseFlag(attrs, 3);
		
		return new Transaction(null, null, BarcodeElementType.PRICE, leadZeroCnt, LeadingZeroOption.LEAVE, 5,
				useEmbeddedPrice, price);
	}

	/**
	 * Uses the same layout as a price item and is checked against the same price limits.
	 */
	private Transaction parseSumItem(String[] attrs) throws BarcodeException {

		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}

		BigDecimal sum = parseDecimal(attrs, 2);
		if(sum == null || !isInRange(Limits.MIN_PRICE, Limits.MAX_PRICE, 2, sum)) {
			throw new BarcodeException();
		}

		boolean useEmbeddedSum = parseFlag(attrs, 3);
		
		return new Transaction(null, null, BarcodeElementType.SUM, leadZeroCnt, LeadingZeroOption.LEAVE, 5,
				useEmbeddedSum, sum);
	}

	private Transaction parseQuantityItem(String[] attrs) throws BarcodeException {

		Integer leadZeroCnt = parseInteger(attrs, 1);
		if(leadZeroCnt == null || !isIntInRange(Limits.MIN_FIELD_LENGTH, Limits.MAX_FIELD_LENGTH, leadZeroCnt)) {
			throw new BarcodeException();
		}

		BigDecimal quantity = parseDecimal(attrs, 2);
		// A quantity allows three decimals and is checked against the quantity limits instead of
		// the price limits.
		if(quantity == null || !isInRange(Limits.MIN_QUANTITY, Limits.MAX_QUANTITY, 3, quantity)) {
			throw new BarcodeException();
		}
		
		boolean useEmbeddedQuantity = parseFlag(attrs, 3);
		
		return new Transaction(null, null, BarcodeElementType.QUANTITY, leadZeroCnt, LeadingZeroOption.LEAVE, 5,
				useEmbeddedQuantity, quantity);
	}
	
	private BarcodeElementType parseItemType(String[] attrs) {
		BarcodeElementType type = null;

		// Empty attrs or an empty first field give null, which parseItem rejects.
		String item = (attrs.length > 0) ? attrs[0] : null;
		if (item != null && !item.isEmpty()) {
			type = BarcodeElementType.fromSymbol(item);
		}

		return type;
	}

	/**
	 * Returns null for a missing index or a non-integer string, leaving the caller to choose a
	 * default or reject the value.
	 */
	private Integer parseInteger(String[] attrs, int index) {
		Integer result = null;
		if (index < attrs.length) {
			try {
				result = Integer.valueOf(attrs[index]);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	private BigDecimal parseDecimal(String[] attrs, int index) {
		BigDecimal result = null;
		if (index < attrs.length) {
			try {
				// Every character other than a digit, plus or minus becomes a dot, so "12,50"
				// parses as 12.50, while "1,000.5" becomes "1.000.5", fails and gives null.
				result = new BigDecimal(attrs[index].replaceAll("[^\\d\\+\\-]", "."));
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Unlike the other readers, this one throws on a missing or non-integer flag instead of
	 * returning a default; "0" is false and any other integer, such as "2", is true.
	 */
	private boolean parseFlag(String[] attrs, int index) throws BarcodeException {
		boolean result = false;
		if (index < attrs.length) {
			try {
				result = Integer.parseInt(attrs[index]) != 0;
			} catch (NumberFormatException e) {
				throw new BarcodeException();
			}
		} else {
			throw new BarcodeException();
		}

		return result;
	}

	/**
	 * The number is read as an ordinal of LeadingZeroOption; a negative value, a value that is too
	 * large or a non-number yields null.
	 */
	private LeadingZeroOption parseRoundingPolicy(String[] attrs, int index) {
		LeadingZeroOption result = null;
		if (index < attrs.length) {
			Integer policy = null;
			try {
				policy = Integer.valueOf(attrs[index]);
			} catch (NumberFormatException e) {
				return result;
			}

			if (policy >= 0 && LeadingZeroOption.values().length > policy) {
				result = LeadingZeroOption.values()[policy];
			}
		}

		return result;
	}

	private boolean containsType(List<Transaction> items, BarcodeElementType type) {
		boolean result = false;
		for (Transaction item : items) {
			if (item.getPaybackType().equals(type)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns true at the second match, so a single match or none gives false.
	 */
	private boolean hasDuplicateType(List<Transaction> items, BarcodeElementType type) {
		boolean result = false;

		int count = 0;
		for (Transaction item : items) {
			if (item.getPaybackType().equals(type)) {
				count = count + 1;
				if (count > 1) {
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * PRICE, SUM and QUANTITY need three fields and the others need two. Each type that parseItem
	 * handles needs an entry here, because a missing key makes the unboxed comparison in parseItem
	 * throw.
	 */
	private void initMinLengths() {
		minLengths.clear();

		minLengths.put(BarcodeElementType.CODE, 2);

		minLengths.put(BarcodeElementType.BARCODE, 2);

		minLengths.put(BarcodeElementType.PRICE, 3);

		minLengths.put(BarcodeElementType.SUM, 3);

		minLengths.put(BarcodeElementType.QUANTITY, 3);

		minLengths.put(BarcodeElementType.UNUSED, 2);
	}

	/**
	 * Copies the parsed arguments onto the template; subgroup and subsubgroup are passed as null
	 * when they were empty.
	 */
	private void fillRecord(LabelTemplate record) {
		record.setTitle(groupId);
		record.setSubtitle(groupType);
		record.setFooter(subgroup);
		record.setBarcodeText(subsubgroup);
	}

	/**
	 * True when the scale from NumberUtils.scale2 is at most precision and NumberUtils.isInRange
	 * accepts the value; price and sum use precision 2, quantity uses 3.
	 */
	private boolean isInRange(BigDecimal lowerLimit, BigDecimal higherLimit, int precision, BigDecimal quantity) {
		return (NumberUtils.scale2(quantity) <= precision && NumberUtils.isInRange(lowerLimit, higherLimit, quantity));
	}

	/**
	 * Integers are checked as BigDecimals with precision 0, reusing the same limit test.
	 */
	private boolean isIntInRange(BigDecimal lowerLimit, BigDecimal higherLimit, Integer quantity) {
		return isInRange(lowerLimit, higherLimit, 0, new BigDecimal(quantity));
	}
}
