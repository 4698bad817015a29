/*
 * Lists ShiftRecord entries, each with a state icon, a cashier label, a mark, a tare volume, a
 * date and a document number. The adapter declares one view type per DocumentState value and gives
 * each row the ordinal of its record's state. As a result, the list hands bindView only recycled
 * views that last showed a record in the same state. Null mark, tare volume and date are shown as
 * "-".
 */
package ru.obvonex.tabletpos.ui.adapter.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class OpenTareListAdapter extends TextDataAdapter<ShiftRecord> {

    private static class OpenTareViewHolder {
        TextView nameText;
        TextView markText;
        ImageButton stateButton;
        TextView tareVolumeText;
        TextView dateText;
        TextView docNumberText;
    }

    public OpenTareListAdapter(Cursor2<ShiftRecord> cursor) {
        super(R.layout.item_open_tare_list, cursor);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per DocumentState constant, so every ordinal returned by getItemViewType
        // stays below this count.
        return DocumentState.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ShiftRecord record = getItem(position);
        // The record's state ordinal is its view type, so a record whose state has ordinal 1 is
        // type 1 and only shares recycled views with other records of that state.
        return record.state.ordinal();
    }

    @Override
    protected View bindView(int position, View view, ViewGroup parent,
            int itemResource)
    {
        final OpenTareViewHolder viewHolder;
        // The layout given as itemResource is inflated and its children cached only when no
        // recycled view is offered.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemResource, null);

            viewHolder = new OpenTareViewHolder();

            viewHolder.nameText = (TextView) view.findViewById(R.id.name);
            viewHolder.markText = (TextView) view.findViewById(R.id.mark);
            viewHolder.stateButton = (ImageButton) view.findViewById(R.id.state);
            viewHolder.tareVolumeText = (TextView) view.findViewById(R.id.tareVolume);
            viewHolder.dateText = (TextView) view.findViewById(R.id.date);
            viewHolder.docNumberText = (TextView) view.findViewById(R.id.docNumber);

            view.setTag(viewHolder);
        } else {
            viewHolder = (OpenTareViewHolder) view.getTag();
        }

        ShiftRecord record = getItem(position);
        if (record != null) {
            // Only NEW and CLOSED select an icon, and other states set none in this call.
            switch (record.state) {
                case NEW:
                    viewHolder.stateButton.setImageResource(R.drawable.doc_state_open);
                    break;
                case CLOSED:
                    viewHolder.stateButton.setImageResource(R.drawable.doc_state_close);
                    break;
            }

            // MoneyFormatter.formatCashierLabel builds the label from the record's name and code
            // using the parent's context.
            viewHolder.nameText.setText(MoneyFormatter.formatCashierLabel(record.name, record.code, parent.getContext()));
            viewHolder.markText.setText(record.mark == null ? "-" : record.mark);

            BigDecimal tareVolume = record.tareVolume;
            viewHolder.tareVolumeText.setText(
                    tareVolume != null ? MoneyFormatter.formatPlainQuantityAlt(tareVolume) : "-");

            // Only the day, month and year are shown here, with no time, and a null date gives
            // "-".
            viewHolder.dateText.setText(
                    record.date != null ? DateUtils.formatDate(record.date, "dd/MM/yyyy") : "-");

            // The template is read from resources on every bind and receives the document number
            // as its only argument.
            String template = parent.getContext().getResources().getString(R.string.open_tare_a_document_number_template);
            String docNumberText = String.format(template, record.documentNumber);
            viewHolder.docNumberText.setText(docNumberText);
        }

        return view;
    }
}
