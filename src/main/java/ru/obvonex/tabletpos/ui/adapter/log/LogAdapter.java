/*
 * Binds log entries from a Cursor2 to list rows, each showing a level icon, a timestamp, the
 * source, the message and the details. A row view is inflated once and its child views are looked
 * up and cached in a ViewHolder tag. Later calls that get the same view back reuse those cached
 * references.
 */
package ru.obvonex.tabletpos.ui.adapter.log;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;

public class LogAdapter extends TextDataAdapter<LogEntry> {

    public LogAdapter(Cursor2<LogEntry> cursor) {
        super(R.layout.item_log_view, cursor);
    }

    @Override
    protected View bindView(int position, View view, ViewGroup parent, int groupResId) {
        final ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its lookups are
        // cached. Otherwise the holder stored as the tag is taken back.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(groupResId, null);
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.level = (ImageButton) view.findViewById(R.id.level);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.user = (TextView) view.findViewById(R.id.user);
            holder.message = (TextView) view.findViewById(R.id.message);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LogEntry item = getItem(position);
        // A null item skips all binding and returns the view as it is.
        if (item != null) {
            // Each of the three levels handled here picks its own drawable for the level button.
            switch (item.getLevel()) {
                case INFO:
                    holder.level.setImageResource(R.drawable.log_level_info);
                    break;
                case WARNING:
                    holder.level.setImageResource(R.drawable.log_level_warning);
                    break;
                case ERROR:
                    holder.level.setImageResource(R.drawable.log_level_error);
                    break;
            }

            // The timestamp is shown day first, with 24-hour time down to seconds.
            holder.date.setText(DateUtils.formatDate(item.getTimestamp(), "dd/MM/yyyy HH:mm:ss"));
            // The user view gets the entry's message and the message view gets its details. The
            // type view shows the source's toString().
            holder.type.setText(item.getSource().toString());
            holder.user.setText(item.getMessage());
            holder.message.setText(item.getDetails());
        }
        return view;
    }

    private static class ViewHolder {

        TextView date;
        ImageButton level;
        TextView type;
        TextView user;
        TextView message;
    }
}
