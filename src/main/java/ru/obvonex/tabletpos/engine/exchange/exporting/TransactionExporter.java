/*
 * Writes the transactions selected by a query to a text writer, one CRLF-terminated line each,
 * optionally preceded by a three-line header whose last line is a persisted, incremented export
 * number. The body narrows the query to the transaction id range between the found minimum and
 * maximum, loads a cursor under Locks.primaryLock, prepares HandlerRegistry, and formats each
 * transaction with the handler it returns, joining fields with the shared separator. Between steps
 * the monitor may cancel the export or make the loop yield the lock. The cursor, id bounds and
 * current transaction are fields so the yield callbacks can reopen the cursor where the loop
 * stopped.
 */
package ru.obvonex.tabletpos.engine.exchange.exporting;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.DocumentQueries;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.RecordFormatter;
import ru.obvonex.tabletpos.engine.exchange.fiscal.HandlerRegistry;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class TransactionExporter{

    //=============================================================================================
    //  Private fields
    //=============================================================================================

	private Resources resources;
	/**
	 * Its primary field is overwritten with the id range, both at the start of the body and after
	 * each yield.
	 */
	private OperationBase query;
	private boolean noHeader;

	/**
	 * Collects the handler id of each written transaction; it is never cleared, so it accumulates
	 * over repeated export calls.
	 */
	private Set<Long> exportedIds = new HashSet<>();

	private Cursor2<Transaction> cursor;
	private Long minId;
	private Long maxId;
	private Transaction currentTransaction;

    //=============================================================================================
    //  Public methods
    //=============================================================================================

    /**
     * Create exporter
     * @param resources - context resources
     * @param query - transaction query
     * @param noHeader - if true no file header
     */
	public TransactionExporter(Resources resources, OperationBase query, boolean noHeader) {
		this.resources = resources;
		this.query = query;
		this.noHeader = noHeader;
	}

    /**
     * Returns exported document ids
     * @return document ids
     */
	public Set<Long> getExportedIds() {
		// Returns the live set, not a copy.
		return exportedIds;
	}

    /**
     * Export documents
     * @param writer - destination
     * @param monitor - document events listener
     * @throws ExchangeException - if export failed
     * @throws ExchangeException2 - if export has been cancelled
     */
	public void export(BufferedWriter writer, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 
	{        
		if(!noHeader) {
			notifyProgress(monitor);
			writeHeader(writer);
		}
        
        // Each of these calls only checks for cancellation, which surfaces as ExchangeException2.
        notifyProgress(monitor);        
		writeBody(writer, monitor);
		notifyProgress(monitor);
	}

	//=============================================================================================
    //  Private methods
    //=============================================================================================

	private void writeHeader(BufferedWriter writer) throws ExchangeException {
		try {
			writer.write("#");
			writer.write("\r\n");
			
			writer.write("1");
			writer.write("\r\n");
			

			AppSettings settings = AppSettings.getInstance();
			// The stored counter is advanced and saved before writing, so a stored 41 gives a
			// header line of 42 and stays 42 even if the write then fails.
			int id = settings.getExportReportId();
			id++;
			settings.setExportReportId(id);
			writer.write(String.valueOf(id));
            writer.write("\r\n");

		} catch (IOException e) {	
            throw new ExchangeException(resources.getString(R.string.tablet_pos_exchange_export_failed_to_write_file));
		} 		
	}

	private void writeBody(BufferedWriter writer, ExchangeMonitor monitor) throws ExchangeException {

        Log.d("TabletPOS","writeBody start");
		// Lets the monitor hand control to a waiting main thread during the loop. onYieldStart() closes
		// the cursor and drops the lock. onYieldEnd() relocks and reloads from the ID after the last
		// written transaction. For example, after writing ID 57 the range restarts at 58..maxId,
		// so no line is repeated.
		ExchangeMonitor.Yieldable yieldable = new ExchangeMonitor.Yieldable() {

			@Override
			public void onYieldStart() throws ExchangeException2 {
				cursor.close();
				Locks.primaryLock.unlock();
			}

			@Override
			public void onYieldEnd() throws ExchangeException2 {
				Locks.primaryLock.lock();
				// currentTransaction is non-null here because a yield is only offered after a
				// transaction has been written.
				minId = currentTransaction.getId() + 1L;
                query.primary = ValueFactory.pair(minId, maxId);
                cursor = DocumentQueries.loadDocuments(query);
			}
		};

        // Reset so the outer finally block sees null if a failure happens before loading.
        cursor = null;//will be initialized later

		try {

            Log.d("TabletPOS", "getMinTransactionId");
			// The range bounds are stored in fields because onYieldEnd() reuses maxId and replaces
			// minId.
			minId = DocumentQueries.findMinTransactionId(query);
			notifyProgress(monitor);

            Log.d("TabletPOS","minId: "+minId);
            Log.d("TabletPOS","getMaxTransactionId");
            maxId = DocumentQueries.findMaxTransactionId(query);
            Log.d("TabletPOS","maxId: "+maxId);
			notifyProgress(monitor);

            query.primary = ValueFactory.pair(minId, maxId);
            notifyProgress(monitor);

            Log.d("TabletPOS","lock 1");
			// This first hold covers only loading and the emptiness check; an empty range raises
			// the no-data error, which the catch below rethrows unchanged.
			Locks.primaryLock.lock();
			try {
                Log.d("TabletPOS","cursor.listTransactions();");
                cursor = DocumentQueries.loadDocuments(query);

				if (cursor.getCount() == 0) {
					throw new ExchangeException(resources.getString(R.string.tablet_pos_exchange_export_no_data_for_export));
				}            	
			} finally {
				Locks.primaryLock.unlock();
                Log.d("TabletPOS","unlock 1");
			}
			notifyProgress(monitor);

            Log.d("TabletPOS","initFactory()");
			// Runs before the loop so handlerFor works from a registry initialized with the
			// current exchange settings.
			initFactory2();
			notifyProgress(monitor);

            Log.d("TabletPOS","lock2");
			// Held for the whole loop, released only while the monitor yields.
			Locks.primaryLock.lock();			
			try {
                Log.d("TabletPOS","start main while");
				while (cursor.hasNext()) {
                    Log.d("TabletPOS","----------next step!");
					currentTransaction = cursor.next();
                    Log.d("TabletPOS","Transaction id"+ currentTransaction.getId());
					RecordFormatter dispatcher = HandlerRegistry.handlerFor(currentTransaction);
					
					// A transaction with no handler stops the export with an error naming its id.
					if (dispatcher == null) {
						throw new ExchangeException(
								resources.getString(R.string.tablet_pos_exchange_export_failed_to_process_transaction_template, 
										resources.getString(R.string.tablet_pos_exchange_export_unknown_transaction),
										currentTransaction.getId().toString()));
					}

                    Log.d("TabletPOS","transaction process");
					String[] record = dispatcher.format(currentTransaction);
                    Log.d("TabletPOS","got fields: "+ Arrays.toString(record));
					writer.write(StringUtils.join(record, FieldFormatter.getSeparator()));
					writer.write("\r\n");
					
					// The id recorded is the handler's, not the transaction's own id.
					exportedIds.add(currentTransaction.getHandler().getId());
					notifyProgress(monitor);
					if (monitor != null) {
						monitor.yieldIfMainWaiting(yieldable);
					}
				}								
			} finally {
                Log.d("TabletPOS","unlock all");
				// Releases every hold this thread has on the lock, so it ends up unlocked whether
				// the loop finished, threw, or failed during a yield.
				while(Locks.primaryLock.isHeldByCurrentThread()) {
					Locks.primaryLock.unlock();
				}
			}
		} catch (IOException e) {
			throw new ExchangeException(resources.getString(R.string.tablet_pos_exchange_export_failed_to_write_file));
		} catch (ru.obvonex.tabletpos.engine.exchange.export.ExchangeException fe) {
			// Formatting errors from a handler are reported with their own description and code.
			throw new ExchangeException(
					resources.getString(R.string.tablet_pos_exchange_export_failed_to_process_transaction_template, 
							fe.getDescription(), fe.getCode().toString()));         
		} catch (ExchangeException ex) {
			// Messages already built above, such as no data or unknown transaction, pass through
			// without being replaced.
			throw ex;
		} catch(Throwable t) {
			// Any other failure is logged with its cause and reported as a database read error.
			Log.e("TabletPOS", "writeBody failed", t);
			throw new ExchangeException(resources.getString(R.string.tablet_pos_exchange_export_failed_to_read_transactions_form_db));
		} finally {
			// Closes whichever cursor is current, which may be one reopened by onYieldEnd().
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
	}		
	
	private void initFactory2() {
		HandlerRegistry.init(ExchangeSettings.fromSettings());		
	}		

	private void notifyProgress(ExchangeMonitor monitor) throws ExchangeException2 {
		if (monitor != null) {
			// Without a monitor nothing here checks for cancellation, so the export cannot be
			// cancelled.
			monitor.checkCancelled();
		}
	}
}
