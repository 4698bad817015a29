/*
 * Builds a revaluation for the items of an accepted base document. loadBaseDocument takes the base
 * document id from the intent or, when none is passed, from the session manager, and onPostInit
 * shows that document's number and closing date and lists the session's revaluation items. Tapping
 * an item opens a price dialog whose result is written into the record; OK commits the revaluation
 * through engineState, and cancel clears the session's revaluation data. Back asks whether to save
 * before leaving.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.MarginRateService;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.RevaluationAdapter;
import ru.obvonex.tabletpos.ui.dialog.UpdatePriceDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoCancelDialog;

public class EditRevaluationDocumentActivity extends AbstractActivity {
	private TextView baseNumberText;
	private TextView baseDateText;
	private ListView itemList;
	private Button okButton;
	private Button cancelButton;

	private Document2 baseDocument;
	private DataSourceAdapter<EngineFacade.PositionRecord> itemAdapter;

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.COMMODITIES_OPERATIONS_CREATE_REVALUATION);
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_revaluation_document);

		baseNumberText = (TextView) findViewById(R.id.document_base_number);
		baseDateText = (TextView) findViewById(R.id.document_base_date);
		itemList = (ListView) findViewById(R.id.list);
		okButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_cancel);
	}

	@Override
	protected void onPostInit() {
		sessionManager.resetExcept(OperationType.REVALUATION);

		// loadBaseDocument finishes the activity itself when it fails, so the header and adapter
		// are set up only for a valid base document.
		if (!initialized && loadBaseDocument()) {
			final DocumentHeader header = baseDocument.getHeader();

			baseNumberText.setText(String.format(
					getString(R.string.edit_revaluation_document_a_document_base_number_template),
					header.getNumber()));
			baseDateText.setText((String.format(
					getString(R.string.edit_revaluation_document_a_document_base_date_template),
					DateUtils.formatDateDefault(header.getClosedAt()))));

			itemAdapter = new RevaluationAdapter(new SimpleListCursor<EngineFacade.PositionRecord>(
					sessionManager.getRevaluationItems()));
			itemList.setAdapter(itemAdapter);
		}
	}

	@Override
	protected void onBindControls() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDocument();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelEditing();
			}
		});

		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final EngineFacade.PositionRecord record = (EngineFacade.PositionRecord) itemAdapter.getItem(position);
				// The dialog gets the record together with the rate inherited for its commodity.
				Rate inherited = MarginRateService.getInstance().findInheritedRate(
					record.getCommodity());

				final UpdatePriceDialog dialog = new UpdatePriceDialog(
						EditRevaluationDocumentActivity.this, record, inherited);
				dialog.setListener(new UpdatePriceDialog.PriceListener() {
					@Override
					public void onPriceChanged(BigDecimal price) {
						// Changes the record in place and refreshes the list; nothing is committed
						// until saveDocument.
						record.setPrice(price);
						itemAdapter.notifyDataSetChanged();
					}
				});

				dialog.show();
			}
		});
	}

	private boolean loadBaseDocument() {
		long baseDocumentId;
		boolean result = true;

		final Intent intent = getIntent();
		// An id in the intent starts a new revaluation: the session is cleared and stores this id,
		// so a later start without the extra falls back to the stored id in the else branch.
		if (intent.getLongExtra("extra_inBaseDocumentId", -1L) != -1L) {
			baseDocumentId = intent.getLongExtra("extra_inBaseDocumentId", -1L);
			baseDocument = engineState.findDocument(baseDocumentId, true);

			sessionManager.clearRevaluation();
			sessionManager.setRevaluationBaseDocumentId(baseDocumentId);
			engineState.unlockDocument(baseDocumentId);
		} else {
			baseDocumentId = sessionManager.getRevaluationBaseDocumentId();
			baseDocument = engineState.findDocument(baseDocumentId, true);
		}

		// Only an existing document of type ACCEPT can be the base; anything else closes the
		// screen and returns false.
		if (baseDocument == null || baseDocument.getHeader().getDocumentType() != DocType.ACCEPT) {
			finish();
			result = false;
		}

		return result;
	}

	private void saveDocument() {
		final DocumentHeader documentHeader = baseDocument.getHeader();

		// Commits under the base document's number and closing time; on failure the screen stays
		// open with an error message.
		if (!engineState.commitRevaluation(documentHeader.getNumber(),
				documentHeader.getClosedAt())) {
			showMessage(getString(R.string.edit_revaluation_document_a_msg_register_error));
		} else {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
	}

	private void cancelEditing() {
		sessionManager.clearRevaluation();
		finish();
	}

	@Override
	public void onBackPressed() {
		new YesNoCancelDialog(this,
				getString(R.string.edit_revaluation_document_a_msg_save_changes_on_back_question),
				new YesNoCancelDialog.ResultCallback() {
					@Override
					public void onResult(Boolean value) {
						// A null answer does nothing and leaves the screen open; yes calls
						// saveDocument first, and then yes and no both run the default back
						// handling.
						if (value != null) {
							if (value) {
								saveDocument();
							}

							EditRevaluationDocumentActivity.super.onBackPressed();
						}
					}
				}).show();
	}
}
