/*
 * Iterates a mixed list of transactions with one main cursor over TRANSACTIONS, plus one cursor
 * per transaction type that is opened lazily from that type's mapper. The TRANSACTION_TYPE of the
 * main row picks the mapper. A per-type cursor moves only when the main cursor passes a row of its
 * type. Records are read from the per-type cursor.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;

import org.apache.commons.lang3.ArrayUtils;

public class TransactionCursor extends CursorIterator {
    private QueryArgs resolver;
    private Value[] columns;
    /**
     * Per-type cursors keyed by mapper; currentHandler fills this map and close shuts every cursor
     * in it.
     */
    private Map<AbstractDao<? extends IdentifiedEntity>, Cursor2<? extends Transaction>> handlers;
    private TransactionTable mapperFactory;

    public TransactionCursor(Cursor cursor, boolean addAllFields, TransactionTable mapperFactory, QueryArgs resolver, Value[] columns) {
        super(cursor, addAllFields);
        this.mapperFactory = mapperFactory;
        this.resolver = resolver;
        this.columns = ArrayUtils.clone(columns);
        this.handlers = new HashMap<AbstractDao<? extends IdentifiedEntity>, Cursor2<? extends Transaction>>();
    }

    @Override
    public Object getCurrent() {
        return currentRecord();
    }

    @Override
    public Object next() {
        return nextRecord();
    }

    public Transaction currentRecord() {
        Cursor2<? extends Transaction> ch = currentHandler();
        return mapperFactory.readEntry(((CursorIterator) ch).getCursor(), closeOnEnd, null);
    }

    @Override
    public void close() {
        super.close();
        for (Cursor2<? extends Transaction> entry : handlers.values()) {
            entry.close();
        }
    }

    @Override
    public boolean moveToPosition(int cursorPos) {
        int current = cursor.getPosition(), tmp;
        int start = current;
        if(current != cursorPos) {
            // The walk moves one row at a time, backwards or forwards. Going backwards, the
            // handler is taken from the row being left; going forwards, it is taken from the row
            // arrived at. For example, going from row 2 to row 0 over types A, B, A steps A back
            // and then B back.
            tmp = (current > cursorPos? -1 : 1);

            do {
                Cursor2<? extends Transaction> ch = null;

                if(tmp < 0) ch = currentHandler();
                current += tmp;
                // Position -1 is accepted as the before-first state. Any other failed move
                // restores the last row and walks back to start before returning false.
                if(!cursor.moveToPosition(current) && current != -1) {
                    cursor.moveToPosition(current - tmp);
                    moveToPosition(start); return false;
                }

                if(tmp > 0) ch = currentHandler();
                int handlerPos = ch.getPosition() + tmp;
                if(!ch.moveToPosition(handlerPos) && handlerPos != -1) {
                    moveToPosition(start); return false;
                }

            } while(current != cursorPos);
        }
        return true;
    }

    @Override
    public boolean moveToFirst() {
        if(!cursor.moveToFirst()) return false;
        for (Cursor2<? extends Transaction> entry : handlers.values()) {
            // Every open per-type cursor is reset before the first row's own cursor is moved to
            // its first row.
            entry.moveToBeforeFirst();
        }
        Cursor2<? extends Transaction> ch = currentHandler();
        return ch.moveToFirst();
    }

    @Override
    public boolean moveToBeforeFirst() {
        if(!moveToFirst()) return false;
        // Going to -1 steps back from row 0, which also moves that row's per-type cursor before
        // its first row. An empty main cursor returns false.
        return moveToPosition(-1);
    }

    public Transaction nextRecord() {
        if(cursor.moveToNext()) {
            Cursor2<? extends Transaction> ch = currentHandler();
            ch.next();
        }
        return currentRecord();
    }

    /**
     * Returns the cursor of the mapper for the current record's transaction type,
     * opening it on first use.
     */
    private Cursor2<? extends Transaction> currentHandler() {
        int columnIndex = this.cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTION_TYPE", null));
        // valueOf throws IllegalArgumentException for a type string that names no TransactionType
        // constant.
        TransactionType operationType = TransactionType.valueOf(this.cursor.getString(columnIndex));
        AbstractDao<? extends IdentifiedEntity> stored = this.mapperFactory.getHandler(operationType);
        // The first row of each type opens that mapper's cursor and later rows reuse it, so each
        // type has at most one cursor.
        if(!handlers.containsKey(stored)) {
            Cursor2 cv = stored.query(this.resolver, closeOnEnd, columns);
            handlers.put(stored, cv);
        }
        return handlers.get(stored);
    }
}
