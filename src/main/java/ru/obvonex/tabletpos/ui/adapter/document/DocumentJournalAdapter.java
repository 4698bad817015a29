/*
 * Binds journal rows for a cursor of Document2 values, reading every shown value from the
 * document's DocumentHeader. The base TextDataAdapter is given the row layout and calls bindView
 * with a view that may be recycled. bindView creates or reuses a holder, then fills the state
 * icon, session, number, type, signed result sum and open and close times. A missing result sum or
 * close time shows "-".
 */
package ru.obvonex.tabletpos.ui.adapter.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class DocumentJournalAdapter extends TextDataAdapter<Document2> {

    /**
     * Cached child views of one journal row, held in the row's tag.
     */
    private static class DocumentJournalViewHolder {
        ImageButton stateButton;
        TextView sessionText;
        TextView numberText;
        TextView typeText;
        TextView resultSumText;
        TextView openDateText;
        TextView closeDateText;
    }

    public DocumentJournalAdapter(Context context, Cursor2<Document2> cursor) {
        super(R.layout.item_document_journal, cursor);
    }

    @Override
    protected View bindView(
            int position, View view, ViewGroup parent, int itemResource)
    {
        final DocumentJournalViewHolder viewHolder;
        // Without a recycled view, the layout passed as itemResource is inflated and its children
        // are looked up once. Otherwise the holder stored in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemResource, null);

            viewHolder = new DocumentJournalViewHolder();
            viewHolder.stateButton = (ImageButton) view.findViewById(R.id.state);
            viewHolder.sessionText= (TextView) view.findViewById(R.id.session);
            viewHolder.numberText = (TextView) view.findViewById(R.id.number);
            viewHolder.typeText = (TextView) view.findViewById(R.id.type);
            viewHolder.resultSumText = (TextView) view.findViewById(R.id.result_summ);
            viewHolder.openDateText = (TextView) view.findViewById(R.id.open);
            viewHolder.closeDateText = (TextView) view.findViewById(R.id.close);

            view.setTag(viewHolder);
        } else {
            viewHolder = (DocumentJournalViewHolder) view.getTag();
        }

        Document2 document = getItem(position);
        // A null document leaves the row untouched.
        if (document != null) {
            DocumentHeader header = document.getHeader();

            // state icon
            switch (header.getState()) {
                // Only NEW and CLOSED map to an icon, and any other state sets no image in this
                // call.
                case NEW:
                    viewHolder.stateButton.setImageResource(R.drawable.doc_state_open);
                    break;
                case CLOSED:
                    viewHolder.stateButton.setImageResource(R.drawable.doc_state_close);
                    break;
            }

            // The session number goes through String.valueOf, while number and type are read with
            // toString, so this line needs the header to have both set.
            viewHolder.sessionText.setText(String.valueOf(header.getSessionNumber()));
            viewHolder.numberText.setText(header.getNumber().toString());
            viewHolder.typeText.setText(header.getDocumentType().toString());

            // The sum is getResultSum() multiplied by the sign DocType.signOf gives for the document
            // type, so 100.00 with sign -1 shows as -100.00. A null value shows "-".
            BigDecimal resultSum = header.getResultSum();
            viewHolder.resultSumText.setText(
                    resultSum != null ? MoneyFormatter.formatGroupedCents(
                            MoneyMath.multiplyRounded(resultSum, DocType.signOf(header.getDocumentType())))
                        : "-");

            // Open and close times share one pattern: day, month and four-digit year, then 24-hour
            // time with seconds.
            viewHolder.openDateText.setText(
                    DateUtils.formatDate(header.getCreatedAt(), "dd/MM/yyyy HH:mm:ss"));

            // A null close time shows "-" instead of a formatted date.
            Date closedAt = header.getClosedAt();
            viewHolder.closeDateText.setText(
                    closedAt != null ? DateUtils.formatDate(closedAt, "dd/MM/yyyy HH:mm:ss") : "-");
        }

        return view;
    }
}
