/*
 * Keeps barcode label templates and uses them to read scanned codes. Each template is a
 * LabelTemplate with a list of Transaction field rows linked to it by parent id. Every database
 * call runs under Locks.primaryLock. The three writes also run inside one DAO transaction, which
 * is handed to SqlHelper for rollback on any Throwable and logged to EventJournal on success.
 * parseScannedCode cuts a scanned string into fields by the rows' lengths and fills a ProductInfo,
 * which computeLineTotals then completes using the commodity's price.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.barcode.BarcodeChecksumException;
import ru.obvonex.tabletpos.engine.barcode.BarcodeFieldException;
import ru.obvonex.tabletpos.engine.barcode.BarcodeTypeException;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.SelectCriteria;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model.label.Transaction;

/**
 * Позволяет работать с товарными штрихкодами.
 */
public class BarcodeTemplateManager {
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static BarcodeTemplateManager INSTANCE = new BarcodeTemplateManager();

	public static BarcodeTemplateManager getInstance() {
		return INSTANCE;
	}

	private BarcodeTemplateManager() {
	}

	/**
	 * The lock covers only issuing the query. The caller reads the returned cursor after the lock
	 * is released and is responsible for closing it.
	 */
	public Cursor2<LabelTemplate> loadAllTemplates() {
		Locks.primaryLock.lock();
		try {
			ItemLookup templateDao = EngineProvider.getEngine().getItemLookup();
			return templateDao.query(true, new Value[]{templateDao.orderById(true)});
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public Cursor2<Transaction> loadTemplateIterator(long templateId) {
		Locks.primaryLock.lock();
		try {
			SelectCriteria criteria = new SelectCriteria();
			// Selects field rows by the template id wrapped as a query value, ordered through
			// orderById(true), which is the order parseScannedCode consumes them in when given
			// this cursor.
			criteria.criteria = ValueFactory.wrapValue(templateId);
			ExistenceCheck transactionDao = EngineProvider.getEngine().getExistenceCheck();
			return transactionDao.query(criteria, true, new Value[]{transactionDao.orderById(true)});
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public List<Transaction> getTemplates(long templateId) {
		Cursor2<Transaction> iter = null;
		try {
			// The finally closes the cursor even when toList throws; the null check covers a throw
			// from loadTemplateIterator itself.
			iter = loadTemplateIterator(templateId);
			return iter.toList();
		} finally {
			if (iter != null)
				iter.close();
		}
	}

	public LabelTemplate getTemplate(long templateId) {
		Locks.primaryLock.lock();
		try {
			return EngineProvider.getEngine().getItemLookup().findById(templateId, true);
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public Cursor2<LabelTemplate> queryTemplates(String name) {
		Locks.primaryLock.lock();
		try {
			return EngineProvider.getEngine().getItemLookup().findByCode(name);
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public LabelTemplate saveTemplate(LabelTemplate template, List<Transaction> transactions) {
		Locks.primaryLock.lock();
		try {
			DaoProvider daoProvider = EngineProvider.getEngine();
			try {
				daoProvider.beginTransaction();
				// A failed insert ends the transaction without marking it successful and returns
				// null.
				if (!daoProvider.getItemLookup().insert(template)) {
					daoProvider.endTransaction();
					return null;
				}

				// Runs after the template insert so each row takes the id the template carries at
				// that point.
				for (Transaction transaction : transactions) {
					transaction.setParentId(template.getId());
				}

				if (!daoProvider.getExistenceCheck().insertAll(transactions)) {
					daoProvider.endTransaction();
					return null;
				}

				// журнал
				EventJournal.logItemAdded(R.string.dict_name_barcode_templates_text, template.toString());

				daoProvider.setTransactionSuccessful();
			} catch (Throwable throwable) {
				SqlHelper.rollbackTransaction(throwable, daoProvider);
				return null;
			}
			return template;
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public boolean updateTemplate(LabelTemplate template, List<Transaction> transactions) {
		Locks.primaryLock.lock();
		try {
			DaoProvider daoProvider = EngineProvider.getEngine();
			try {
				daoProvider.beginTransaction();
				if (!daoProvider.getItemLookup().update(template)) {
					daoProvider.endTransaction();
					return false;
				}

				for (Transaction transaction : transactions) {
					// Ids are cleared so insertAll writes the rows as new ones under the template
					// id instead of reusing the ids the caller passed in.
					transaction.setId((Long) null);
					transaction.setParentId(template.getId());
				}

				// existsById2 on the field-row DAO must report true for the template id; otherwise
				// the update ends unmarked and returns false.
				if (!daoProvider.getExistenceCheck().existsById2(template.getId())) {
					daoProvider.endTransaction();
					return false;
				}

				if (!daoProvider.getExistenceCheck().insertAll(transactions)) {
					daoProvider.endTransaction();
					return false;
				}

				// журнал	
				EventJournal.logItemEdited(R.string.dict_name_barcode_templates_text, template.toString());
				daoProvider.setTransactionSuccessful();

			} catch (Throwable throwable) {
				SqlHelper.rollbackTransaction(throwable, daoProvider);
				return false;
			}

			return true;
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	public boolean deleteTemplate(long barcodeTemplateId) {
		Locks.primaryLock.lock();
		try {
			DaoProvider daoProvider = EngineProvider.getEngine();
			try {
				daoProvider.beginTransaction();
				if (!daoProvider.getExistenceCheck().existsById2(barcodeTemplateId)) {
					daoProvider.endTransaction();
					return false;
				}

				ItemLookup dao = daoProvider.getItemLookup();
				// Loaded before the delete only to give the journal entry its text; a null result
				// logs an empty string.
				LabelTemplate template = dao.findById(barcodeTemplateId, true);

				if (!dao.deleteById(barcodeTemplateId)) {
					daoProvider.endTransaction();
					return false;
				}

				// журнал
				EventJournal.logItemRemoved(R.string.dict_name_barcode_templates_text, template != null ? template.toString() : "");

				daoProvider.setTransactionSuccessful();
			} catch (Throwable t) {
				SqlHelper.rollbackTransaction(t, daoProvider);
				return false;
			}
		} finally {
			Locks.primaryLock.unlock();
		}

		return true;
	}

	/**
	 * Fields are consumed in cursor order, and each takes getQuantity() characters starting where
	 * the previous one ended. For example, lengths 2, 5 and 5 on a 13-character scan cut [0,2),
	 * [2,7) and [7,12) and ignore the last character. A scan shorter than the total length makes
	 * substring throw StringIndexOutOfBoundsException. The cursor is read to the end but not
	 * closed here.
	 */
	public ProductInfo parseScannedCode(String scannedCode, Cursor2<Transaction> transactions) throws BarcodeChecksumException {
		Transaction currentTransaction;
		ProductInfo productInfo = new ProductInfo();
		int start = 0;
		int end;

		while (transactions.hasNext()) {
			currentTransaction = transactions.next();
			end = start + currentTransaction.getQuantity();
			String chunk = scannedCode.substring(start, end);
			start += currentTransaction.getQuantity();
			// The field type picks the setter: CODE goes to setName, BARCODE to setCode, PRICE to
			// setPrice, SUM to setQuantity and QUANTITY to setSum. Other types are skipped, and a
			// repeated type overwrites the earlier value.
			switch (currentTransaction.getPaybackType()) {
				case CODE:
					productInfo.setName(parseCode(chunk, currentTransaction));
					break;
				case PRICE:
					productInfo.setPrice(parsePrice(chunk, currentTransaction));
					break;
				case BARCODE:
					productInfo.setCode(parseBarcode(chunk, currentTransaction));
					break;
				case SUM:
					productInfo.setQuantity(parseSum(chunk, currentTransaction));
					break;
				case QUANTITY:
					productInfo.setSum(parseQuantity(chunk, currentTransaction));
					break;
                default:
                    break;
			}
		}

		return productInfo;
	}

	private String parseCode(String code, Transaction transaction) {
		return applyFormat(code, transaction);
	}

	private String parseBarcode(String barcode, Transaction transaction) {
		return applyFormat(barcode, transaction);
	}

	private BigDecimal parsePrice(String price, Transaction transaction) throws BarcodeChecksumException {
		// The chunk's integer is multiplied by the row's getSum() factor through multiplyRounded;
		// for example, the chunk "01250" contributes 1250 times that factor.
		return nullIfZero(MoneyMath.multiplyRounded(parseInteger(price), transaction.getSum()), transaction);
	}

	private BigDecimal parseSum(String sum, Transaction transaction) throws BarcodeChecksumException {
		return nullIfZero(MoneyMath.multiplyRounded(parseInteger(sum), transaction.getSum()), transaction);
	}

	private BigDecimal parseQuantity(String quantity, Transaction transaction) throws BarcodeChecksumException {
		BigDecimal result = nullIfZero(QuantityMath.multiplyQuantity(parseDecimal(quantity), transaction.getSum()), transaction);
		// A zero that nullIfZero kept, because the row is not marked completed, is rejected as a
		// checksum error. A parsed quantity field is therefore either null or non-zero.
		if (result != null && result.compareTo(BigDecimal.ZERO) == 0) {
			throw new BarcodeChecksumException();
		}

		return result;
	}

	private BigDecimal nullIfZero(BigDecimal value, Transaction transaction) {
		// Zero becomes null only when the row's getCompleted() is true; any other value, zero
		// included, passes through unchanged.
		if (value.compareTo(BigDecimal.ZERO) == 0 && transaction.getCompleted()) {
			return null;
		}

		return value;
	}

	private BigDecimal parseInteger(String value) throws BarcodeChecksumException {
		// Only one or more characters 0-9 pass, so an empty chunk, a sign or a separator throws;
		// "0042" becomes 42.
		if (!value.matches("\\d+")) {
			throw new BarcodeChecksumException();
		}

		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			throw new BarcodeChecksumException();
		}
	}

	private BigDecimal parseDecimal(String value) throws BarcodeChecksumException {
		// Accepts digits with at most one comma after the first digit, and reads the comma as the
		// decimal point. "12,5" becomes 12.5, while ",5" and "1.5" are rejected.
		if (!value.matches("\\d+,?\\d*")) {
			throw new BarcodeChecksumException();
		}

		try {
			return new BigDecimal(value.replaceAll(",", "."));
		} catch (NumberFormatException e) {
			throw new BarcodeChecksumException();
		}
	}

	private String applyFormat(String value, Transaction template) {
        // LEAVE keeps the chunk. TRUNCATE strips leading zeros ("00123" to "123", "000" to "").
        // FIX keeps the first getOrder() characters and left-pads with zeros to that width (width
        // 6: "123" to "000123", "12345678" to "123456"). Any other type yields null.
        switch (template.getPaymentType()) {
            case LEAVE:
                break;
            case TRUNCATE:
                value = StringUtils.removePattern(value, "^0+");
                break;
            case FIX:
                value = StringUtils.leftPad(StringUtils.left(value, template.getOrder()), template.getOrder(), "0");
                break;
            default:
                value = null;
                break;
        }

		return value;
	}

	public void computeLineTotals(ProductInfo productInfo, Commodity commodity) throws BarcodeFieldException, BarcodeTypeException {
		// A null sum selects computeByQuantity, which fills it in; otherwise computeByPrice keeps
		// the sum and derives the price or the quantity from it.
		if (productInfo.getSum() == null) {
			computeByQuantity(productInfo, commodity);
		} else {
			computeByPrice(productInfo, commodity);
		}
	}

	/**
	 * A missing price is taken from commodity.getQuantity(), and sum becomes ONE when quantity is
	 * missing, else quantity divided by price. Non-positive price throws BarcodeTypeException;
	 * non-positive quantity throws BarcodeFieldException.
	 */
	private void computeByQuantity(ProductInfo productInfo, Commodity commodity) throws BarcodeFieldException, BarcodeTypeException {
		// The sum is null on entry. When either field is missing, the sum starts at ONE and
		// quantity becomes price times one. When both are present, the sum is quantity divided by
		// price.
		if (productInfo.getQuantity() == null || productInfo.getPrice() == null) {
			productInfo.setSum(BigDecimal.ONE);
			if (productInfo.getQuantity() == null) {
				if (productInfo.getPrice() == null) {
					// neither
					productInfo.setPrice(commodity.getPrice());
				} else {
					// price specified, quantity not
					if (productInfo.getPrice().signum() <= 0) {
						throw new BarcodeTypeException();
					}
				}
				productInfo.setQuantity(MoneyMath.multiplyRounded(productInfo.getPrice(), productInfo.getSum()));
			} else {
				// quantity specified, price not
				if (productInfo.getQuantity().signum() <= 0) {
					throw new BarcodeFieldException();
				}
				productInfo.setPrice(commodity.getPrice());
				if (productInfo.getPrice().signum() <= 0) {
					throw new BarcodeTypeException();
				}
				productInfo.setSum(QuantityMath.divideQuantity(productInfo.getQuantity(), productInfo.getPrice()));
			}
		} else {
			if (productInfo.getPrice().signum() <= 0) {
				throw new BarcodeTypeException();
			}
			if (productInfo.getQuantity().signum() <= 0) {
				throw new BarcodeFieldException();
			}
			productInfo.setSum(QuantityMath.divideQuantity(productInfo.getQuantity(), productInfo.getPrice()));
		}
	}

	private void computeByPrice(ProductInfo productInfo, Commodity commodity) throws BarcodeFieldException, BarcodeTypeException {
		if (productInfo.getQuantity() != null) {
			if (productInfo.getQuantity().signum() <= 0) {
				throw new BarcodeFieldException();
			}
			// A scanned quantity is divided by the sum through divide2 to give the price; the
			// branch below instead multiplies the price by the sum to give the quantity.
			productInfo.setPrice(MoneyMath.divide2(productInfo.getQuantity(), productInfo.getSum()));
		} else {
			if (productInfo.getPrice() != null) {
				if (productInfo.getPrice().signum() <= 0) {
					throw new BarcodeTypeException();
				}
			} else {
				productInfo.setPrice(commodity.getPrice());
			}
			productInfo.setQuantity(MoneyMath.multiplyRounded(productInfo.getPrice(), productInfo.getSum()));
		}
	}

}
