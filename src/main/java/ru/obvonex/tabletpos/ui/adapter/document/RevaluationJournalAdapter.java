/*
 * Binds the revaluation journal from a cursor of Document2 values, filling only rows whose item is
 * a Revaluation. Such a row shows a name built from the header number and a base-document line
 * built from the revaluation's item id and revaluation date. It also shows the header's close
 * time. The base adapter receives the row layout and calls bindView, which reuses a tag-held
 * holder for recycled views.
 */
package ru.obvonex.tabletpos.ui.adapter.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.Revaluation;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;

public class RevaluationJournalAdapter extends TextDataAdapter<Document2> {

    public RevaluationJournalAdapter(Cursor2<Document2> cursor) {
        super(R.layout.item_revaluation_document_journal, cursor);
    }

    /**
     * Cached child views of one journal row.
     */
    private static class RevaluationJournalViewHolder {
        TextView nameText;
        TextView baseDocumentText;
        TextView dateText;
    }

    @Override
    protected View bindView(int position, View view, ViewGroup parent, int itemResource) {
        final RevaluationJournalViewHolder viewHolder;

        View resultView = view;

        // Inflating the layout and looking up children happens only for a fresh row, and recycled
        // rows take the holder from their tag.
        if (resultView == null) {
            resultView = LayoutInflater.from(parent.getContext()).inflate(itemResource, null);

            viewHolder = new RevaluationJournalViewHolder();
            viewHolder.nameText = (TextView) resultView.findViewById(R.id.name);
            viewHolder.baseDocumentText = (TextView) resultView.findViewById(R.id.base_document);
            viewHolder.dateText = (TextView) resultView.findViewById(R.id.date);

            resultView.setTag(viewHolder);
        } else {
            viewHolder = (RevaluationJournalViewHolder) resultView.getTag();
        }

        Document2 document = getItem(position);

        // The instanceof test also rejects null, so any row whose item is not a Revaluation gets
        // no new text in this call.
        if (document instanceof Revaluation) {

            Revaluation revaluation = (Revaluation) document;

            // The name template receives the header number as text.
            String associate = parent.getContext().getString(R.string.revaluation_documents_journal_a_name_template,
                    revaluation.getHeader().getNumber().toString());
            // The base-document template receives two arguments: the item id as text and the
            // revaluation date in DateUtils' default format.
            String system = parent.getContext().getString(R.string.revaluation_documents_journal_a_base_document_template,
                    revaluation.getItemId().toString(),
                    DateUtils.formatDateDefault(revaluation.getRevaluationDate()));
            viewHolder.nameText.setText(associate);
            viewHolder.baseDocumentText.setText(system);
            // The close time uses day, month and four-digit year with 24-hour time and seconds,
            // the same pattern as the document journal.
            viewHolder.dateText.setText(DateUtils.formatDate(document.getHeader().getClosedAt(), "dd/MM/yyyy HH:mm:ss"));
        }

        return resultView;
    }
}
