/*
 * Shows a list of menu entries, each with an optional icon, title, secondary text and trailing
 * arrow, and runs the entry's own click callback when its row is tapped. setItems wraps the given
 * list in a private ArrayAdapter whose getView fills reusable rows through a view holder. The list
 * registers itself as its own item-click listener and looks the tapped entry up in that adapter.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.obvonex.tabletpos.R;

public class ListMenu extends ListView implements AdapterView.OnItemClickListener {

    private ListMenuAdapter adapter;

    public ListMenu(Context context) {
        super(context);
        // Each constructor registers the list as its own click listener; the three-argument one
        // reaches this through the two-argument one.
        setOnItemClickListener(this);
    }

    public ListMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public ListMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setItems(List<MenuItem2> items) {
        // Each call replaces the adapter. ArrayAdapter keeps the given list itself, so later
        // changes to that list need notifyDataSetChanged on the adapter.
        adapter = new ListMenuAdapter(getContext(), items);
        setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null entries are skipped; otherwise the tapped row view is handed to the item's
        // listener.
        MenuItem2 item = adapter.getItem(position);
        if (item != null) {
            item.performClick(view);
        }
    }

    public static class MenuItem2 {
        private String title;
        /**
         * -1 means no icon; getView hides the image view for it.
         */
        private int iconRes = -1;
        private OnClickListener clickListener;
        /**
         * Only the constructor sets fields here, so entries stay enabled, have no secondary text
         * (hidden) and no arrow.
         */
        private boolean enabled = true;
        private String additionalText;
        private boolean nextIconVisible;

        public MenuItem2(String title, int iconRes, OnClickListener clickListener) {
            this.title = title;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getAdditionalText() {
            return additionalText;
        }

        public boolean isNextIconVisible() {
            return nextIconVisible;
        }

        @Override
        public String toString() {
            return this.getTitle();
        }

        /**
         * Does nothing when no listener was given, so such an entry acts as a plain label.
         */
        public void performClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    private static class ListMenuAdapter extends ArrayAdapter<MenuItem2> {
        private LayoutInflater inflater;

        public ListMenuAdapter(Context context, List<MenuItem2> objects) {
            // Resource id 0 is never used because getView builds its own rows.
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            View rootView = convertView;
            // A new row is built only when there is none to recycle; its child views are cached in
            // a holder set as the tag, so reused rows skip findViewById.
            if (rootView == null) {
                rootView = View.inflate(getContext(), R.layout.item_list_menu, null);
                inflater.inflate(R.layout.item_list_menu, null);
                holder = new ItemViewHolder();
                holder.titleView = (TextView) rootView.findViewById(R.id.text);
                holder.iconView = (ImageView) rootView.findViewById(R.id.icon);
                holder.additionalTextView = (TextView) rootView.findViewById(R.id.text_additional);
                holder.nextIconView = (ImageView) rootView.findViewById(R.id.icon_next);
                rootView.setTag(holder);
            } else {
                holder = (ItemViewHolder) rootView.getTag();
            }

            MenuItem2 currentItem = getItem(position);
            if (currentItem != null) {
                // Each field is set on both branches, so a recycled row keeps nothing from the
                // item it showed before; a null item leaves the row as it was.
                if (currentItem.getIconRes() != -1) {
                    holder.iconView.setImageResource(currentItem.getIconRes());
                    holder.iconView.setVisibility(VISIBLE);
                } else {
                    holder.iconView.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(currentItem.getTitle())) {
                    holder.titleView.setText(currentItem.getTitle());
                    holder.titleView.setVisibility(VISIBLE);
                } else {
                    holder.titleView.setVisibility(GONE);
                }
                // Only the title reflects the enabled flag; the row itself still takes clicks.
                holder.titleView.setEnabled(currentItem.isEnabled());
                if (!TextUtils.isEmpty(currentItem.getAdditionalText())) {
                    holder.additionalTextView.setText(currentItem.getAdditionalText());
                    holder.additionalTextView.setVisibility(VISIBLE);
                } else {
                    holder.additionalTextView.setVisibility(GONE);
                }
                holder.nextIconView.setVisibility(currentItem.isNextIconVisible() ? VISIBLE : GONE);
            }

            return rootView;
        }

        private static class ItemViewHolder {
            TextView titleView;
            ImageView iconView;
            TextView additionalTextView;
            ImageView nextIconView;
        }
    }
}
