/*
 * Renders inventory documents from a cursor as list rows that show a state icon, the creation
 * time, a numbered name and the user who opened the document. bindView inflates a row once, caches
 * its four views in a ViewHolder kept in the view tag, and then fills them from the document
 * header on every bind.
 */
package ru.obvonex.tabletpos.ui.adapter.inventory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;

public class InventoryAdapter extends TextDataAdapter<Document2> {
    public InventoryAdapter(Cursor2<Document2> cursor) {
        super(R.layout.item_inventory_list_view, cursor);
    }

    @Override
    protected View bindView(int itemIndex, View convertView, ViewGroup parent, int itemResourceId) {
        ViewHolder holder;

        // Inflated without a parent root and tagged with its holder, so recycled rows skip the
        // view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemResourceId, null);

            holder = new ViewHolder();

            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.statusView = (ImageButton) convertView.findViewById(R.id.status);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.responsibleView = (TextView) convertView.findViewById(R.id.responsible);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Document2 document = getItem(itemIndex);
        if (document != null) {
            DocumentHeader header = document.getHeader();

            // Only NEW and CLOSED set an icon; any other state leaves the image button as it is.
            switch (header.getState()) {
                case NEW:
                    holder.statusView.setImageResource(R.drawable.inventory_state_open);
                    break;
                case CLOSED:
                    holder.statusView.setImageResource(R.drawable.inventory_state_close);
                    break;
                default:
                    break;
            }
            holder.dateView.setText(DateUtils.formatDate(header.getCreatedAt(), "dd/MM/yyyy HH:mm:ss"));
            // The header number is inserted into the name-prefix string resource, and it must be
            // non-null because toString is called on it.
            holder.nameView.setText(parent.getContext().getString(R.string.inventory_list_a_item_name_prefix, header.getNumber().toString()));
            // The responsible column is built by Item.format from the opening user and that user's
            // code, with the context passed along.
            holder.responsibleView.setText(Item.format(header.getOpenUser(), header.getOpenUserCode(), parent.getContext()));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView dateView;
        ImageButton statusView;
        TextView nameView;
        TextView responsibleView;
    }
}
