/*
 * Read-only view of one stored document. The document id arrives in the intent extra inDocumentId
 * and is looked up through engineState. refreshContent finishes the screen if no document is held;
 * otherwise it sets the caption, fills the header fields and starts loading. The data source it
 * supplies loads the document's transactions into a cursor, which is handed to the
 * TransactionAdapter once loaded. Opening the screen requires the DOCUMENTS_JOURNAL right.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.TransactionAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;

public class ViewDocumentActivity extends DataManagementActivity {
	
	public ViewDocumentActivity() {
		super(false);
	}

	private TextView sessionText;
	private TextView stateText;
	private TextView openText;
	private TextView closeText;
	private TextView summText;
	private TextView resultSummText;
	private ListView documentList;
	
	private DataSourceAdapter<Transaction> adapter;
	
	private Document2 document = null;
	
	@Override
	protected void refreshContent() {
		// The document is looked up again from the intent id before anything is drawn, so each
		// refresh shows its current header.
		releaseLoadables();
		if (document == null)
			finish();
		else {
			DocumentHeader header = document.getHeader();
			// Caption example: document number 15 shows as "15|" followed by the document type's
			// toString.
			setCaption(header.getNumber() + "|" + header.getDocumentType().toString());
			showWaitDialog();
			loadData();
		}
	}

	@Override
	protected void prepareContent() {
	}

	@Override
	protected Integer getCaptionResId() {
		return null;
	}

	private void releaseLoadables() {
		// -1 marks a missing extra. In that case the previously held document is kept, which is
		// null on first open, so refreshContent closes the screen.
		long documentId = getIntent().getLongExtra("inDocumentId", -1);
		if (documentId != -1)
			document = engineState.findDocument(documentId, false);
	}

	@Override
	protected void initContent() {
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_view_document, arenaLayout);
		if (inputView != null) {
			sessionText = (TextView) inputView.findViewById(R.id.head_text_session);
			stateText = (TextView) inputView.findViewById(R.id.head_text_state);
			openText = (TextView) inputView.findViewById(R.id.head_text_open);
			closeText = (TextView) inputView.findViewById(R.id.head_text_close);
			summText = (TextView) inputView.findViewById(R.id.head_text_summ);
			resultSummText = (TextView) inputView.findViewById(R.id.head_text_result_summ);
			documentList = (ListView) inputView.findViewById(R.id.list);
			
			// The adapter starts without a source; it receives the transaction cursor in
			// notifyLoaded.
			adapter = new TransactionAdapter(engineState, null);
			
			documentList.setAdapter(adapter);
		}
	}

	private void showWaitDialog() {
		if (document != null){
			DocumentHeader header = document.getHeader();
			sessionText.setText(getString(R.string.leading_space_format, header.getSessionNumber()));
			stateText.setText(getString(R.string.leading_space_format, header.getState().toString()));
			openText.setText(getString(R.string.view_document_a_head_text_open_template, 
					Item.format(header.getOpenUser(), header.getOpenUserCode(), this), 
					DateUtils.formatDate(header.getCreatedAt(), "dd/MM/yyyy HH:mm:ss")
				)
			);

			String closeInfo = Item.format(header.getCloseUser(), header.getCloseUserCode(), this);
			Date closeDate = header.getClosedAt();
			// Close info is shown only when a close date exists; without one a dash is shown even
			// if a close user is recorded.
			closeText.setText(closeDate != null ? closeInfo + " " + DateUtils.formatDate(closeDate, "dd/MM/yyyy HH:mm:ss") : "-");
			
			BigDecimal summ = header.getTotal();
			// Totals are multiplied by the sign DocType.signOf gives for the document type before
			// formatting; if that sign is -1, a total of 100.00 shows as -100.00. A null total
			// shows a dash.
			summText.setText(summ != null ? MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(summ, DocType.signOf(header.getDocumentType()))) : "-");
			
			BigDecimal resultSumm = header.getResultSum();
			resultSummText.setText(resultSumm != null ? MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(resultSumm, DocType.signOf(header.getDocumentType()))) : "-");
		}
	}
	
	@Override
	public DataSource createDataSource() {
		return new ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity.DataSource(){
			private Cursor2<Transaction> cursor;

			@Override
			public Set<Cursor2<?>> getLoadables() {
				Set<Cursor2<?>> loadables = new HashSet<Cursor2<?>>();
				// A new cursor is created on each getLoadables call and kept in this field, so
				// notifyLoaded passes that same cursor to the adapter. document must be non-null
				// here.
				cursor = engineState.findTransactions(document.getId());
				loadables.add(cursor);
				return loadables;
			}

			@Override
			public void notifyLoaded() {
				//notify the adapter that data is loaded
				adapter.setSource(cursor);
			}
			
		};
	}

	@Override
	protected boolean checkPrerequisites() {
		return hasPermission(UserRight.DOCUMENTS_JOURNAL);
	}
	
}
