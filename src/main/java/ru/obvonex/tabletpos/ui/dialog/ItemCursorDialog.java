/*
 * A selection list whose rows come from a Cursor2 of identified entities, shown through
 * ListSelectDialog. Lookups by position and by value both move the same cursor, and the cursor is
 * closed when the dialog finishes, so the dialog owns it from construction on.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;

public class ItemCursorDialog<T extends IdentifiedEntity> extends ListSelectDialog {

    private Cursor2<T> cursor;

    public ItemCursorDialog(Context context, String title, Cursor2<T> cursor) {
        this(context, title, cursor, null);
    }

    public ItemCursorDialog(Context context, String title, Cursor2<T> cursor, ResultListener callback) {
        super(context, title, callback);
        this.cursor = cursor;
    }

    /**
     * Moves the shared cursor to the position and returns the entity there.
     */
    public T itemAt(int position) {
        cursor.moveToPosition(position);
        return cursor.getCurrent();
    }

    @Override
    protected ListAdapter createAdapter(final boolean selectable) {
        TextDataAdapter<T> adapter = new TextDataAdapter<T>(R.layout.item_misc_select, R.id.text, cursor) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The radio button is shown only when the list is selectable.
                view.findViewById(R.id.radio_button).setVisibility(selectable ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        return adapter;
    }

    /**
     * Walks the cursor from the first row using value.equals; e.g. rows A, B, C and value B give
     * position 1. A null value, an empty cursor or no match give -1.
     */
    protected int findPosition(T value) {
        int result = -1;
        if (value == null) {
            return result;
        }
        if (cursor.moveToFirst()) {
            while (!value.equals(cursor.getCurrent())) {
                if (cursor.hasNext()) {
                    cursor.next();
                } else {
                    return -1;
                }
            }
            result = cursor.getPosition();
        }
        return result;
    }

    @Override
    protected int findSelectedIndex(Object obj) {
        return findPosition((T)obj);
    }

    @Override
    protected void finish(Integer position) {
        super.finish(position);
        // The cursor is closed only after the base finish step has run.
        cursor.close();
    }
}
