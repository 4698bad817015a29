/*
 * A selection list over a fixed set of items, each row showing a label and, when given, a
 * description at the same index. Every constructor funnels into the List-based one, which copies
 * the items and descriptions and falls back to toString for labels. Labels are computed once when
 * the adapter is built. findSelectedIndex and itemAt both work on the same copied list, so a row
 * position maps straight to an item.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;

import org.apache.commons.lang3.ArrayUtils;

public class ItemPickerDialog<T> extends ListSelectDialog<T> {

    /**
     * Private copy of the items; its order defines row positions.
     */
    private final List<T> items;
    /**
     * Optional second line per row, matched to items by index; may be null or shorter than the
     * items.
     */
    private final String[] descriptions;
    /**
     * When true, each row's inner layout is given wrap-content height.
     */
    private final boolean compact;
    private final ItemLabelProvider<T> labelProvider;

    public interface ItemLabelProvider<T> {
        public String provideLabel(T t);
    }

    public ItemPickerDialog(Context context, String title, T[] items) {
        // The cast picks the label-provider overload, since a bare null would also fit the
        // descriptions and callback overloads.
        this(context, title, items, (ItemLabelProvider<T>)null);
    }

    public ItemPickerDialog(Context context, String title, T[] items, ItemLabelProvider<T> itemLabelProvider) {
        this(context, title, items, null, null, itemLabelProvider);
    }

    public ItemPickerDialog(Context context, String title, List<T> items) {
        this(context, title, items, null, null, false, null);
    }

    public ItemPickerDialog(Context context, String title, T[] items, String[] descriptions) {
        this(context, title, items, null, descriptions, null);
    }

    public ItemPickerDialog(Context context, String title, T[] items, ResultListener callback) {
        this(context, title, items, callback, (ItemLabelProvider<T>)null);
    }

    public ItemPickerDialog(Context context, String title, T[] items, ResultListener callback, ItemLabelProvider<T> itemLabelProvider) {
        this(context, title, items, callback, null, itemLabelProvider);
    }

    public ItemPickerDialog(Context context, String title, List<T> items, ResultListener callback, ItemLabelProvider<T> itemLabelProvider) {
        this(context, title, items, callback, null, false, itemLabelProvider);
    }

    public ItemPickerDialog(Context context, String title, T[] items, ResultListener callback, String[] descriptions, ItemLabelProvider<T> itemLabelProvider) {
        // Arrays.asList needs a non-null array, so items must not be null here.
        this(context, title, new ArrayList<T>(Arrays.asList(items)), callback, descriptions, false, itemLabelProvider);
    }

    public ItemPickerDialog(Context context, String title, T[] items, ResultListener callback, String[] descriptions, boolean compact, ItemLabelProvider<T> itemLabelProvider) {
        this(context, title, new ArrayList<T>(Arrays.asList(items)), callback, descriptions, compact, itemLabelProvider);
    }

    public ItemPickerDialog(Context context, String title, List<T> items, ResultListener callback, String[] descriptions, boolean compact, ItemLabelProvider<T> itemLabelProvider) {
        super(context, title, callback);
        this.descriptions = ArrayUtils.clone(descriptions);
        this.compact = compact;
        // Copied so the caller's list can change without shifting rows; a null list fails here.
        this.items = new ArrayList<T>(items);
        if (itemLabelProvider == null) {
            this.labelProvider = new ItemLabelProvider<T>() {
                @Override
                public String provideLabel(T t) {
                    // The default provider maps a null item to null, which labelOf turns into an
                    // empty label.
                    return t == null ? null : t.toString();
                }
            };
        } else {
            this.labelProvider = itemLabelProvider;
        }
    }

    public final String labelOf(T item) {
        String result = null;
        if (labelProvider != null) {
            result = labelProvider.provideLabel(item);
        }
        // Null or empty labels become an empty string, so every row gets a text.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    @Override
    protected ListAdapter createAdapter(final boolean selectable) {
        ArrayList<String> itemList = new ArrayList<String>();
        for (T item : items) {
            itemList.add(labelOf(item));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_misc_2_line_select, R.id.primary, itemList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.findViewById(R.id.radio_button).setVisibility(selectable ? View.VISIBLE : View.GONE);
                TextView secondaryText = (TextView) view.findViewById(R.id.secondary);
                // Only rows with a matching description show the second line; e.g. three items
                // with two descriptions leave the third row's secondary text hidden.
                if (descriptions != null && position < descriptions.length) {
                    secondaryText.setText(descriptions[position]);
                    secondaryText.setVisibility(View.VISIBLE);
                } else {
                    secondaryText.setVisibility(View.GONE);
                }
                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
                if (compact) {
                    // The row's own layout params, with height set to wrap content, are applied to
                    // the inner item layout.
                    ViewGroup.LayoutParams lparams = view.getLayoutParams();
                    lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    itemLayout.setLayoutParams(lparams);
                }
                return view;
            }
        };
        return adapter;
    }

    @Override
    protected int findSelectedIndex(T selected) {
        // First index whose item equals the selected one, or -1 if none does.
        return items.indexOf(selected);
    }

    public T itemAt(int position) {
        // Any position outside the list gives null instead of an exception.
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }
}
