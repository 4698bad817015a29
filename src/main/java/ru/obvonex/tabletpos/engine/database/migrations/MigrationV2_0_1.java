/*
 * Schema and data migration for version 2.0.1, with steps run in list order. It adds
 * BASE_DOCUMENT_NUMBER and COUPON_NUMBER columns to the open and close document transaction
 * tables, rebuilds DOCUMENTS_SELL, and fills COUPON_NUMBER from discount document rows. It then
 * moves RRN values from bank-operation rows into payment rows before the bank-operation
 * transactions and their table are removed. Each data step depends on the column added just before
 * it, and the table drop must follow TransferRrnStep, which joins that table.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.DropTableStatement;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.RenameTable;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

import java.util.LinkedList;
import java.util.List;

public class MigrationV2_0_1 extends Migration {
	public MigrationV2_0_1(Context context) {
		super(context);
	}

	@Override
	protected String getVersion() {
		return "2.0.1";
	}

	@Override
	protected int getVersionCode() {
		return 2000001;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();

		migrationSteps.add(new AddColumn("TRANSACTIONS_DOCUMENT_CLOSE", "BASE_DOCUMENT_NUMBER", "BIGINT", false, null));
		migrationSteps.add(new AddColumn("TRANSACTIONS_DOCUMENT_OPEN", "BASE_DOCUMENT_NUMBER", "BIGINT", false, null));
		migrationSteps.add(new DocumentsSellRebuildStep());
		migrationSteps.add(new AddColumn("TRANSACTIONS_DOCUMENT_CLOSE", "COUPON_NUMBER", "INTEGER", false, null));
		migrationSteps.add(new AddColumn("TRANSACTIONS_DOCUMENT_OPEN", "COUPON_NUMBER", "INTEGER", false, null));
		// заполняем COUPON_NUMBER для TRANSACTIONS_DOCUMENT_OPEN и TRANSACTIONS_DOCUMENT_CLOSE
		migrationSteps.add(new CouponNumberStep());
		migrationSteps.add(new AddColumn("TRANSACTIONS_PAYMENT", "RRN", "TEXT", false, null));
		// перетаскиваем в таблицу TRANSACTIONS_PAYMENT RRN, выковырянный из таблицы TRANSACTIONS_BANK_OPERATION
		migrationSteps.add(new TransferRrnStep());
		// This drop comes last because TransferRrnStep still reads TRANSACTIONS_BANK_OPERATION.
		migrationSteps.add(new DropTableStatement("TRANSACTIONS_BANK_OPERATION"));

		return migrationSteps;
	}

	// пересоздаёт таблицу DOCUMENTS_SELL с сохранением данных
	private static class DocumentsSellRebuildStep implements MigrationStep {
		/**
		 * The rename comes first so that the DOCUMENTS_SELL name is free for the new table. The
		 * copy reads TMP_DOCUMENTS_SELL, so the drop must run after it.
		 */
		private RenameTable backupDocumentsSellTable
				= new RenameTable("DOCUMENTS_SELL", "TMP_DOCUMENTS_SELL");
		private DropTableStatement dropTmpDocumentsSellTable
				= new DropTableStatement("TMP_DOCUMENTS_SELL");
		/**
		 * An anonymous subclass whose initializer block declares the five columns. All of them are
		 * NOT NULL, and ID is the primary key.
		 */
		private TableBuilder createDocumentsSellTable
				= new TableBuilder("DOCUMENTS_SELL") {{
					ColumnDefinition colDefId = new ColumnDefinition("ID", "INTEGER");
					colDefId.setPrimaryKey(true);
					colDefId.setNotNull(true);
					ColumnDefinition colDefCouponCashless = new ColumnDefinition("COUPON_CASHLESS", "INTEGER");
					colDefCouponCashless.setNotNull(true);
					ColumnDefinition colDefReceiptNumber = new ColumnDefinition("RECEIPT_NUMBER", "INTEGER");
					colDefReceiptNumber.setNotNull(true);
					ColumnDefinition colDefDiscountSumm = new ColumnDefinition("DISCOUNT_SUMM", "BIGINT");
					colDefDiscountSumm.setNotNull(true);
					ColumnDefinition colDefSumm = new ColumnDefinition("SUMM", "BIGINT");
					colDefSumm.setNotNull(true);

					addColumn(colDefId);
					addColumn(colDefCouponCashless);
					addColumn(colDefReceiptNumber);
					addColumn(colDefDiscountSumm);
					addColumn(colDefSumm);
				}};
		/**
		 * Only these five columns are copied by name, so no other column of the old table reaches
		 * the new one. A NULL in any of them fails the new NOT NULL constraints.
		 */
		private RawSqlStatement copyDocumentsSellData
				= new RawSqlStatement("INSERT INTO DOCUMENTS_SELL("
				+ "ID "
				+ ",SUMM "
				+ ",DISCOUNT_SUMM "
				+ ",RECEIPT_NUMBER "
				+ ",COUPON_CASHLESS) "
				+ "SELECT "
				+ "ID "
				+ ",SUMM "
				+ ",DISCOUNT_SUMM "
				+ ",RECEIPT_NUMBER "
				+ ",COUPON_CASHLESS "
				+ "FROM TMP_DOCUMENTS_SELL");


		@Override
		public void execute(SQLiteDatabase db) {
			backupDocumentsSellTable.execute(db);
			createDocumentsSellTable.execute(db);
			copyDocumentsSellData.execute(db);
			dropTmpDocumentsSellTable.execute(db);
		}
	}

	/**
	 * Joins three TRANSACTIONS rows that share one DOCUMENT_ID: the document-open row, the
	 * document-close row and a discount-document row with a coupon number. It copies that number
	 * onto both the open and the close row.
	 */
	private static class CouponNumberStep implements MigrationStep {
		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			Cursor cursor = null;
			try {
				String querySql
						= "SELECT "
						+ "TDO.ID as 'TRANSACTIONS_DOCUMENT_OPEN_ID', "
						+ "TDC.ID as 'TRANSACTIONS_DOCUMENT_CLOSE_ID', "
						+ "TDD.COUPON_NUMBER as 'COUPON_NUMBER' "
						+ "FROM TRANSACTIONS T1 "
						+ "JOIN TRANSACTIONS T2 ON T2.DOCUMENT_ID = T1.DOCUMENT_ID "
						+ "JOIN TRANSACTIONS T3 ON T3.DOCUMENT_ID = T1.DOCUMENT_ID "
						+ "INNER JOIN TRANSACTIONS_DOCUMENT_OPEN TDO ON TDO.ID = T1.ID "
						+ "INNER JOIN TRANSACTIONS_DOCUMENT_CLOSE TDC ON TDC.ID = T2.ID "
						+ "INNER JOIN TRANSACTIONS_DISCOUNT_DOCUMENT TDD ON TDD.ID = T3.ID "
						+ "WHERE TDD.COUPON_NUMBER IS NOT NULL";

				cursor = db.rawQuery(querySql, null);
				final int colIndexOpenId = cursor.getColumnIndex("TRANSACTIONS_DOCUMENT_OPEN_ID");
				final int colIndexCloseId = cursor.getColumnIndex("TRANSACTIONS_DOCUMENT_CLOSE_ID");
				final int colIndexCouponNumber = cursor.getColumnIndex("COUPON_NUMBER");

				final ContentValues cv = new ContentValues();
				final String[] whereArgs = new String[1];

				// cv and whereArgs are reused for every row. If one document has two coupon rows,
				// both updates run, and the number from the later cursor row remains.
				while (cursor.moveToNext()) {
					cv.put("COUPON_NUMBER", cursor.getInt(colIndexCouponNumber));
					whereArgs[0] = cursor.getString(colIndexOpenId);
					db.update("TRANSACTIONS_DOCUMENT_OPEN", cv, "ID = ?", whereArgs);
					whereArgs[0] = cursor.getString(colIndexCloseId);
					db.update("TRANSACTIONS_DOCUMENT_CLOSE", cv, "ID = ?", whereArgs);
				}
			} finally {
				// The cursor is closed even when a query or an update throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Pairs every payment transaction with every bank-operation transaction in the same document
	 * and copies the bank RRN onto the payment row.
	 */
	private static class TransferRrnStep implements MigrationStep {
		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			Cursor cursor = null;
			try {
				String querySql
						= "SELECT T_PAYMENT.ID as 'PAYMENT_ID', T_BANK.RRN as 'RRN' "
						+ "FROM TRANSACTIONS T1 "
						+ "JOIN TRANSACTIONS T2 ON T1.DOCUMENT_ID = T2.DOCUMENT_ID "
						+ "JOIN TRANSACTIONS_PAYMENT T_PAYMENT ON T1.ID = T_PAYMENT.ID "
						+ "JOIN TRANSACTIONS_BANK_OPERATION T_BANK ON T2.ID = T_BANK.ID";

				cursor = db.rawQuery(querySql, null);
				final int paymentIdColIndex = cursor.getColumnIndex("PAYMENT_ID");
				final int rrnIdColIndex = cursor.getColumnIndex("RRN");

				final ContentValues cv = new ContentValues();
				final String[] whereArgs = new String[1];
				// With two bank operations in one document, each payment is updated twice and
				// keeps the RRN from the last cursor row.
				while (cursor.moveToNext()) {
					whereArgs[0] = cursor.getString(paymentIdColIndex);
					cv.put("RRN", cursor.getString(rrnIdColIndex));
					db.update("TRANSACTIONS_PAYMENT", cv, "ID = ?", whereArgs);
				}

				// The BANK_OPERATION transaction rows are removed only after all RRNs are copied,
				// because the join above needs them. The same whereArgs array serves this delete.
				whereArgs[0] = "BANK_OPERATION";
				db.delete("TRANSACTIONS", "TRANSACTION_TYPE = ?", whereArgs);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
