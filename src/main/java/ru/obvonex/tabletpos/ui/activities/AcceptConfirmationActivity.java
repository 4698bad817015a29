/*
 * Shows the accept positions held by the session manager, with their count and total, and on Done
 * registers them as one document. After a successful registration the session positions are
 * cleared and RESULT_OK is returned. A user with the revaluation right is then asked whether to
 * open the revaluation editor for the new document.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.ui.adapter.ReceiptItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;

/**
 * Confirms the accept of the session positions with an optional comment. The registered document
 * can then serve as the base of a revaluation.
 */
public class AcceptConfirmationActivity extends BaseSmartActivity {

    private EditText descriptionInput;
    private TextView totalQuantityView;
    private TextView totalSumView;
    private ListView itemsList;

    @Override
    protected Integer getCaptionResId() {
        return R.string.accept_confirmation_a_caption;
    }

    @Override
    protected void initContent() {
        inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_accept_confirmation, arenaLayout);
        descriptionInput = (EditText) inputView.findViewById(R.id.edit_description);
        totalQuantityView = (TextView) inputView.findViewById(R.id.total_quantity);
        totalSumView = (TextView) inputView.findViewById(R.id.total_summ);
        itemsList = (ListView) inputView.findViewById(R.id.items);
        // In landscape the top drawer starts open.
        if (getCurrentOrientation() == ScreenOrientation.LANDSCAPE)
            ((Drawer) inputView.findViewById(R.id.top_drawer)).setOpen(true, false);
        inputView.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAccept();
            }
        });
        headerLayout.setBackgroundResource(R.color.header_background);
    }

    @Override
    protected void prepareContent() {
    }

    @Override
    protected void refreshContent() {
        // Read from the session manager on each refresh, and read again on confirmation, so the
        // positions shown are the ones registered.
        List<SalePosition> items = sessionManager.getAcceptItems();
        BigDecimal sum = BigDecimal.ZERO;
        // The total is the sum of each position's total: positions of 10.50, 2.00 and 7.25 give
        // 19.75.
        for (SalePosition item : items) {
            sum = MoneyMath.add(sum, item.getTotalSum());
        }
        // The quantity line shows the number of positions (items.size()), not the sum of their
        // quantities, so the three positions above show 3.
        totalQuantityView.setText(Html.fromHtml(getString(R.string.accept_a_total_quantity_html, Integer.toString(items.size()))));
        totalSumView.setText(Html.fromHtml(getString(R.string.accept_a_total_summ_html, MoneyFormatter.formatGroupedCents(sum))));
        itemsList.setAdapter(new ReceiptItemAdapter(this, items, true));
    }

    @Override
    protected boolean checkPrerequisites() {
        return hasPermission(UserRight.COMMODITIES_OPERATIONS_ACCEPT);
    }

    private void confirmAccept() {
        final Long documentId = engineState.registerAccept(descriptionInput.getText().toString(), sessionManager.getAcceptItems());
        // A null id means the document was not registered; the session positions stay so the user
        // can retry.
        if (documentId == null) {
            showMessage(getString(R.string.accept_confirmation_a_msg_register_error));
            return;
        }
        MoneyFormatter.reportMetricaEventWithKey(this, "Проведение документов", "Документ приёмки");
        // Cleared only after a successful registration. RESULT_OK is set before the dialog, so the
        // caller sees success whatever the answer.
        sessionManager.clearAccept();
        setResult(Activity.RESULT_OK, new Intent());
        // Without the revaluation right no question is asked.
        if (!hasPermission(UserRight.COMMODITIES_OPERATIONS_CREATE_REVALUATION)) {
            finish();
            return;
        }
        new YesNoDialog(this, getString(R.string.accept_confirmation_a_msg_revaluation_question), new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    Intent intent = new Intent(AcceptConfirmationActivity.this, EditRevaluationDocumentActivity.class);
                    // The new document's id is passed as a long, as the base of the revaluation.
                    intent.putExtra("extra_inBaseDocumentId", documentId.longValue());
                    startActivity(intent);
                }
                // Both answers finish this screen; a yes first starts the revaluation editor.
                finish();
            }
        }).show();
    }
}
